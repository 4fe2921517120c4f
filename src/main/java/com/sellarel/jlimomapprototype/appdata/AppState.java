package com.sellarel.jlimomapprototype.appdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellarel.jlimomapprototype.JLimoMapPrototype;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.Locale;

/**
 * Who is signed in and the company's settings, kept on the device across starts.
 */
public class AppState {
    private static final String PREFS = "jlimo_app_state";
    private static final String CURRENT_CUST_ID = "current_cust_id";
    private static final String INIT_PARAM = "init_param";
    private static final String LANG_CODE = "lang_code";
    private static Ws_Profile currentProfile;
    private static Context currentProfileApp;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in profile; with reload it is read again from the local store. Never null: with
     * nobody signed in it is a profile with custId 0.
     */
    public static Ws_Profile getCurrentProfile(Context context, boolean reload) {
        if (currentProfile == null || reload || currentProfileApp != context.getApplicationContext()) {
            currentProfileApp = context.getApplicationContext();
            int custId = prefs(context).getInt(CURRENT_CUST_ID, 0);
            Ws_Profile stored = custId > 0 ? new DbProvider(context).getProfile(custId) : null;
            currentProfile = stored != null ? stored : new Ws_Profile(0);
        }
        return currentProfile;
    }

    public static Ws_Profile getCurrentProfile(boolean reload) {
        return getCurrentProfile(JLimoMapPrototype.getContext(), reload);
    }

    public static void setCurrentProfile(Context context, Ws_Profile profile) {
        if (profile.getCustId() > 0) {
            new DbProvider(context).saveProfile(profile);
        }
        prefs(context).edit().putInt(CURRENT_CUST_ID, profile.getCustId()).apply();
        currentProfile = profile;
        currentProfileApp = context.getApplicationContext();
    }

    /**
     * The settings the service sent last; never null.
     */
    public static Ws_InitParam getInitParameters(Context context) {
        String json = prefs(context).getString(INIT_PARAM, null);
        return json != null ? GsonUtils.fromJson(json, Ws_InitParam.class) : new Ws_InitParam();
    }

    public static void setInitParameters(Context context, Ws_InitParam initParam) {
        prefs(context).edit().putString(INIT_PARAM, GsonUtils.toGsonString(initParam)).apply();
    }

    /**
     * The language the user chose, else the device's language.
     */
    public static String getCurrentLangCode(Context context) {
        return prefs(context).getString(LANG_CODE, Locale.getDefault().getLanguage());
    }

    public static void setCurrentLangCode(Context context, String langCode) {
        prefs(context).edit().putString(LANG_CODE, langCode).apply();
    }

    /**
     * True for a medical transport company, whose car classes show the amount to collect.
     */
    public static boolean isMedi(Context context) {
        return "MEDI".equals(getInitParameters(context).getSystemCompany());
    }
}
