/*
 * Feeds a spinner with fixed feedback-type strings. Each one is shown translated into the app's
 * current language, both in the closed spinner and in its drop-down, while the item itself stays
 * the untranslated string.
 */
package com.sellarel.jlimomapprototype.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.translator.TranslatorFactory;

/**
 * The feedback types of the spinner; an item is the English type, shown in the chosen language.
 */
public class FeedbackTypeAdapter extends ArrayAdapter<String> {

    public FeedbackTypeAdapter(Context context, String[] types) {
        super(context, android.R.layout.simple_spinner_item, types);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return translate((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return translate((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    private TextView translate(TextView view, int position) {
        // The language is read from AppState on every bind, so a language change shows on the next
        // redraw without a new adapter; the item handed back on selection is still the key given
        // to the translation manager.
        view.setText(TranslatorFactory.getTranslationManager().getTranslation(AppState.getCurrentLangCode(getContext()), getItem(position)));
        return view;
    }
}
