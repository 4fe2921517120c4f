/*
 * Fetches the server's language list, compares it with the languages stored locally by code and
 * version, downloads translations only for the new or newer ones and writes them to the database.
 * The work runs as two nested asynchronous callbacks, the second started only from inside the
 * first. Every branch, including both error callbacks, ends with the listener's onSuccess(null),
 * so a failure here never stops the launcher; it only leaves the local translations as they were.
 */
package com.sellarel.jlimomapprototype.activity.launcher.tasks;

import android.content.Context;

import com.sellarel.jlimomapprototype.utils.TranslatorUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.ws.obj.Ws_Language;
import com.sellarel.ws.obj.Ws_Translation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadLanguages extends LauncherTask {
  public LoadLanguages(Context context) {
    super(context);
  }

  @Override
  public void execute() {
    TranslatorUtils.getLanguageList(getContext(), new TranslatorUtils.GetLanguageListCallback() {
      @Override
      public void onSuccess(List<Ws_Language> languageList) {
        final List<Ws_Language> languagesToFetch;
        final DbProvider db = new DbProvider(getContext());
        List<Ws_Language> dbLangList = db.getLanguageList();
        // With no stored languages, the whole server list is fetched; otherwise only new or newer
        // languages are kept.
        if (dbLangList != null && !dbLangList.isEmpty()) {
          languagesToFetch = new ArrayList<>();
          for (int i = 0; i < languageList.size(); i++) {
            Ws_Language serverLang = languageList.get(i);
            boolean found = false;
            for (int j = 0; j < dbLangList.size(); j++) {
              // Languages are matched by code. For example, a stored version 2 against server
              // version 3 is fetched, while equal versions are skipped; the break stops at the
              // first stored entry with that code.
              if (dbLangList.get(j).getCode().equals(serverLang.getCode())) {
                found = true;
                if (dbLangList.get(j).getVersion() < serverLang.getVersion()) {
                  languagesToFetch.add(serverLang);
                }
                break;
              }
            }
            // language not stored locally yet
            if (!found) {
              languagesToFetch.add(serverLang);
            }
          }
        } else {
          // This uses the server list itself rather than a copy.
          languagesToFetch = languageList;
        }

        if (!languagesToFetch.isEmpty()) {
          TranslatorUtils.getTranslations(getContext(), languagesToFetch, new TranslatorUtils.GetTranslationsCallback() {
            @Override
            public void onSuccess(Map<Ws_Language, List<Ws_Translation>> translations) {
              if (translations != null && !translations.isEmpty()) {
                DbProvider db = new DbProvider(getContext());
                for (Map.Entry<Ws_Language, List<Ws_Translation>> entry : translations.entrySet()) {
                  // Each returned language is written with its own translation list, one
                  // updateTranslation call per entry.
                  db.updateTranslation(entry.getKey(), entry.getValue());
                }
              }
              getLauncherTaskListener().onSuccess(null);
            }

            @Override
            public void onError(String message) {
              // A failed translation download is still reported as success.
              getLauncherTaskListener().onSuccess(null);
            }
          });
        } else {
          getLauncherTaskListener().onSuccess(null);
        }
      }

      @Override
      public void onError(String message) {
        getLauncherTaskListener().onSuccess(null);
      }
    });
  }
}
