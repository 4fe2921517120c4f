/*
 * Runs one account-wizard page where the user enters an employee ID and then a validation code
 * sent for it. Button clicks pass the typed text to an IEmployeeIdValidationPresenter, which calls
 * back through IEmployeeIdValidationFragment to show progress, messages, a profile choice dialog,
 * or the code-entry area. A found profile is logged as an ACCOUNT sign-in and handed to the host
 * IProfileActivity. The wizard's callback is asked for the next validation type when the user
 * picks the skip menu item.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.employeeidvalidation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.profile.IProfileActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.dialog.profilelist.ProfileListDialog;
import com.sellarel.jlimomapprototype.fragment.IBackButtonHandler;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.AccountWizardFragment;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.AbstractWizardPage;
import com.sellarel.jlimomapprototype.translator.TranslatorFactory;
import com.sellarel.jlimomapprototype.utils.AnalyticUtils;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.ws.obj.EventType;
import com.sellarel.ws.obj.payment.account.Ws_AccountValidationTypes;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.profile.Ws_Profile;
import com.sellarel.ws.obj.profile.Ws_ProfileVerificationObj;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class EmployeeIdValidationFragment extends AbstractWizardPage implements IEmployeeIdValidationFragment, IBackButtonHandler {

	public static final String TAG = EmployeeIdValidationFragment.class.getCanonicalName();
	public static final String ACCOUNT_ID = TAG + ".ACCOUNT_ID";
	public static final String SHOW_SKIP_BUTTON = TAG + ".SHOW_SKIP_BUTTON";
	public static final String COMP_ID = TAG + ".COMP_ID";

	/**
	 * No-op callback that reports no next validation type, so calls made before setCallback have
	 * an object to call.
	 */
	private static final AccountWizardFragment.ValidationWizardPageCallback DEFAULT_CALLBACK = new AccountWizardFragment.ValidationWizardPageCallback() {

		@Override
		public boolean hasNextValidationType(Ws_AccountValidationTypes.AccountValidationType profileValidationsEnum, String accountId) {
			return false;
		}

		@Override
		public boolean hasNextValidationType(Ws_AccountValidationTypes.AccountValidationType profileValidationsEnum, String companyId, String emailOrPhoneNum, String profileId) {
			return false;
		}

		@Override
		public void showAccountListFragment(List<Ws_MobileAccount> accounts, String emailOrPhoneNum, String validationCode) {

		}

		@Override
		public void createNewProfileWithAccount(String accountName, String validationType, String validationValue) {

		}
	};


	private AccountWizardFragment.ValidationWizardPageCallback callback = DEFAULT_CALLBACK;
	private TrEditText employeeIdEditText;
	private TrButton continueBtn;
	private TrButton resendCode;
	private TrButton validateCode;

	private LinearLayout enterCodeWrapper;
	private TrEditText validationCodeET;
	private LinearLayout employeeIdTextViewWrapper;
	private IEmployeeIdValidationPresenter presenter;
	/**
	 * Read from the SHOW_SKIP_BUTTON argument in onCreateView and stays false when that key is
	 * absent.
	 */
	private boolean isShowSkipButton = false;


	public EmployeeIdValidationFragment() {

	}

	/**
	 * Kept from the last onCreateOptionsMenu call.
	 */
	Menu menu;


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.profile_menu_action_show_options) {
			hideKeyboard();
			// Passes EMPLOYEE_ID with null company, contact and profile so the wizard can move
			// past this page. With DEFAULT_CALLBACK nothing happens, but the event is still
			// consumed.
			callback.hasNextValidationType(Ws_AccountValidationTypes.AccountValidationType.EMPLOYEE_ID, null, null, null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.profile, menu);
		this.menu = menu;
		// The menu item is changed only when skipping is allowed. Otherwise it keeps whatever the
		// profile menu resource defines.
		if (menu != null && isShowSkipButton) {
			MenuItem item = menu.findItem(R.id.profile_menu_action_show_options);
			if (item != null) {
				// Uses the translation for the current language, or the literal "SKIP" when the
				// fragment has no context.
				item.setTitle(getContext() != null ? TranslatorFactory.getTranslationManager().getTranslation(AppState.getCurrentLangCode(getContext()), "SKIP") : "SKIP");
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				item.setIcon(null);
				item.setVisible(true);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}


	@Override
	public void showProgress(String message) {
		super.showProgress(message);
	}


	@Override
	public void hideProgress() {
		super.hideProgress();
	}

	@Override
	public void setProfile(Ws_Profile profile) {
		// Does nothing unless the host activity implements IProfileActivity and a profile was
		// given. The analytics event is skipped when there is no context, but the profile is still
		// passed on.
		if (getActivity() instanceof IProfileActivity && profile != null) {
			HashMap<String, String> paramsMap = new HashMap<>();
			paramsMap.put(AnalyticUtils.SIGN_IN_TYPE, AnalyticUtils.SignInUpTypes.ACCOUNT.typeName);
			if (getContext() != null) {
				AnalyticUtils.logEvent(getContext(), EventType.PROFILE_SIGN_IN, paramsMap);
			}
			((IProfileActivity) getActivity()).setProfile(profile);
		}
	}

	@Override
	public void showMsg(String title, String msg) {
		// The title is dropped; only the message is shown.
		super.showMessage(msg);
	}


	@Override
	public void showProfileDialog(Collection<Ws_ProfileVerificationObj> res) {
		// Picking a plain profile does nothing. Picking one that needs authentication sends it to
		// the presenter.
		new ProfileListDialog(getContext()).showVerificationProfiles(res, new ProfileListDialog.ProfileListDialogCallback() {
			@Override
			public void onProfileSelected(Ws_Profile profile) { }

			@Override
			public void onProfileAuthenticationSelected(Ws_ProfileVerificationObj profileVerificationObj) {
				presenter.authenticateProfile(profileVerificationObj);
			}
		});
	}

	@Override
	public void showAccountValidationCodeArea(boolean showAccountValidationArea) {
		// The ID entry area and the code entry area are never visible together.
		if (showAccountValidationArea) {
			employeeIdTextViewWrapper.setVisibility(View.GONE);
			enterCodeWrapper.setVisibility(View.VISIBLE);
		} else {
			employeeIdTextViewWrapper.setVisibility(View.VISIBLE);
			enterCodeWrapper.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean hasNextValidationType(String companyId) {
		// The two-argument overload passes only the company ID, unlike the skip path, which uses
		// the four-argument overload.
		return callback.hasNextValidationType(Ws_AccountValidationTypes.AccountValidationType.EMPLOYEE_ID, companyId);
	}

	@Override
	public Context getCurrentContext() {
		// May be null if the fragment is not attached.
		return getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_employee_id_validation_wizard_page, container, false);
		continueBtn = view.findViewById(R.id.fragment_employee_id_validation_wizard_validate_account_by_id_btn);
		continueBtn.setOnClickListener(onClickListener);
		resendCode = view.findViewById(R.id.fragment_employee_validation_wizard_resend_code_btn);
		resendCode.setOnClickListener(onClickListener);
		validateCode = view.findViewById(R.id.fragment_employee_validation_wizard_validate_btn);
		validateCode.setOnClickListener(onClickListener);
		enterCodeWrapper = view.findViewById(R.id.fragment_employee_id_validation_wizard_account_employee_id_wrapper);
		employeeIdEditText = view.findViewById(R.id.fragment_employee_id_validation_wizard_employee_id);
		employeeIdTextViewWrapper = view.findViewById(R.id.employee_id_text_view_wrapper);
		validationCodeET = view.findViewById(R.id.fragment_employee_id_validation_wizard_enter_validation_code_edit_text);
		// The presenter is created only after every view it drives has been looked up, so its
		// callbacks can toggle them.
		presenter = new EmployeeIdValidationPresenter(this);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing key gives null, so the presenter can be initialised with null company and
			// account IDs.
			String accountId = bundle.containsKey(ACCOUNT_ID) ? bundle.getString(ACCOUNT_ID) : null;
			String companyId = bundle.containsKey(COMP_ID) ? bundle.getString(COMP_ID) : null;
			// init runs only when arguments exist; without a bundle the presenter gets no IDs.
			presenter.init(companyId, accountId);
			isShowSkipButton = bundle.getBoolean(SHOW_SKIP_BUTTON);
		}
		return view;
	}

	public void setCallback(AccountWizardFragment.ValidationWizardPageCallback callback) {
		this.callback = callback;
	}


	@Override
	public void onResume() {
		super.onResume();
		hideKeyboard();
		setTitle("Login");
	}

	/**
	 * Matches the clicked view against the three buttons and reads the field text at click time.
	 * The ID button validates the employee ID, the resend button requests a new code, and the
	 * validate button submits the entered code.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null) {
				if (v.equals(continueBtn)) {
					presenter.validateByEmployeeId(employeeIdEditText.getText().toString());
				} else if (v.equals(resendCode)) {
					presenter.resendCode();
				} else if (v.equals(validateCode)) {
					presenter.sendActivationCode(validationCodeET.getText().toString());
				}
			}
		}
	};


	@Override
	public String getFragmentTag() {
		return null;
	}

	@Override
	public boolean handleBackButton() {
		// From the code area, Back returns to ID entry and is consumed. Returning false lets the
		// caller apply its normal back handling.
		if (enterCodeWrapper.getVisibility() == View.VISIBLE) {
			showAccountValidationCodeArea(false);
			return true;
		}
		return false;
	}
}
