package com.sellarel.ws.obj;

import java.util.Map;

/**
 * The company's settings for the app, sent by the service at start.
 */
public class Ws_InitParam extends Ws_Base {
    private boolean requireProfileForWork;
    private boolean useEmailAsLogin;
    private boolean useAlephLogin;
    private boolean enableMultipleProfiles;
    private boolean corporateAccountProfileLogic;
    private boolean enablePhoneNumLogin;
    private boolean mobileShowFacebookLogin;
    /**
     * The sign-in providers of the newer OAuth logic, each with its client id.
     */
    private Map<OAuthProviderType, String> oauth;
    /**
     * Whole percent, for example 15.
     */
    private double custMobAppDefaultGratuity;
    /**
     * The gratuity choices in percent, listed by comma ("10,15,20"); null for none.
     */
    private String mobileApplicationGratuityValues;
    private boolean custMobAppDisableChangeOfGratuityAndUseDefaultValue;
    private boolean emailReq;
    private Map<String, Ws_CompParameters> compParameters;
    private boolean legend;
    private boolean showMobileAffiliateUsage;
    private boolean openCCFragmentOnSignInSignUp;
    private boolean enableCCFOP;
    private boolean mirageApp;
    private boolean enableCashFOP;
    private boolean connectedToAleph;
    private boolean mobileShowTipQuestion;
    private String dispatchPhoneNumber;
    private boolean showCallBaseIconOnMainScreen;
    private boolean callDriverFromToolbar;
    private boolean disableCallDispatcherFromToolBar;
    private boolean custCanSendMsgsToDriver;
    private boolean usePayrixCcGateway;
    private boolean useReactPaymentForm;
    private boolean closeAppAfterFinalize;

    public boolean isRequireProfileForWork() {
        return requireProfileForWork;
    }

    public boolean isUseEmailAsLogin() {
        return useEmailAsLogin;
    }

    public boolean isUseAlephLogin() {
        return useAlephLogin;
    }

    public boolean isEnableMultipleProfiles() {
        return enableMultipleProfiles;
    }

    public boolean isCorporateAccountProfileLogic() {
        return corporateAccountProfileLogic;
    }

    public boolean isEnablePhoneNumLogin() {
        return enablePhoneNumLogin;
    }

    public boolean isMobileShowFacebookLogin() {
        return mobileShowFacebookLogin;
    }

    public Map<OAuthProviderType, String> getOauth() {
        return oauth;
    }

    public double getCustMobAppDefaultGratuity() {
        return custMobAppDefaultGratuity;
    }

    public String getMobileApplicationGratuityValues() {
        return mobileApplicationGratuityValues;
    }

    public boolean isCustMobAppDisableChangeOfGratuityAndUseDefaultValue() {
        return custMobAppDisableChangeOfGratuityAndUseDefaultValue;
    }

    public boolean isEmailReq() {
        return emailReq;
    }

    /**
     * Settings per company id.
     */
    public Map<String, Ws_CompParameters> getCompParameters() {
        return compParameters;
    }

    public boolean isLegend() {
        return legend;
    }

    public boolean isShowMobileAffiliateUsage() {
        return showMobileAffiliateUsage;
    }

    public boolean isOpenCCFragmentOnSignInSignUp() {
        return openCCFragmentOnSignInSignUp;
    }

    public boolean isEnableCCFOP() {
        return enableCCFOP;
    }

    public boolean isMirageApp() {
        return mirageApp;
    }

    public boolean isEnableCashFOP() {
        return enableCashFOP;
    }

    public boolean isConnectedToAleph() {
        return connectedToAleph;
    }

    public boolean isMobileShowTipQuestion() {
        return mobileShowTipQuestion;
    }

    public String getDispatchPhoneNumber() {
        return dispatchPhoneNumber;
    }

    public boolean isShowCallBaseIconOnMainScreen() {
        return showCallBaseIconOnMainScreen;
    }

    public boolean isCallDriverFromToolbar() {
        return callDriverFromToolbar;
    }

    public boolean isDisableCallDispatcherFromToolBar() {
        return disableCallDispatcherFromToolBar;
    }

    public boolean isCustCanSendMsgsToDriver() {
        return custCanSendMsgsToDriver;
    }

    public boolean isUsePayrixCcGateway() {
        return usePayrixCcGateway;
    }

    public boolean isUseReactPaymentForm() {
        return useReactPaymentForm;
    }

    public boolean isCloseAppAfterFinalize() {
        return closeAppAfterFinalize;
    }
}
