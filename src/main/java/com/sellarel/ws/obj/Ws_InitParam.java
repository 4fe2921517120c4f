package com.sellarel.ws.obj;

/**
 * The company's settings for the app, sent by the service at start.
 */
public class Ws_InitParam extends Ws_Base {
    private boolean requireProfileForWork;
    private boolean useEmailAsLogin;
    private boolean useAlephLogin;
    private boolean enableMultipleProfiles;
    private boolean legend;
    private boolean enableCashFOP;
    private boolean connectedToAleph;
    private boolean mobileShowTipQuestion;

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

    public boolean isLegend() {
        return legend;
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
}
