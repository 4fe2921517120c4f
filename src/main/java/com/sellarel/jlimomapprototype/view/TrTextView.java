/*
 * Gives the AppCompat text view translating setters for text, format text and hint. At call time,
 * each looks up the given English string for the current language code through the translation
 * manager. It then passes the result to the plain setter. Other views in this package, such as the
 * car row and the phone field's siblings, build their labels on it.
 */
package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.translator.TranslatorFactory;

/**
 * A text view that shows its English text in the chosen language.
 */
public class TrTextView extends AppCompatTextView {

    public TrTextView(Context context) {
        super(context);
    }

    public TrTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrText(String text) {
        setText(TranslatorFactory.getTranslationManager().getTranslation(AppState.getCurrentLangCode(getContext()), text));
    }

    /**
     * The format is translated first, then filled with the args.
     */
    public void setFormatTrText(String format, Object... args) {
        // Translating the format rather than the finished text lets one entry serve every value.
        // For example, "%d bags" is looked up once, then filled with 2. String.format fills
        // placeholders in order, so the translated format needs the same ones.
        setText(String.format(TranslatorFactory.getTranslationManager().getTranslation(AppState.getCurrentLangCode(getContext()), format), args));
    }

    public void setTrHint(String hint) {
        setHint(TranslatorFactory.getTranslationManager().getTranslation(AppState.getCurrentLangCode(getContext()), hint));
    }
}
