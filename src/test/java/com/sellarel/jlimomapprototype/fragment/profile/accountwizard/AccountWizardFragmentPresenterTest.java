/*
 * Plain unit tests, without Robolectric, for the presenter that picks which account-wizard page to
 * open from validation types parsed from JSON. A fake wizard view logs every page request into
 * shown. route() clears that log, feeds the types for account A-1 of company JL1, and returns the
 * first page opened, or null if none. The tests fix which step comes first, which step opens after
 * a rejection, and the calls the presenter passes straight to the view.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellarel.jlimomapprototype.fragment.profile.ProfileFragmentFactory;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes;
import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes.AccountValidationType;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The step-routing rules of the account wizard: which page each order of validation types opens.
 */
public class AccountWizardFragmentPresenterTest {

    /** Records the wizard's pages as "PAGE args". */
    private final List<String> shown = new ArrayList<>();
    /**
     * Each view method logs only the arguments the tests check.
     */
    private final AccountWizardFragmentPresenter presenter = new AccountWizardFragmentPresenter(new IAccountWizardFragment() {
        @Override
        public void showEmployeeIdValidationPage(String accountId, String compId, boolean hasNext) {
            shown.add("EMPLOYEE_ID " + accountId + " " + compId + " " + hasNext);
        }

        @Override
        public void showEmployeeValidationPage(String accountId, String compId, boolean hasNext, List<Ws_AccountValidationTypes.EmployeeValidationType> types) {
            shown.add("EMPLOYEE " + hasNext + " " + types);
        }

        @Override
        public void onPasswordNA(String accountId, String compId, String email, String phoneNumber, Ws_Profile profile) {
            shown.add("PASSWORD_NA " + email + " " + phoneNumber);
        }

        @Override
        public void showAccountPasswordValidationPage(String accountId, String compId, String email, String phoneNumber, Ws_Profile profile) {
            shown.add("PASSWORD " + email + " " + phoneNumber);
        }

        @Override
        public void showForgetAccountNumberFragment() {
            shown.add("FORGOT");
        }

        @Override
        public void showAccountListFragment(List<Ws_MobileAccount> accountList, String phoneNumber, String email) {
            shown.add("LIST " + accountList.size() + " " + phoneNumber + " " + email);
        }
    });

    private static Ws_AccountValidationTypes types(String json) {
        return GsonUtils.fromJson(json, Ws_AccountValidationTypes.class);
    }

    private String route(String json) {
        shown.clear();
        // The presenter keeps these types, and later rejections work from the last set given.
        presenter.setValidationTypes("A-1", "JL1", types(json));
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void firstStepFollowsTheFixedOrder() {
        // The first step does not follow the list's order: EMPLOYEE_ID opens ahead of EMPLOYEE and
        // PASSWORD. Its hasNext is true here, where EMPLOYEE remains, but false on the next line,
        // where only PASSWORD follows.
        assertEquals("EMPLOYEE_ID A-1 JL1 true", route("{accountValidationTypes:[PASSWORD,EMPLOYEE,EMPLOYEE_ID],employeeValidationTypes:[PHONE_NUMBER]}"));
        assertEquals("EMPLOYEE_ID A-1 JL1 false", route("{accountValidationTypes:[EMPLOYEE_ID,PASSWORD]}"));
        assertEquals("EMPLOYEE false [PHONE_NUMBER]", route("{accountValidationTypes:[PASSWORD,EMPLOYEE],employeeValidationTypes:[PHONE_NUMBER]}"));
        // EMPLOYEE with no employee validation types is skipped, so PASSWORD opens, with email and
        // phone still null.
        assertEquals("PASSWORD null null", route("{accountValidationTypes:[EMPLOYEE,PASSWORD]}"));
        // With passwordNA set, the password step opens as PASSWORD_NA instead.
        assertEquals("PASSWORD_NA null null", route("{accountValidationTypes:[PASSWORD],passwordNA:true}"));
        // an e-mail domain adds EMAIL to the employee's contacts and opens the employee page
        assertEquals("EMPLOYEE true [EMAIL]", route("{accountValidationTypes:[EMAIL_DOMAIN]}"));
        // EMAIL is appended after the PHONE_NUMBER already listed, and hasNext is true.
        assertEquals("EMPLOYEE true [PHONE_NUMBER, EMAIL]", route("{accountValidationTypes:[EMAIL_DOMAIN,PASSWORD,EMPLOYEE],employeeValidationTypes:[PHONE_NUMBER]}"));
        // An empty list opens no page.
        assertEquals(null, route("{accountValidationTypes:[]}"));
        // An empty account id opens nothing, even though PASSWORD is listed.
        presenter.setValidationTypes("", "JL1", types("{accountValidationTypes:[PASSWORD]}"));
        assertTrue(shown.isEmpty());
    }

    @Test
    public void aRejectedStepOpensTheNextOneLookingOnePlaceAhead() {
        route("{accountValidationTypes:[EMPLOYEE_ID,EMPLOYEE,PASSWORD],employeeValidationTypes:[EMAIL]}");
        shown.clear();
        // Rejecting EMPLOYEE_ID opens EMPLOYEE and returns true. Rejecting EMPLOYEE opens PASSWORD
        // with the email and phone it was given. Rejecting PASSWORD, the last step, returns false
        // and opens nothing.
        assertTrue(presenter.onRejectValidationType(AccountValidationType.EMPLOYEE_ID, "e@x.com", "555"));
        assertTrue(presenter.onRejectValidationType(AccountValidationType.EMPLOYEE, "e@x.com", "555"));
        assertFalse(presenter.onRejectValidationType(AccountValidationType.PASSWORD, "e@x.com", "555"));
        assertEquals("[EMPLOYEE false [EMAIL], PASSWORD e@x.com 555]", shown.toString());

        route("{accountValidationTypes:[EMPLOYEE_ID,PASSWORD],passwordNA:true}");
        // With only PASSWORD after EMPLOYEE_ID and passwordNA set, the rejection returns false.
        assertFalse(presenter.onRejectValidationType(AccountValidationType.EMPLOYEE_ID, null, null));
        route("{accountValidationTypes:[EMPLOYEE,PASSWORD],employeeValidationTypes:[EMAIL],passwordNA:true}");
        shown.clear();
        // With passwordNA set, the password step after EMPLOYEE opens as PASSWORD_NA and carries
        // the email passed to the rejection.
        assertTrue(presenter.onRejectValidationType(AccountValidationType.EMPLOYEE, "e@x.com", null));
        assertEquals("[PASSWORD_NA e@x.com null]", shown.toString());
        route("{accountValidationTypes:[PASSWORD,EMAIL_DOMAIN]}");
        // A PASSWORD rejection returns false even though EMAIL_DOMAIN is still listed.
        assertFalse(presenter.onRejectValidationType(AccountValidationType.PASSWORD, null, null));
    }

    @Test
    public void relaysGoToTheWizard() {
        // init with a null second argument is enough for the relays checked here.
        presenter.init(ProfileFragmentFactory.AccountWizardFragmentType.ADD_PROFILE, null);
        presenter.showForgetAccountNumberFragment();
        presenter.showAccountListFragment(new ArrayList<>(), "555", "");
        // The back press adds no page, so the log holds only the two relayed calls; the empty
        // email appears as a trailing space.
        presenter.onBackButtonPressed();
        assertEquals("[FORGOT, LIST 0 555 ]", shown.toString());
    }
}
