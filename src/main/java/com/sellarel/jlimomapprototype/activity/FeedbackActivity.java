/*
 * Lets the user send feedback of a chosen type and lists the feedback already stored for the
 * current profile's customer id. onCreate sets up the toolbar and then calls init, which wires the
 * type spinner and a list adapter over the shared mobileFeedbackList, adds the submit button and
 * starts the first fetch. Fetch results are copied into that same list, so the adapter and the "no
 * feedback" label follow it. In a debuggable build the submit listener first checks the text for
 * debug commands; otherwise it saves the feedback and fetches again, or opens profile creation
 * when there is no profile.
 */
package com.sellarel.jlimomapprototype.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.adapter.FeedbackAdapter;
import com.sellarel.jlimomapprototype.adapter.FeedbackTypeAdapter;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.dialog.CreateProfileDlg;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.font.RobotoTypefaceManager;
import com.sellarel.jlimomapprototype.utils.Common;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.FeedbackUtils;
import com.sellarel.jlimomapprototype.utils.debug.DebugProfile;
import com.sellarel.jlimomapprototype.utils.debug.DebugUtils;
import com.sellarel.jlimomapprototype.view.IconButton;
import com.sellarel.jlimomapprototype.view.ToolbarLayout;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.Ws_MobileFeedback;
import com.sellarel.ws.obj.Ws_MobileFeedbackList;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FeedbackActivity extends PermissionActivity {
    private String TAG = FeedbackActivity.class.getCanonicalName();

    private Toolbar toolbar;
    private ToolbarLayout toolbarLayout;
    private IconButton toolbarBackButton;
    private TrEditText etFeedback;
    private Spinner spinnerFeedbackType;
    private FeedbackTypeAdapter feedbackTypeAdapter;
    private LinearLayout actionBtnWrap = null;
    private TrRobotoTextView tvNoFeedbackAvailable;
    /**
     * The adapter holds this exact list object, so it is changed only in place with clear and
     * addAll. Assigning a new list here would leave the adapter showing the old one.
     */
    private List<Ws_MobileFeedback> mobileFeedbackList;
    private FeedbackAdapter feedbackAdapter;
    private ListView feedbackListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        toolbarLayout = findViewById(R.id.primary_toolbar_layout);
        toolbar = toolbarLayout.findViewById(R.id.general_toolbar);
        toolbarLayout.setActionBarTitle("Feedback");
        // A tap anywhere on the toolbar closes the screen. This is separate from the home/up item
        // handled in onOptionsItemSelected.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        // The action bar's own title is hidden because the title text is shown by toolbarLayout,
        // set above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        View rootRl = findViewById(R.id.feedback_activity_root_rl);
        Common.INSTANCE.fixTopBar(getWindow(), rootRl);

        setTitle("");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        init();
    }


    private void init () {
        etFeedback = findViewById(R.id.feedback_feedback_et);

        spinnerFeedbackType = findViewById(R.id.feedback_type_spinner);
        feedbackTypeAdapter = new FeedbackTypeAdapter(this, getResources().getStringArray(R.array.feedback_type_array));
        spinnerFeedbackType.setAdapter(feedbackTypeAdapter);

        tvNoFeedbackAvailable = findViewById(R.id.feedback_no_feedback_found);
        // The list must exist before the adapter is built and before hideOrShowFeedbackAvailable
        // reads its size.
        mobileFeedbackList = new ArrayList<>();
        feedbackListView = findViewById(R.id.feedback_listview);
        feedbackAdapter = new FeedbackAdapter(this, mobileFeedbackList);
        feedbackListView.setAdapter(feedbackAdapter);

        actionBtnWrap = findViewById(R.id.feedback_action_btn_wrap);
        addActionButton("Submit Feedback", submitFeedbackListener);

        // The label check runs right after the fetch is started. If no result has arrived yet, the
        // list is empty and the label shows. The success callback checks again once entries are
        // copied in.
        makeFeedbackCall();
        hideOrShowFeedbackAvailable();


    }


    /**
     * Does nothing when there is no profile with a positive customer id. A JSONException from the
     * call is only printed, so the user sees nothing.
     */
    private void makeFeedbackCall() {

        if (doesCurrentProfileExist()) {

            try {
                FeedbackUtils.getMobileFeedbackByCustId(this, AppState.getCurrentProfile(this, false).getCustId(), new FeedbackUtils.MobileFeedbackListCallback() {
                    @Override
                    public void onSuccess(Ws_MobileFeedbackList mobileFeedbackList) {
                        // A null or empty response leaves the list as it was, so entries already
                        // shown stay on screen. For example, a refetch that returns 0 items after
                        // a submit keeps the earlier rows.
                        if (mobileFeedbackList != null && mobileFeedbackList.getMobileFeedbackList() != null && mobileFeedbackList.getMobileFeedbackList().size() > 0) {
                            FeedbackActivity.this.mobileFeedbackList.clear();
                            FeedbackActivity.this.mobileFeedbackList.addAll(mobileFeedbackList.getMobileFeedbackList());
                            hideOrShowFeedbackAvailable();
                            feedbackAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        showMsg(null, error);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    private void hideOrShowFeedbackAvailable() {

        if (mobileFeedbackList.size() > 0) tvNoFeedbackAvailable.setVisibility(View.GONE);
        else tvNoFeedbackAvailable.setVisibility(View.VISIBLE);

    }


    private boolean doesCurrentProfileExist() {
        // A profile counts only if its customer id is positive, so an id of 0 is treated as no
        // profile. The profile is looked up twice, once for the null check and once for the id.
        return (AppState.getCurrentProfile(this, false) != null && AppState.getCurrentProfile(this, false).getCustId() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home/up item is handled here. The keyboard is hidden before going back; every
        // other item goes to the superclass.
        switch (id) {
            case android.R.id.home:
                hideKeyboard();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Buttons stack in actionBtnWrap, each 50dp tall with 10dp side and bottom margins. The first
     * button also gets a 10dp top margin; later ones get 0, so the 10dp bottom margin of the
     * button above spaces them.
     */
    private TrButton addActionButton(String label, final View.OnClickListener listener) {
        TrButton button = new TrButton(this);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2pixel(this, 50));

        int margin = (int) DisplayUtils.dp2pixel(this, 10);
        params.setMargins(margin, actionBtnWrap.getChildCount() > 0 ? 0 : margin, margin, margin);
        button.setLayoutParams(params);
        Typeface typeface = RobotoTypefaceManager
                .obtainTypeface(this, 6);
        button.setTrText(label);
        // The typeface is set after the text appearance, so it overrides any font the style sets.
        button.setTextAppearance(getApplicationContext(), R.style.ButtonStyle_ActionButton_Text);
        button.setTypeface(typeface);
        button.setBackgroundResource(R.drawable.selector_button_background_company);

        actionBtnWrap.addView(button);

        return button;
    }


    /**
     * Built when the activity is constructed, but it only reads views when clicked, by which time
     * init has run.
     */
    private View.OnClickListener submitFeedbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String feedbackText = etFeedback.getText().toString().trim();


            // debug mode switches, in a debuggable build only
            boolean debugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            // The trimmed text must match the command exactly. Each debug branch returns early, so
            // the command text is never saved as feedback and needs no profile.
            if (debugBuild && ("jlimodebug 1").equals(feedbackText)) {
                DeviceUtils.setDebugMode(FeedbackActivity.this, true);
                MessageDialog messageDialog = new MessageDialog(FeedbackActivity.this);
                messageDialog.show("DEBUG MODE", "DEBUG MODE ON, PLEASE RESTART YOUR APPLICATION");
                return;
            }
            if (debugBuild && ("jlimodebug 0").equals(feedbackText)) {
                DeviceUtils.setDebugMode(FeedbackActivity.this, false);
                MessageDialog messageDialog = new MessageDialog(FeedbackActivity.this);
                messageDialog.show("DEBUG MODE", "DEBUG MODE OFF, PLEASE RESTART YOUR APPLICATION");
                return;
            }

            //profile
            if (debugBuild && ("jlimodebugprofile 1").equals(feedbackText)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with no parent because the AlertDialog supplies the container for
                // setView.
                final View dialogLayout = inflater.inflate(R.layout.dialog_profile_debug, null);

                builder.setView(dialogLayout)
                        .setTitle("Profile")
                        .setMessage("fill out profile")
                        .setPositiveButton("OK", (dialog, which) -> {
                            // Get the data out of the diaLog
                            DebugUtils.setDebugProfile(
                                    ((EditText) dialogLayout.findViewById(R.id.cust_id)).getText().toString(),
                                    ((EditText) dialogLayout.findViewById(R.id.email)).getText().toString(),
                                    ((EditText) dialogLayout.findViewById(R.id.comp_id)).getText().toString(),
                                    ((EditText) dialogLayout.findViewById(R.id.phone_number)).getText().toString());

                        })
                        .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());


                AlertDialog dialog = builder.create();
                dialog.show();

                return;
            }

            if (debugBuild && ("jlimodebugprofile 0").equals(feedbackText)) {
                // Turns debug profile mode off with no dialog or message.
                DebugProfile.setDebugProfileMode(false);
                return;
            }


            if (doesCurrentProfileExist()) {
                // The text was trimmed, so input made only of spaces counts as empty and gets the
                // error message.
                if (!feedbackText.isEmpty()) {

                    try {
                        FeedbackUtils.saveMobileFeedback(
                                getApplicationContext(),
                                AppState.getCurrentProfile(getApplicationContext(), false).getCustId(),
                                feedbackText,
                                (String) (spinnerFeedbackType.getSelectedItem()),
                                new FeedbackUtils.MobileFeedbackCallback() {
                                    @Override
                                    public void onSuccess(Ws_MobileFeedback feedback) {
                                        hideKeyboard();
                                        showMsg("Feedback", "Thank you for your Feedback");
                                        // The input is cleared and the list fetched again, so the
                                        // new entry can appear.
                                        etFeedback.getText().clear();
                                        makeFeedbackCall();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        hideKeyboard();
                                        showMsg(null, error);
                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMsg(null, "Feedback cannot be empty");

                }
            } else {
                // Without a valid profile, the profile dialog opens instead of saving. Once a
                // profile is created, only the list is fetched; the typed feedback stays in the
                // field until Submit is pressed again.
                new CreateProfileDlg(FeedbackActivity.this).show(new CreateProfileDlg.Callback() {
                    @Override
                    public void onOk(Ws_Profile newProfile) {
                        if (newProfile != null) {
                            AppState.setCurrentProfile(FeedbackActivity.this, newProfile);
                            makeFeedbackCall();
                        }
                    }

                    @Override
                    public void onError(String msg, Ws_Base.ErrorType type) {
                        showMsg(null, msg);
                    }

                    @Override
                    public PermissionActivity getPermissionActivity() {
                        // The dialog gets this activity, so any permission requests it makes go
                        // through PermissionActivity's callback handling.
                        return FeedbackActivity.this;
                    }
                });
            }

        }
    };


    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in this window would serve; etFeedback's token is used because it is the field
        // that holds the keyboard.
        inputManager.hideSoftInputFromWindow(etFeedback.getWindowToken(), 0);
    }


    private void showMsg(String title, String msg) {
        // A null or blank message shows no dialog at all, which silently drops empty error
        // strings. A missing title becomes "Error", so showMsg(null, "x") shows a dialog titled
        // "Error".
        if (msg == null || msg.trim().isEmpty())
            return;
        if (title == null || title.isEmpty())
            title = "Error";
        MessageDialog messageDialog = new MessageDialog(FeedbackActivity.this);
        messageDialog.show(title, msg);
    }

}
