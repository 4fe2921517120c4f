/*
 * Wizard page where the user proves an account through an email address. The user enters an email,
 * the presenter asks the server to send a code, and showEnterActivationCodeField swaps the page
 * into code entry. Once the code is accepted, the presenter calls onEmailValidated, which passes
 * the result to the Callback. The account id comes in through the fragment arguments, is
 * displayed, and is sent with each email request. The presenter is only created in onCreateView,
 * so the click handlers rely on the view having been built. The "don't have email" path hands
 * control to the parent AccountWizardFragment.
 */
package com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.emaildomainvalidation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.AccountWizardFragment;
import com.sellarel.jlimomapprototype.fragment.profile.accountwizard.wizardpage.AbstractWizardPage;
import com.sellarel.jlimomapprototype.translator.TranslatorFactory;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrTextView;

public class EmailDomainValidationWizardPage extends AbstractWizardPage implements IEmailDomainValidationWizardPage {

    public final static String TAG = EmailDomainValidationWizardPage.class.getCanonicalName();
    /**
     * Argument key for the account id, which onCreate reads.
     */
    public final static String ACCOUNT_ID = EmailDomainValidationWizardPage.class.getCanonicalName() + ".ACCOUNT_ID";


    /**
     * A shared no-op implementation, so callback is never null; setCallback(null) restores it.
     */
    private static final Callback DEFAULT_CALLBACK = new SimpleCallback();

    private Callback callback = DEFAULT_CALLBACK;

    private TrButton dontHaveEmailButton;
    private TrButton validateEmailButton;

    private TrEditText emailET;
    private TrEditText activationCodeET;
    private TrTextView accountIdTV;

    private IEmailDomainValidationWizardPagePresenter presenter;

    private String accountId;
    private TextInputLayout activationCodeInputLayout;
    private LinearLayout enterActivationCodeWrapper;
    private LinearLayout enterEmailWrapper;
    private TrButton sendActivationCodeBtn;
    private TrButton resendCode;
    private TrTextView enterEmailTV;

