/*
 * Carries the settings as private fields with getters and no setters, so values get in only
 * through however the answer is read into the object, and a setting the answer omits keeps false,
 * 0 or null. LauncherActivityViewModel stores the whole object with AppState.setInitParameters and
 * reads it back to decide whether a profile is needed before the reservation screen. The error
 * fields come from Ws_Base.
 */
package com.sellarel.ws.obj;

import java.util.Map;

/**
 * The company's settings for the app, sent by the service at start.
 */
public class Ws_InitParam extends Ws_Base {
    /**
     * When true and the current profile's custId is 0 or less, the launcher opens PROFILE instead
     * of RESERVATION.
     */
    private boolean requireProfileForWork;
    private boolean showSubTotalOnUnfinishedJob;
    private boolean showPricingPolicy;
    /**
     * A fraction (0.1: 10 %) the price may rise by; above 0 the payment row shows the price as a
     * range.
     */
    private double extraPercentagesOnCarPrice;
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
    /**
     * Keyed by company id; each Ws_CompParameters here carries only askToCreatePasswordOnSingIn,
     * and the map stays null when the answer has none.
     */
    private Map<String, Ws_CompParameters> compParameters;
    private boolean legend;
    private boolean showMobileAffiliateUsage;
    private boolean openCCFragmentOnSignInSignUp;
    private boolean enableCCFOP;
    private boolean mirageApp;
    private boolean enableCashFOP;
    private boolean connectedToAleph;
    private boolean mobileShowTipQuestion;
    private boolean useMiscJobOptions;
    private boolean showMiscChargesInCarClassList;
    private boolean meetAndGreetEnabled;
    private boolean mobileShowCoordinatesOnUnnamedRoad;
    /**
     * Milliseconds; stays 0 when the answer omits it.
     */
    private long mobileAutocompleteDelay;
    private String systemCompany;
    /**
     * Seconds a job may look for a driver before the customer is asked to keep waiting; 0 or less:
     * never asked.
     */
    private long noDriverTimeoutSeconds;
    private boolean askForAffiliateCars;
    /**
     * Seconds between two loads of the cars near the pick-up.
     */
    private int carUpdateDelaySec;
    private boolean useSellarelForDistanceMatrix;
    /**
     * Null when the answer omits it; the getter returns it exactly as received.
     */
    private String googlePlacesKey;
    private boolean showOnlyCarIdOnDriverPanel;
    private boolean hideDriverPictureFromDriverPanel;
    private boolean mobileHideDriverName;
    private boolean mobileShowCarPlate;
    private boolean hideCarMakeFromDriverPanel;
    private boolean hideRatingViewFromDriverPanel;
    private boolean hideCarIdFromDriverPanel;
    private boolean dial7;
    private boolean showCarColorOnDriverPanel;
    private boolean mobileShowDrvrImg;
    /**
     * Null when the answer omits it.
     */
    private String dispatchPhoneNumber;
    private boolean showCallBaseIconOnMainScreen;
    private boolean callDriverFromToolbar;
    private boolean disableCallDispatcherFromToolBar;
    private boolean custCanSendMsgsToDriver;
    private boolean usePayrixCcGateway;
    private boolean useReactPaymentForm;
    private boolean closeAppAfterFinalize;

    /**
     * Read by the launcher together with the current profile to choose its first screen.
     */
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

    /**
     * Returns the held map itself, not a copy, so a change made through it shows in this object;
     * null when the answer lists no providers.
     */
    public Map<OAuthProviderType, String> getOauth() {
        return oauth;
    }

    /**
     * A whole percent, so 15 means 15 %, not 0.15, unlike extraPercentagesOnCarPrice, which is a
     * fraction.
     */
    public double getCustMobAppDefaultGratuity() {
        return custMobAppDefaultGratuity;
    }

    /**
     * The raw comma list as received, e.g. "10,15,20"; being a plain String, any splitting into
     * values happens in the caller.
     */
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

    public boolean isUseMiscJobOptions() {
        return useMiscJobOptions;
    }

    public boolean isShowMiscChargesInCarClassList() {
        return showMiscChargesInCarClassList;
    }

    public boolean isMeetAndGreetEnabled() {
        return meetAndGreetEnabled;
    }

    public boolean isMobileShowCoordinatesOnUnnamedRoad() {
        return mobileShowCoordinatesOnUnnamedRoad;
    }

    /**
     * How long typing in an address must pause, in ms, before the text is looked up.
     */
    public long getMobileAutocompleteDelay() {
        // Stays 0 when the answer omits the setting.
        return mobileAutocompleteDelay;
    }

    /**
     * The company the app is made for when it has its own ways ("LEGEND", "DELUX", "MEDI"), else null.
     */
    public String getSystemCompany() {
        return systemCompany;
    }

    /**
     * Stays 0 when the answer omits it, which by the field's rule means the customer is never
     * asked.
     */
    public long getNoDriverTimeoutSeconds() {
        return noDriverTimeoutSeconds;
    }

    public boolean isAskForAffiliateCars() {
        return askForAffiliateCars;
    }

    /**
     * Whole seconds as an int; stays 0 when the answer omits it.
     */
    public int getCarUpdateDelaySec() {
        return carUpdateDelaySec;
    }

    public boolean isUseSellarelForDistanceMatrix() {
        return useSellarelForDistanceMatrix;
    }

    public String getGooglePlacesKey() {
        return googlePlacesKey;
    }

    public boolean isShowOnlyCarIdOnDriverPanel() {
        return showOnlyCarIdOnDriverPanel;
    }

    public boolean isHideDriverPictureFromDriverPanel() {
        return hideDriverPictureFromDriverPanel;
    }

    public boolean isMobileHideDriverName() {
        return mobileHideDriverName;
    }

    public boolean isMobileShowCarPlate() {
        return mobileShowCarPlate;
    }

    public boolean isHideCarMakeFromDriverPanel() {
        return hideCarMakeFromDriverPanel;
    }

    public boolean isHideRatingViewFromDriverPanel() {
        return hideRatingViewFromDriverPanel;
    }

    public boolean isHideCarIdFromDriverPanel() {
        return hideCarIdFromDriverPanel;
    }

    public boolean isDial7() {
        return dial7;
    }

    public boolean isShowCarColorOnDriverPanel() {
        return showCarColorOnDriverPanel;
    }

    public boolean isMobileShowDrvrImg() {
        return mobileShowDrvrImg;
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

    public boolean isShowSubTotalOnUnfinishedJob() {
        return showSubTotalOnUnfinishedJob;
    }

    public boolean isShowPricingPolicy() {
        return showPricingPolicy;
    }

    /**
     * With 0.1 and a price of 40.00 the price may rise to 44.00, shown as a range; with 0 a single
     * price shows.
     */
    public double getExtraPercentagesOnCarPrice() {
        return extraPercentagesOnCarPrice;
    }
}
