package com.sellarel.jlimomapprototype.utils;

import android.util.Patterns;

public class ValidationUtils {

    /**
     * True when both are the same text, case included.
     */
    public static boolean isPasswordMatching(String password, String confirmation) {
        return password != null && password.equals(confirmation);
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