    /**
     * One listener serves all four buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fragment_email_domain_validation_wizard_dont_have_email_button) {
                presenter.dontHaveEmail();
            } else if (v.getId() == R.id.fragment_email_domain_validation_wizard_validate_account_email_button) {

                // The device id lookup needs a context, so a detached page sends nothing.
                if (getContext() == null) {
                    return;
                }
                // The email text is passed on unchecked, so an empty field still reaches the
                // presenter.
                presenter.validateEmailByDomain(DeviceUtils.getDeviceId(getContext()), accountId, emailET.getText().toString());
            } else if (v.getId() == R.id.fragment_email_domain_validation_wizard_send_validation_code) {
                // An empty code puts an error on the input layout instead of sending a request.
                if (getContext() != null && activationCodeET != null)
                    if (!activationCodeET.getText().toString().isEmpty()) {
                        presenter.sendValidationCode(activationCodeET.getText().toString(), DeviceUtils.getDeviceId(getContext()));
                    } else {
                        activationCodeInputLayout.setError("Can not be empty");
                        activationCodeInputLayout.setErrorEnabled(true);
                    }
            } else if (v.getId() == R.id.fragment_email_domain_validation_wizard_resend_code) {
                if (getContext() != null) {
                    // Resend repeats the email request. The email field is disabled once the code
                    // field shows, so the same address is sent again.
                    presenter.validateEmailByDomain(DeviceUtils.getDeviceId(getContext()), accountId, emailET.getText().toString());
                }
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the profile menu's show-options item as an always-visible text "SKIP" button,
        // translated for the current language when a context exists and literal otherwise. Its
        // icon is cleared so that only the text appears.
        inflater.inflate(R.menu.profile, menu);

        if (menu != null) {
            MenuItem skipItem = menu.findItem(R.id.profile_menu_action_show_options);
            if (skipItem != null) {
                if (getContext() != null) {
                    String translatedData = TranslatorFactory.getTranslationManager().getTranslation(AppState.getCurrentLangCode(getContext()), "SKIP");
                    skipItem.setTitle(translatedData);
                } else {
                    skipItem.setTitle("SKIP");
                }
                skipItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                skipItem.setIcon(null);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            // Without this key accountId stays null, the id view keeps its layout text, and
            // requests carry a null id.
            if (args.containsKey(ACCOUNT_ID)) {
                accountId = args.getString(ACCOUNT_ID);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        setTitle("Email validation");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_domain_validation_wizard_page, container, false);
        accountIdTV = view.findViewById(R.id.fragment_email_domain_validation_wizard_account_id_tv);
        emailET = view.findViewById(R.id.fragment_email_domain_validation_wizard_account_email_et);
        dontHaveEmailButton = view.findViewById(R.id.fragment_email_domain_validation_wizard_dont_have_email_button);
        validateEmailButton = view.findViewById(R.id.fragment_email_domain_validation_wizard_validate_account_email_button);
        dontHaveEmailButton.setOnClickListener(onClickListener);
        validateEmailButton.setOnClickListener(onClickListener);

        enterEmailTV = view.findViewById(R.id.fragment_email_domain_validation_wizard_please_enter_your_email_tv);

        resendCode = view.findViewById(R.id.fragment_email_domain_validation_wizard_resend_code);
        resendCode.setOnClickListener(onClickListener);

        activationCodeInputLayout = view.findViewById(R.id.fragment_acount_domain_wizard_activation_code_input_layout);
        enterEmailWrapper = view.findViewById(R.id.fragment_email_domain_validation_wizard_enter_email_wrapper);
        enterActivationCodeWrapper = view.findViewById(R.id.fragment_email_domain_validation_wizard_enter_validation_code_wrapper);
        sendActivationCodeBtn = view.findViewById(R.id.fragment_email_domain_validation_wizard_send_validation_code);
        activationCodeET = view.findViewById(R.id.fragment_email_domain_validation_wizard_enter_validation_code_edit_text);
        sendActivationCodeBtn.setOnClickListener(onClickListener);


        // A new presenter is created each time the view is built.
        presenter = new EmailDomainValidationWizardPagePresenter(this);
        if (accountId != null) {
            accountIdTV.setText(accountId);
        }
        return view;
    }


    @Override
    public String getFragmentTag() {
        return TAG;
    }


    @Override
    public void onError(String error) {
        super.showMessage(error);
    }


    @Override
    public void onEmailValidated(String profileId, String email, String acctVrfctCd) {
        // With the default callback this has no effect.
        callback.createNewProfileWithAccount(profileId, email, acctVrfctCd);
    }


    public void setCallback(@Nullable Callback callback) {
        this.callback = callback == null ? DEFAULT_CALLBACK : callback;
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
    public void showEnterActivationCodeField() {
        // The wrappers are null until onCreateView has run, so an early call does nothing.
        if (enterActivationCodeWrapper == null || enterEmailWrapper == null) {
            return;
        }
        validateEmailButton.setVisibility(View.GONE);
        dontHaveEmailButton.setVisibility(View.GONE);
        // Email entry is locked and its buttons hidden, leaving only the code field and resend.
        enterEmailTV.setTrText("Verification code was sent to your email address");
        emailET.setEnabled(false);
        enterActivationCodeWrapper.setVisibility(View.VISIBLE);
        dontHaveEmailButton.setVisibility(View.GONE);
    }


    /**
     * The parent must be an AccountWizardFragment; any other parent makes the cast throw a
     * ClassCastException.
     */
    @Override
    public void onDontHaveEmail() {
        ((AccountWizardFragment) getParentFragment()).onDontHaveEmail();
    }


    /**
     * Receives the profile id, email and verification value once the email code is accepted.
     */
    public interface Callback {
        void createNewProfileWithAccount(String profileId, String email, String acctVrfctCd);
    }


    /**
     * Does nothing. Used as the default, and public so callers can extend it.
     */
    public static class SimpleCallback implements Callback {

        @Override
        public void createNewProfileWithAccount(String profileId, String email, String acctVrfctCd) {

        }
    }

}
