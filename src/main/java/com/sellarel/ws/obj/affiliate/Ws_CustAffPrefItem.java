package com.sellarel.ws.obj.affiliate;

/**
 * One affiliate and whether the customer lets it serve the rides.
 */
public class Ws_CustAffPrefItem {
    private int affiliateId;
    private String affiliateName;
    private boolean useAffiliate;

    public String getAffiliateName() {
        return affiliateName;
    }

    public boolean isUseAffiliate() {
        return useAffiliate;
    }

    public void setUseAffiliate(boolean useAffiliate) {
        this.useAffiliate = useAffiliate;
    }
}
