/*
 * Settings screen where the user picks the app language, manages affiliate preferences and turns a
 * device charge account on or off. onCreate wires the toolbar, the language spinner listener, the
 * affiliate view and the charge-account switch listener. onResume then reloads the language list
 * from the local database, puts a fixed English entry at its top, selects the current code and
 * sets up the charge-account views. Affiliate preferences are fetched once at create when the init
 * parameters allow it and a customer profile exists, and each change the affiliate view reports is
 * saved back through the callback.
 */
package com.sellarel.jlimomapprototype.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.adapter.LangListAdapter;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.dialog.CheckCompanyAccountDlg;
import com.sellarel.jlimomapprototype.translator.TranslatorFactory;
import com.sellarel.jlimomapprototype.utils.Common;
import com.sellarel.jlimomapprototype.utils.CustAffiliatePrefUtils;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.reservation.ToastUtils;
import com.sellarel.jlimomapprototype.view.AffiliateLinearLayoutView;
import com.sellarel.jlimomapprototype.view.IconButton;
import com.sellarel.jlimomapprototype.view.ToolbarLayout;
import com.sellarel.ws.obj.Ws_Language;
import com.sellarel.ws.obj.affiliate.Ws_CustAffPref;
import com.sellarel.ws.obj.affiliate.Ws_CustAffPrefItem;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements the affiliate view callback so that list edits made in that view reach
 * onAffiliateListChanged.
 */
public class SettingsActivity extends AppCompatActivity implements AffiliateLinearLayoutView.AffiliateLinearLayoutCallback {

    /**
     * Rebuilt on every resume; spinner positions index straight into it, with the English entry at
     * position 0.
     */
    private List<Ws_Language> langList;
    private Spinner languageSpinner;

    private AffiliateLinearLayoutView affiliateLayoutView;

    private Switch chargeAccountSwitch;
    private LinearLayout chargeAccountContainer;
    private RelativeLayout chargeAccountDetails;
    private TextView chargeAccountAccountIdTv;

    private IconButton toolbarBackButton;
    private ToolbarLayout toolbarLayout;
    private Toolbar toolbar;

    public static final String TAG = SettingsActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        toolbarLayout = findViewById(R.id.primary_toolbar_layout);
        toolbar = toolbarLayout.findViewById(R.id.general_toolbar);
        toolbarLayout.setActionBarTitle("Settings");
        // Tapping anywhere on the toolbar closes the screen; the home-as-up item is handled
        // separately in onOptionsItemSelected.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);


        View rlLayout = this.findViewById(R.id.settings_activity_root_rl);

        Common.INSTANCE.fixTopBar(this.getWindow(), rlLayout); // modify according to top bar height

