/*
 * Gives the AppCompat edit field translating setters for hint and text. Each passes the English
 * string and the current language code to the translation manager and shows the result.
 */
package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.translator.TranslatorFactory;

/**
 * An edit field whose English hint is shown in the chosen language.
 */
public class TrEditText extends AppCompatEditText {

    public TrEditText(Context context) {
        super(context);
    }

    public TrEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrHint(String hint) {
        // The translation happens only here, so a later language change leaves the shown hint as
        // it was until it is set again.
        setHint(TranslatorFactory.getTranslationManager().getTranslation(AppState.getCurrentLangCode(getContext()), hint));
    }

    public void setTrText(String text) {
        // The translated string becomes the field's content, so getText returns that string, not
        // the English one.
        setText(TranslatorFactory.getTranslationManager().getTranslation(AppState.getCurrentLangCode(getContext()), text));
    }
}
