/*
 * Holds a customer's identity, contact, sign-in, gratuity and account fields, built from just an
 * id or from id, company, contacts and names. Most fields have a getter and a setter. Password,
 * account display name, verification code and additional fields can only be written, while active,
 * phone activity and the has-password flag can only be read. Features exist from construction, and
 * the OAuth provider list is created on first read.
 */
package com.sellarel.ws.obj.profile;

import com.sellarel.ws.obj.OAuthProviderType;
import com.sellarel.ws.obj.Ws_Base;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A customer profile; custId 0 stands for nobody signed in, a negative one for a profile not yet
 * saved on the service.
 */
public class Ws_Profile extends Ws_Base {
    /**
     * Changed after construction only through setCustId; new Ws_Profile(0) is the signed-out case.
     */
    private int custId;
    private String compId;
    private String email;
    private String phoneNumber;
    private String nameFirst;
    private String nameLast;
    private String username;
    /**
     * Written through setPassword but never returned; isHasPassword reports a separate flag, not
     * whether this field is set.
     */
    private String password;
    private boolean chargeAgree;
    private boolean active;
    private boolean phoneNumberActive;
    private boolean hasPassword;
    private boolean checkIfProfileAlreadyExist;
    private String facebookUID;
    private String googleUID;
    private double defaultGratuityPct;
    private int masterProfileCustId;
    private String acctDispName;
    private String acctVrfctCd;
    private Map<String, String> additionalFields;
    /**
     * Starts null and is filled in lazily by its getter.
     */
    private List<OAuthProviderType> connectedOAuthProviders;
    /**
     * No setter and no lazy fallback, so getLinkedProfiles returns null when it was never filled.
     */
    private List<Ws_Profile> linkedProfiles;
    /**
     * Created with each new object and never replaced by any method here, so a profile built by
     * either constructor starts with a non-null features object.
     */
    private Ws_ProfileFeatures features = new Ws_ProfileFeatures();

    /**
     * Every other field keeps its default: strings and lists null, flags false, numbers 0.
     */
    public Ws_Profile(int custId) {
        this.custId = custId;
    }

    /**
     * Username, password, UIDs, gratuity and the account fields stay at their defaults until their
     * setters are called.
     */
    public Ws_Profile(int custId, String compId, String email, String phoneNumber, String nameFirst, String nameLast) {
        this.custId = custId;
        this.compId = compId;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.nameFirst = nameFirst;
        this.nameLast = nameLast;
    }

    public int getCustId() {
        return custId;
    }

    public void setCustId(int custId) {
        this.custId = custId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNameFirst() {
        return nameFirst;
    }

    public void setNameFirst(String nameFirst) {
        this.nameFirst = nameFirst;
    }

    public String getNameLast() {
        return nameLast;
    }

    public void setNameLast(String nameLast) {
        this.nameLast = nameLast;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isChargeAgree() {
        return chargeAgree;
    }

    public void setChargeAgree(boolean chargeAgree) {
        this.chargeAgree = chargeAgree;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPhoneNumberActive() {
        return phoneNumberActive;
    }

    public boolean isHasPassword() {
        return hasPassword;
    }

    public boolean isCheckIfProfileAlreadyExist() {
        return checkIfProfileAlreadyExist;
    }

    public void setCheckIfProfileAlreadyExist(boolean checkIfProfileAlreadyExist) {
        this.checkIfProfileAlreadyExist = checkIfProfileAlreadyExist;
    }

    public String getFacebookUID() {
        return facebookUID;
    }

    public void setFacebookUID(String facebookUID) {
        this.facebookUID = facebookUID;
    }

    public String getGoogleUID() {
        return googleUID;
    }

    public void setGoogleUID(String googleUID) {
        this.googleUID = googleUID;
    }

    public double getDefaultGratuityPct() {
        return defaultGratuityPct;
    }

    public void setDefaultGratuityPct(double defaultGratuityPct) {
        this.defaultGratuityPct = defaultGratuityPct;
    }

    public int getMasterProfileCustId() {
        return masterProfileCustId;
    }

    public void setMasterProfileCustId(int masterProfileCustId) {
        this.masterProfileCustId = masterProfileCustId;
    }

    /**
     * This setter and the two below write fields that have no getter in this class.
     */
    public void setAcctDispName(String acctDispName) {
        this.acctDispName = acctDispName;
    }

    public void setAcctVrfctCd(String acctVrfctCd) {
        this.acctVrfctCd = acctVrfctCd;
    }

    public void setAdditionalFields(Map<String, String> additionalFields) {
        this.additionalFields = additionalFields;
    }

    /**
     * The providers connected to the profile; an empty list (that the caller may add to) for none.
     */
    public List<OAuthProviderType> getConnectedOAuthProviders() {
        // The new list is stored in the field, so later calls return that same instance: adding
        // one provider to the list from the first call makes the next call return a list of size
        // 1.
        if (connectedOAuthProviders == null) {
            connectedOAuthProviders = new ArrayList<>();
        }
        return connectedOAuthProviders;
    }

    public List<Ws_Profile> getLinkedProfiles() {
        return linkedProfiles;
    }

    public Ws_ProfileFeatures getFeatures() {
        return features;
    }
}
