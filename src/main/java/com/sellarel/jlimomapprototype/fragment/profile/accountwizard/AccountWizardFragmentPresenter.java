/*
 * Decides which validation page an account wizard shows for an account by walking a fixed order of
 * account validation types: EMPLOYEE_ID, then EMPLOYEE, then PASSWORD, then EMAIL_DOMAIN.
 * setValidationTypes stores the account, company and types and opens the first page.
 * onRejectValidationType later moves on from the type a page reports. The profile given to init is
 * carried to the password step, and page display is left to the fragment supplied at construction.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard;

import com.sellarel.jlimomapprototype.fragment.profile.ProfileFragmentFactory.AccountWizardFragmentType;
import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes;
import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes.AccountValidationType;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.ArrayList;
import java.util.List;

class AccountWizardFragmentPresenter implements IAccountWizardFragmentPresenter {

    private AccountWizardFragmentType    accountWizardFragmentType = AccountWizardFragmentType.ADD_PROFILE;
    private Ws_Profile                   profile = null;

    private final IAccountWizardFragment    fragment;
    private String accountId;
    private String compId;
    private Ws_AccountValidationTypes validationTypes;

    AccountWizardFragmentPresenter(IAccountWizardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void init(AccountWizardFragmentType type, Ws_Profile profile) {
        accountWizardFragmentType = type;
        this.profile = profile;
    }

    @Override
    public void setValidationTypes(String accountId, String compId, Ws_AccountValidationTypes validationTypes){
        this.accountId = accountId;
        this.compId = compId;
        this.validationTypes = validationTypes;
        // Fields are stored before these guard checks, so onRejectValidationType can still use
        // them even when no first page is shown.
        if(accountId == null || accountId.isEmpty()) return;
        if(validationTypes == null) return;
        if(validationTypes.getAccountValidationTypes() == null) return;

        // An EMAIL_DOMAIN account always gets EMAIL among its employee types, added at most once.
        // The change is written into the passed validationTypes object, which the employee page
        // then receives.
        if(validationTypes.getAccountValidationTypes().contains(Ws_AccountValidationTypes.AccountValidationType.EMAIL_DOMAIN)){
            if(validationTypes.getEmployeeValidationTypes() == null){
                validationTypes.setEmployeeValidationTypes(new ArrayList<>());
            }

            if(!validationTypes.getEmployeeValidationTypes().contains(Ws_AccountValidationTypes.EmployeeValidationType.EMAIL)){
                validationTypes.getEmployeeValidationTypes().add(Ws_AccountValidationTypes.EmployeeValidationType.EMAIL);
            }
        }

        AccountValidationType nextValidationType = getNextValidationType(validationTypes, null);
        if(nextValidationType == null) return;

        switch (nextValidationType){
            case EMPLOYEE_ID:
                // The flag is true only when EMPLOYEE would follow EMPLOYEE_ID.
                fragment.showEmployeeIdValidationPage(accountId, compId, hasNextValidationType(validationTypes, AccountValidationType.EMPLOYEE_ID));
                break;
            case EMPLOYEE:
            case EMAIL_DOMAIN:
                // Passing PASSWORD as the current type makes the flag true exactly when
                // EMAIL_DOMAIN is present. Example: account types [EMAIL_DOMAIN] with no employee
                // types gets [EMAIL] above. The walk from null skips EMPLOYEE_ID, EMPLOYEE and
                // PASSWORD and lands on EMAIL_DOMAIN, and the page opens with the flag true.
                fragment.showEmployeeValidationPage(accountId, compId, hasNextValidationType(validationTypes, AccountValidationType.PASSWORD), validationTypes.getEmployeeValidationTypes());
                break;
            case PASSWORD:
                if(validationTypes.isPasswordNA()){
                    // No email or phone has been collected at this first step, so both go as null.
                    fragment.onPasswordNA(accountId, compId, null, null, profile);
                    break;
                }

                fragment.showAccountPasswordValidationPage(accountId, compId, null, null, profile);
                break;
        }
    }

    private boolean hasNextValidationType(Ws_AccountValidationTypes validationTypes, AccountValidationType currentValidationType){
        return getNextValidationType(validationTypes, currentValidationType) != null;
    }

    /**
     * Returns the type that follows currentValidationType, or the first type when it is null, and
     * only if the account types contain it. EMPLOYEE is picked only when the employee types
     * include EMAIL or PHONE_NUMBER. Each step accepts just its direct predecessor: from
     * EMPLOYEE_ID only EMPLOYEE can follow, from EMPLOYEE only PASSWORD, and from PASSWORD only
     * EMAIL_DOMAIN. EMAIL_DOMAIN has no successor.
     */
    private AccountValidationType getNextValidationType(Ws_AccountValidationTypes validationTypes, AccountValidationType currentValidationType){
        if(validationTypes == null) return null;
        if(validationTypes.getAccountValidationTypes() == null) return null;

        if(currentValidationType == null && validationTypes.getAccountValidationTypes().contains(AccountValidationType.EMPLOYEE_ID)) return AccountValidationType.EMPLOYEE_ID;
        if((currentValidationType == AccountValidationType.EMPLOYEE_ID || currentValidationType == null) && validationTypes.getAccountValidationTypes().contains(AccountValidationType.EMPLOYEE)){
            if(validationTypes.getEmployeeValidationTypes() != null && (validationTypes.getEmployeeValidationTypes().contains(Ws_AccountValidationTypes.EmployeeValidationType.EMAIL) || validationTypes.getEmployeeValidationTypes().contains(Ws_AccountValidationTypes.EmployeeValidationType.PHONE_NUMBER))) {
                return AccountValidationType.EMPLOYEE;
            }
        }
        if((currentValidationType == AccountValidationType.EMPLOYEE || currentValidationType == null) && validationTypes.getAccountValidationTypes().contains(AccountValidationType.PASSWORD)) return AccountValidationType.PASSWORD;
        return (currentValidationType == AccountValidationType.PASSWORD || currentValidationType == null) && validationTypes.getAccountValidationTypes().contains(AccountValidationType.EMAIL_DOMAIN) ? AccountValidationType.EMAIL_DOMAIN : null;
    }

    /**
     * Returns true only when it opens a follow-up page, which happens only if the next type is
     * EMPLOYEE or PASSWORD. The email and phone number from the rejected page are forwarded to the
     * password step.
     */
    @Override
    public boolean onRejectValidationType(AccountValidationType validationType, String email, String phoneNumber) {
        if(accountId == null || accountId.isEmpty()) return false;
        if(validationTypes == null) return false;
        AccountValidationType nextValidationType = getNextValidationType(validationTypes, validationType);
        if(nextValidationType == AccountValidationType.EMPLOYEE){
            fragment.showEmployeeValidationPage(accountId, compId, hasNextValidationType(validationTypes, AccountValidationType.PASSWORD), validationTypes.getEmployeeValidationTypes());
            return true;
        }
        if(nextValidationType == AccountValidationType.PASSWORD){
            if(validationTypes.isPasswordNA()){
                fragment.onPasswordNA(accountId, compId, email, phoneNumber, profile);
                return true;
            }

            fragment.showAccountPasswordValidationPage(accountId, compId, email, phoneNumber, profile);
            return true;
        }

        return false;
    }

    @Override
    public void showForgetAccountNumberFragment() {
        fragment.showForgetAccountNumberFragment();
    }

    @Override
    public void showAccountListFragment(List<Ws_MobileAccount> accountList, String phoneNumber, String email) {
        fragment.showAccountListFragment(accountList, phoneNumber, email);
    }

    @Override
    public void onBackButtonPressed() {

    }

}
