/*
 * Adds setTrText to the AppCompat button. The given English text is looked up in the translation
 * manager for the current language code, and the result becomes the label. Plain setText still
 * sets text untranslated.
 */
package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.translator.TranslatorFactory;

/**
 * A button whose English label is shown in the chosen language.
 */
public class TrButton extends AppCompatButton {

    public TrButton(Context context) {
        super(context);
    }

    public TrButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrText(String text) {
        // The language is read at each call, so a label set earlier stays in its old language
        // until it is set again.
        setText(TranslatorFactory.getTranslationManager().getTranslation(AppState.getCurrentLangCode(getContext()), text));
    }
}