        // The activity title is cleared because the toolbar layout shows its own text, set above
        // through setActionBarTitle.
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        languageSpinner = findViewById(R.id.activity_setting_lang_spinner);
        // The listener is attached before onResume sets the adapter and selection, so a selection
        // made there, like one the user makes, can pass its code to the translation manager.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a callback whose position falls outside the current list, or one that
                // arrives before the list is loaded.
                if (langList != null && position < langList.size()) {
                    Ws_Language lang = langList.get(position);
                    TranslatorFactory.getTranslationManager().setCurrentLanguage(lang.getCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        affiliateLayoutView = findViewById(R.id.affiliate_layout_view);
        affiliateLayoutView.setAffiliateLinearLayoutCallback(this);

        // The affiliate section shows only when the init parameters enable it. A fetch needs a
        // profile with a positive custId; otherwise the view shows its no-profile message.
        boolean isShowMobileAffiliateUsage = AppState.getInitParameters(this).isShowMobileAffiliateUsage();
        if(isShowMobileAffiliateUsage){
            affiliateLayoutView.setVisibility(View.VISIBLE);
            if (AppState.getCurrentProfile(this, false) != null &&
                    AppState.getCurrentProfile(this, false).getCustId() > 0) {
                getCustAffPrefFromServer();
            } else {
                affiliateLayoutView.showNoProfileMessage();
            }
        }
        else {
            affiliateLayoutView.setVisibility(View.GONE);
        }

        chargeAccountContainer = findViewById(R.id.activity_setting_charge_account_ll);
        chargeAccountDetails = findViewById(R.id.activity_setting_charge_account_details);
        chargeAccountSwitch = findViewById(R.id.activity_setting_charge_account_user_switch);
        chargeAccountAccountIdTv = findViewById(R.id.activity_setting_charge_account_account_id_tv);
        // Registered here in onCreate, before onResume calls initChargeAccountViews, so the
        // setChecked(true) made there also runs the listener and shows the stored account's
        // details.
        chargeAccountSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * The charge-account section appears only when isLegend is set and no customer profile (custId
     * above zero) is current. The switch's checked state mirrors whether the stored account is
     * valid. setChecked runs the listener only when the state changes, so a valid account on an
     * unchecked switch shows its details. An account that is no longer valid on a checked switch
     * makes the listener store an empty account.
     */
    private void initChargeAccountViews() {
        if (AppState.getInitParameters(this).isLegend()) {
            Ws_Profile profile = AppState.getCurrentProfile(SettingsActivity.this, false);
            boolean isCustomer = profile != null && profile.getCustId() > 0;
            if (isCustomer) {
                chargeAccountContainer.setVisibility(View.GONE);
            } else {
                chargeAccountContainer.setVisibility(View.VISIBLE);
                if (DeviceUtils.getAccount(this).isValid()) {
                    chargeAccountSwitch.setChecked(true);
                } else {
                    chargeAccountSwitch.setChecked(false);
                }
            }
        } else {
            chargeAccountContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Callers must ensure a current profile exists. A fetch error leaves the affiliate list
     * unchanged and is told in a toast; a JSONException is only printed.
     */
    private void getCustAffPrefFromServer() {
        try {
            CustAffiliatePrefUtils.getCustAffPrefByCustId(SettingsActivity.this,
                    AppState.getCurrentProfile(SettingsActivity.this, false).getCustId(),
                    new CustAffiliatePrefUtils.CustAffPrefCallback() {
                        @Override
                        public void onSuccess(Ws_CustAffPref custAffPref) {
                            affiliateLayoutView.setAffiliates(custAffPref.getAffiliateCustPrefItems());
                        }
                        @Override
                        public void onError(String error) {
                            ToastUtils.showError(SettingsActivity.this, error, Toast.LENGTH_SHORT);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole edited list for the current profile's custId. The screen keeps what the user
     * chose either way; a failure is told in a toast.
     */
    private void SaveCustAffPrefOnServer(List<Ws_CustAffPrefItem> pCustAffPrefItems) {
        CustAffiliatePrefUtils.SaveCustAffPrefByCustId(SettingsActivity.this,
                AppState.getCurrentProfile(SettingsActivity.this, false).getCustId(),
                pCustAffPrefItems,
                new CustAffiliatePrefUtils.SaveCustAffPrefCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.showError(SettingsActivity.this, error, Toast.LENGTH_SHORT);
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();

        // A fresh list is read on every resume, so the English entry added below is inserted once
        // per load and does not pile up across resumes.
        langList = new DbProvider(this).getLanguageList();
        if (langList == null) {
            langList = new ArrayList<>();
        }

        if (langList != null) {
            // Fixed English entry with version 0, put at position 0 ahead of every database
            // language.
            Ws_Language lang = new Ws_Language();
            lang.setCode("EN");
            lang.setName("English");
            lang.setVersion(0);
            langList.add(0, lang);
            languageSpinner.setAdapter(new LangListAdapter(this, langList));
        }

        // Selects the first entry whose code equals the stored code exactly. With "EN" stored,
        // index 0 wins even if the database also lists "EN". With no stored code or no match, the
        // spinner keeps its default position.
        String code = AppState.getCurrentLangCode(this);

        if (code != null && !code.isEmpty()) {
            for (int i = 0; i < langList.size(); i++) {
                if (langList.get(i) != null && langList.get(i).getCode() != null) {
                    if (langList.get(i).getCode().equals(code)) {
                        languageSpinner.setSelection(i);
                        break;
                    }
                }
            }
        }

        // Runs on each resume, so the switch is reset from the current profile and the stored
        // account every time the screen returns.
        initChargeAccountViews();
    }

    /**
     * On check, a stored valid account is shown directly; otherwise CheckCompanyAccountDlg asks
     * for one. A valid result is stored and shown, while an invalid result or an error shows a
     * toast and unchecks the switch. Unchecking hides the details and stores an empty
     * AccountHolder in place of the stored account.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {

                PaymentUtils.AccountHolder account = DeviceUtils.getAccount(SettingsActivity.this);
                if (account.isValid()) {
                    chargeAccountAccountIdTv.setText(account.accountId);
                    chargeAccountDetails.setVisibility(View.VISIBLE);
                    return;
                }

                CheckCompanyAccountDlg checkDlg = new CheckCompanyAccountDlg(SettingsActivity.this);
                checkDlg.show(new CheckCompanyAccountDlg.Callback() {
                    @Override
                    public void onOk(PaymentUtils.AccountHolder account) {
                        if (account.isValid()) {
                            DeviceUtils.setAccount(SettingsActivity.this, account);
                            chargeAccountAccountIdTv.setText(account.accountId);
                            chargeAccountDetails.setVisibility(View.VISIBLE);
                        } else {
                            if (SettingsActivity.this != null) {
                                ToastUtils.showError(SettingsActivity.this,"Invalid account", Toast.LENGTH_SHORT);
                            }
                            // Unchecking here runs this listener again with false, which also
                            // stores an empty account.
                            chargeAccountSwitch.setChecked(false);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (SettingsActivity.this != null) {
                            ToastUtils.showError(SettingsActivity.this, "Error", Toast.LENGTH_SHORT);
                        }
                        chargeAccountSwitch.setChecked(false);
                    }
                });


            } else {
                chargeAccountDetails.setVisibility(View.GONE);
                DeviceUtils.setAccount(SettingsActivity.this, new PaymentUtils.AccountHolder());
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home-as-up arrow behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAffiliateListChanged(List<Ws_CustAffPrefItem> pCustAffPrefItems) {
        SaveCustAffPrefOnServer(pCustAffPrefItems);
    }
}
