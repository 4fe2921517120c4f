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

    /**
     * True for a company whose customers sign in only with an account of the company (ETG logic).
     */
    public static boolean getIsAccountETGLogic() {
        return JLimoMapPrototype.getContext().getResources().getBoolean(R.bool.config_is_account_etg_logic);
    }

    /**
     * The company the app books for; null when the app is not tied to one.
     */
    public static String getCompanyId() {
        String companyId = JLimoMapPrototype.getContext().getString(R.string.config_company_id);
        return companyId.isEmpty() ? null : companyId;
    }

    public static String getSupportFileUrl() {
        return JLimoMapPrototype.getContext().getString(R.string.config_support_file_url);
    }

    public static String getAboutFileUrl() {
        return JLimoMapPrototype.getContext().getString(R.string.config_about_file_url);
    }
}
