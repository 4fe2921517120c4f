/*
 * Keeps one shared TranslationManager and rebuilds it when the application's context differs from
 * the one it holds; synchronized so concurrent callers get one instance.
 */
package com.sellarel.jlimomapprototype.translator;

import com.sellarel.jlimomapprototype.JLimoMapPrototype;

public class TranslatorFactory {
    private static TranslationManager translationManager;

    public static synchronized TranslationManager getTranslationManager() {
        if (translationManager == null || translationManager.context != JLimoMapPrototype.getContext()) {
            translationManager = new TranslationManager(JLimoMapPrototype.getContext());
        }
        return translationManager;
    }
}
