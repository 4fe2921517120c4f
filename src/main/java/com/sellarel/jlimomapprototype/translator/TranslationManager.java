package com.sellarel.jlimomapprototype.translator;

import android.content.Context;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;

/**
 * The app's texts in the chosen language, read from the translations the launcher stored. A text
 * with no translation stays as it is.
 */
public class TranslationManager {
    final Context context;
    private final DbProvider db;

    TranslationManager(Context context) {
        this.context = context;
        this.db = new DbProvider(context);
    }

    public String getTranslation(String langCode, String key) {
        if (key == null || langCode == null) {
            return key;
        }
        String translation = db.getTranslation(langCode, key);
        return translation != null ? translation : key;
    }

    public void setCurrentLanguage(String code) {
        AppState.setCurrentLangCode(context, code);
    }
}
