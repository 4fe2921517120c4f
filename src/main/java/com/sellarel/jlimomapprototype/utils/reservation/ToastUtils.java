/*
 * Shows toasts whose text is first looked up in the translation manager for the app's current
 * language code.
 */
package com.sellarel.jlimomapprototype.utils.reservation;

import android.content.Context;
import android.widget.Toast;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.translator.TranslatorFactory;

/**
 * Short messages in the chosen language.
 */
public class ToastUtils {

    public static void showError(Context context, String message, int duration) {
        Toast.makeText(context, translate(context, message), duration).show();
    }

    /**
     * The translated format is filled with the args.
     */
    public static void showNotification(Context context, String format, int duration, Object... args) {
        // The lookup matches the unfilled pattern, so the translated pattern must keep its
        // placeholders for the args to fit.
        Toast.makeText(context, String.format(translate(context, format), args), duration).show();
    }

    private static String translate(Context context, String text) {
        return TranslatorFactory.getTranslationManager().getTranslation(AppState.getCurrentLangCode(context), text);
    }
}
