/*
 * Wraps one single-line edit field for phone input that fills the width and has a translated hint.
 * Gaining focus notifies an optional callback, while losing focus does nothing. The number is read
 * straight from the field's text, so it is whatever the user typed, with no check or formatting
 * here.
 */
package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The phone number field.
 */
public class PhoneNumberView extends LinearLayout {
    private final TrEditText phoneNumberEt;
    private OnPhoneNumberFieldFocusedInterface focusedCallback;

    public PhoneNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        phoneNumberEt = new TrEditText(context);
        // The phone input type brings up the phone keypad.
        phoneNumberEt.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneNumberEt.setSingleLine(true);
        phoneNumberEt.setTrHint("Phone Number");
        phoneNumberEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus gains reach the callback, and only when one is set.
                if (hasFocus && focusedCallback != null) {
                    focusedCallback.gotFocusOnPhoneNumberField();
                }
            }
        });
        addView(phoneNumberEt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Null empties the field.
     */
    public void setPhoneNumber(String phoneNumber) {
        phoneNumberEt.setText(phoneNumber == null ? "" : phoneNumber);
    }

    public String getPhoneNumber() {
        // The result is the raw text, so an empty field gives an empty string.
        return phoneNumberEt.getText().toString();
    }

    public void setOnPhoneNumberFieldFocusedCallback(OnPhoneNumberFieldFocusedInterface callback) {
        // The focus listener reads this field each time, so the latest callback set is the one
        // called.
        this.focusedCallback = callback;
    }

    public interface OnPhoneNumberFieldFocusedInterface {
        void gotFocusOnPhoneNumberField();
    }
}
