/*
 * Wraps two service calls made through WsCall. getLanguageList fetches the languages on offer, and
 * getTranslations fetches the strings for chosen languages and regroups them per language. Each
 * hands its result to the callback's onSuccess or passes the error text to onError.
 */
package com.sellarel.jlimomapprototype.utils;

import android.content.Context;

import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.Ws_Language;
import com.sellarel.ws.obj.Ws_Translation;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the service's languages and their translations.
 */
public class TranslatorUtils {
    public interface GetLanguageListCallback {
        void onSuccess(List<Ws_Language> languageList);

        void onError(String message);
    }

    public interface GetTranslationsCallback {
        void onSuccess(Map<Ws_Language, List<Ws_Translation>> translationsList);

        void onError(String message);
    }

    static class LanguageListResult extends Ws_Base {
        List<Ws_Language> languageList;
    }

    /**
     * One language's part of the Translations reply: its code, the version the service holds and
     * its strings.
     */
    static class LanguageTranslations {
        String code;
        int version;
        List<Ws_Translation> items;
    }

    static class TranslationsResult extends Ws_Base {
        List<LanguageTranslations> translations;
    }

    public static void getLanguageList(Context context, final GetLanguageListCallback callback) {
        // A reply without a list gives an empty list, so the callback is never handed null.
        WsCall.call("LanguageList", Collections.emptyMap(), LanguageListResult.class,
                WsCall.callback(result -> callback.onSuccess(result.languageList != null ? result.languageList : Collections.<Ws_Language>emptyList()), callback::onError));
    }

    /**
     * The translations of the languages asked for, keyed by the language with the version the
     * service holds; languages the service does not hold are left out.
     */
    public static void getTranslations(Context context, final List<Ws_Language> languages, final GetTranslationsCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("languages", languages);
        WsCall.call("Translations", params, TranslationsResult.class, new WsCall.Callback<TranslationsResult>() {
            @Override
            public void onSuccess(TranslationsResult result) {
                Map<Ws_Language, List<Ws_Translation>> translations = new HashMap<>();
                if (result.translations != null) {
                    for (LanguageTranslations entry : result.translations) {
                        // A fresh language object is built, so the map key carries the service's
                        // version rather than the one the caller sent.
                        Ws_Language language = new Ws_Language();
                        language.setCode(entry.code);
                        language.setVersion(entry.version);
                        // The name comes from the asked language with the same code. If several
                        // match, the last one wins, and a returned code nobody asked for keeps no
                        // name.
                        for (Ws_Language asked : languages) {
                            if (asked.getCode().equals(entry.code)) {
                                language.setName(asked.getName());
                            }
                        }
                        // Missing items become an empty list, so each returned language maps to a
                        // non-null list.
                        translations.put(language, entry.items != null ? entry.items : Collections.<Ws_Translation>emptyList());
                    }
                }
                callback.onSuccess(translations);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }
}
