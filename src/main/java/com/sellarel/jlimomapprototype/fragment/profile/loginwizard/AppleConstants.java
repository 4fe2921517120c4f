package com.sellarel.jlimomapprototype.fragment.profile.loginwizard;

import com.sellarel.jlimomapprototype.JLimoMapPrototype;
import com.sellarel.jlimomapprototype.R;

/**
 * Sign in with Apple: Apple's authorization page, and the app's settings for the rest of the flow
 * (res/values/config.xml).
 */
public class AppleConstants {
    public static final String AUTHURL = "https://appleid.apple.com/auth/authorize";
    public static final String SCOPE = "name%20email";
    public static final String CLIENT_ID = JLimoMapPrototype.getContext().getString(R.string.config_apple_client_id);
    /**
     * Where Apple posts the authorization; it sends the browser on with success, code and clientSecret.
     */
    public static final String REDIRECT_URI = JLimoMapPrototype.getContext().getString(R.string.config_apple_redirect_url);
    public static final String RETURN_URL = REDIRECT_URI;
    public static final String TOKENURL = JLimoMapPrototype.getContext().getString(R.string.config_apple_token_url);
}
