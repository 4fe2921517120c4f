package com.sellarel.jlimomapprototype;

/**
 * The app's settings, kept in res/values/config.xml.
 */
public class Config {
    public static String getAuthToken() {
        return JLimoMapPrototype.getContext().getString(R.string.config_auth_token);
    }

    public static String getServletUrl() {
        return JLimoMapPrototype.getContext().getString(R.string.config_servlet_url);
    }
}
