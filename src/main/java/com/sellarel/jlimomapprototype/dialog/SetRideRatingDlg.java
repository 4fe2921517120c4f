/*
 * Builds and runs a dialog where the rider rates a finished ride with stars, may leave a comment
 * and may add a tip as a percent of the fare. The constructor inflates the layout and wires every
 * listener once, and show() then stores the reservation and callback before displaying. When the
 * dialog appears, the show listener decides from the reservation, the init parameters and the
 * current profile whether the tip question is offered. It also preselects the profile's default
 * percent and seeds the fare that tips are computed from. Star, percent and amount values live in
 * fields, and the OK handler sends them to the callback.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.text.DecimalFormat;
import java.text.ParsePosition;

public class SetRideRatingDlg {
    public static final String TAG = "com.sellarel.jlimomapprototype.dialog.SetRideRatingDlg";

    /**
     * Used only for the countdown in the title: after 40 typed characters the title reads "Rate
     * Ride (110)".
     */
    private static final int MAX_COMMENT_LENGTH = 150;
    private final Context context;

    /**
     * The Yes/No pair answers the tip question, and only "Yes" lets the OK handler report tip
     * values.
     */
    private RadioGroup radioGroupYesNo;
    private RadioButton radioYes;
    private RadioButton radioNo;
    private RadioGroup gratuityRadioGroup;
    /**
     * Preset gratuity choices: radio1 to radio3 map to the 10, 15 and 20 percent constants, and
     * radioOther reveals the seek bar for any other percent.
     */
    private RadioButton radio1, radio2, radio3, radioOther;

    public interface Callback {
        /**
         * The rating is whole stars. gratuityAmount is rounded to cents. gratuityPercent is a
         * fraction, so 15% arrives as 0.15. Both tip values are 0 unless "Yes" answers the tip
         * question.
         */
        void onOk(int newRating, String comment, Double gratuityAmount, double gratuityPercent);
    }

    private TrEditText commentET;
    private TrButton okButton;
    private Dialog dialog;
    private Callback callback;
    private TrRobotoTextView title;
    private ImageView ivComment;
    private LinearLayout feedbackLayout;
    private LinearLayout layoutTipQuestion;
    private LinearLayout layoutTipValue;
    private SeekBar seekBarPercentage;
    private RatingBar ratingBar;
    private TrRobotoTextView tvPercentage;
    private TrRobotoTextView tvPercentageValue;
    private TrRobotoTextView tvTipsTotalValue;

    /**
     * Whole stars taken from the rating bar, starting at 0 until the rider touches it.
     */
    private int ratingValue = 0;
    /**
     * Tip as a fraction of the fare, so 15% is held as 0.15.
     */
    private double tipPercentValue = 0;
    /**
     * Tip in currency, cent-rounded from initFareAmount times tipPercentValue.
     */
    private double tipAmountValue = 0;
    /**
     * Fare the tip is computed from: the base fare, plus the misc amount when that is nonzero.
     * While it is 0, recalculateFareTotals updates only the percent label.
     */
    private double initFareAmount = 0;

    /**
     * Preset percents matched by setTipValueAndRadioButton; any other value selects "Other".
     */
    private final int GRATUITY_PERCENT_10 = 10;
    private final int GRATUITY_PERCENT_15 = 15;
    private final int GRATUITY_PERCENT_20 = 20;

    private Reservation reservation;

    public SetRideRatingDlg(Context context) {
        this.context = context;

        init();
    }

    protected Context getContext() {
        return context;
    }

    /**
     * All views are looked up and all listeners attached here, once per instance, so later show()
     * calls reuse the same view tree and listener state.
     */
    private void init() {
        RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_set_ride_rating, null);

        okButton = dialogView.findViewById(R.id.srr_dlg_ok_btn);
        title = dialogView.findViewById(R.id.srr_dlg_title);
        commentET = dialogView.findViewById(R.id.srr_et);
        ivComment = dialogView.findViewById(R.id.srr_dlg_iv_comment);
        feedbackLayout = dialogView.findViewById(R.id.srr_dlg_feedback_layout);
        layoutTipQuestion = dialogView.findViewById(R.id.srr_dlg_tips_layout);
        layoutTipValue = dialogView.findViewById(R.id.srr_dlg_tips_layout_2);
        // Both tip sections start hidden; only the show listener or the Yes/No listener reveals
        // them.
        layoutTipQuestion.setVisibility(View.GONE);
        layoutTipValue.setVisibility(View.GONE);
        radioGroupYesNo = dialogView.findViewById(R.id.srr_dlg_radiogroup);
        radioYes = dialogView.findViewById(R.id.srr_dlg_radioyes);
        radioNo = dialogView.findViewById(R.id.srr_dlg_radiono);
        // "No" is the default answer, so a rider who never sees the tip question reports no tip.
        radioNo.setChecked(true);

        radioGroupYesNo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The Yes/No choice changes the tip layouts only when isConnectedToAleph is false;
                // otherwise their visibility is left as is. "Yes" shows the question and the value
                // section, while "No" keeps the question and hides the values.
                if (!AppState.getInitParameters(getContext()).isConnectedToAleph()) {
                    if (checkedId == R.id.srr_dlg_radioyes) {
                        layoutTipQuestion.setVisibility(View.VISIBLE);
                        layoutTipValue.setVisibility(View.VISIBLE);
                    } else if (checkedId == R.id.srr_dlg_radiono) {
                        layoutTipQuestion.setVisibility(View.VISIBLE);
                        layoutTipValue.setVisibility(View.GONE);
                    }
                }
            }
        });

        gratuityRadioGroup = dialogView.findViewById(R.id.srr_gratuity_radio_group);
        radio1 = dialogView.findViewById(R.id.srr_gratuity_radio_1);
        radio2 = dialogView.findViewById(R.id.srr_gratuity_radio_2);
        radio3 = dialogView.findViewById(R.id.srr_gratuity_radio_3);
        radioOther = dialogView.findViewById(R.id.srr_gratuity_radio_other);

        gratuityRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // A preset button applies its fixed percent. "Other" only reveals the seek bar and
                // keeps the current percent until the bar is moved.
                if (checkedId == R.id.srr_gratuity_radio_1) {
                    setTipValueAndRadioButton(GRATUITY_PERCENT_10);
                } else if(checkedId == R.id.srr_gratuity_radio_2) {
                    setTipValueAndRadioButton(GRATUITY_PERCENT_15);
                } else if(checkedId == R.id.srr_gratuity_radio_3) {
                    setTipValueAndRadioButton(GRATUITY_PERCENT_20);
                } else if(checkedId == R.id.srr_gratuity_radio_other) {
                    seekBarPercentage.setVisibility(View.VISIBLE);
                }
            }
        });

        seekBarPercentage = dialogView.findViewById(R.id.srr_dlg_tip_seekbar);
        ratingBar = dialogView.findViewById(R.id.srr_ratingbar);

        // Layer 2 of a RatingBar's progress drawable is the filled-star layer, so only selected
        // stars are tinted; the null check skips tinting when no layered drawable is present.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        if (stars != null) {
            stars.getDrawable(2).setColorFilter(Color.parseColor("#ff00ee00"), PorterDuff.Mode.SRC_ATOP);
        }

        tvPercentage = dialogView.findViewById(R.id.srr_dlg_tv_tips_percentage_amount);
        tvPercentageValue = dialogView.findViewById(R.id.srr_dlg_tv_tips_percentage_value);
        tvTipsTotalValue = dialogView.findViewById(R.id.srr_dlg_tv_tips_total_value);

        seekBarPercentage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change to the bar, whether from the user or from setProgress, recomputes
                // the percent, tip and total.
                recalculateFareTotals(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Rounded to the nearest whole star, so a 3.5 rating becomes 4.
                ratingValue = Math.round(rating);
            }
        });
        commentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The remaining-character count goes in the title only while the comment field is
                // visible.
                if (commentET.getVisibility() == View.VISIBLE) {
                    title.setFormatTrText("Rate Ride (%s)", String.valueOf(MAX_COMMENT_LENGTH - s.toString().length()));
                } else {
                    title.setTrText("Rate Ride");
                }

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // The tip values count only when "Yes" is checked; otherwise 0 is sent for
                    // both, whatever the seek bar shows.
                    callback.onOk(ratingValue, commentET.getText().toString(), radioYes.isChecked() ? tipAmountValue : 0, radioYes.isChecked() ? tipPercentValue : 0);
                }
                // The keyboard is hidden before dismissing, while the comment field is still
                // attached and has a window token.
                hideKeyboard();
                dialog.dismiss();
            }
        });

        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Nothing is set up without a reservation, so the tip sections keep the visibility
                // they had.
                if (null != reservation) {
                    // Each showing starts at "No", so a "Yes" left by an earlier ride sends no tip
                    // and checking "Yes" below fires the listener again.
                    radioGroupYesNo.check(R.id.srr_dlg_radiono);
                    // The tip question is offered only for credit card or Google Pay rides, when
                    // isConnectedToAleph is false and the init parameters enable the mobile tip
                    // question.
                    if ((reservation.isFOPCreditCard() || reservation.isFOPGooglePay()) &&
                            !AppState.getInitParameters(getContext()).isConnectedToAleph() &&
                            AppState.getInitParameters(getContext()).isMobileShowTipQuestion()) {
                        ///Tip question/layout
                        layoutTipQuestion.setVisibility(View.VISIBLE);
                        Ws_Profile prof = AppState.getCurrentProfile(getContext(), false);
                        if(null != prof) {
                            // A profile default of 0 leaves the gratuity controls as they are.
                            // This first call runs before initFareAmount is set for this ride, so
                            // it computes amounts from whatever fare the field holds.
                            if(0 != prof.getDefaultGratuityPct()) {
                                // The profile stores the default gratuity as a fraction: 0.15
                                // becomes 15.
                                int percent = (int) Math.round(prof.getDefaultGratuityPct() * 100.0);
                                setTipValueAndRadioButton(percent);
                            }
                            // A zero base fare hides all tip UI and leaves the answer at "No", so
                            // no tip is reported.
                            if (0 == reservation.getFare().getBaseFare()) {
                                layoutTipQuestion.setVisibility(View.GONE);
                                layoutTipValue.setVisibility(View.GONE);
                            } else {
                                // Example: a base fare of 70 and a misc amount of 10 give
                                // initFareAmount 80. The preset is then applied again so the tip
                                // and total use this fare.
                                if (0 != reservation.getFare().getMiscAmount()) {
                                    initFareAmount = reservation.getFare().getBaseFare() + reservation.getFare().getMiscAmount();
                                    tvTipsTotalValue.setTrText(String.valueOf(initFareAmount));
                                    int percent = (int) Math.round(prof.getDefaultGratuityPct() * 100.0);
                                    if (percent != 0) setTipValueAndRadioButton(percent);
                                } else {
                                    initFareAmount = reservation.getFare().getBaseFare();
                                    tvTipsTotalValue.setTrText(String.valueOf(initFareAmount));
                                    int percent = (int) Math.round(prof.getDefaultGratuityPct() * 100.0);
                                    if (percent != 0) setTipValueAndRadioButton(percent);
                                }
                                // Checking "Yes" fires the Yes/No listener. The isConnectedToAleph
                                // test above has already passed, so that listener reveals the tip
                                // value section.
                                radioGroupYesNo.check(R.id.srr_dlg_radioyes);
                            }
                        }

                    } else {
                        layoutTipQuestion.setVisibility(View.GONE);
                        layoutTipValue.setVisibility(View.GONE);
                    }

                }
            }
        });

        // Starts with the plain title and zero stars. The comment watcher adds the character count
        // once text is typed.
        title.setTrText("Rate Ride");
        ratingBar.setRating(ratingValue);
        setImageViewIcons();

    }

    /**
     * Checking a radio fires the gratuity group listener, which calls this method again with the
     * same preset. In that nested call the button is already checked, so no further callback
     * follows.
     */
    private void setTipValueAndRadioButton(int percent) {
        if (percent == GRATUITY_PERCENT_10){
            radio1.setChecked(true);
            seekBarPercentage.setVisibility(View.GONE);
        } else if (percent == GRATUITY_PERCENT_15){
            radio2.setChecked(true);
            seekBarPercentage.setVisibility(View.GONE);
        } else if (percent == GRATUITY_PERCENT_20){
            radio3.setChecked(true);
            seekBarPercentage.setVisibility(View.GONE);
        } else {
            radioOther.setChecked(true);
            seekBarPercentage.setVisibility(View.VISIBLE);
        }
        // setProgress notifies the seek listener only when the value changes, so the explicit
        // recalculation below also covers a bar that already sits at this percent.
        seekBarPercentage.setProgress(percent);
        recalculateFareTotals(percent);
    }

    /**
     * Example: progress 15 with initFareAmount 80 gives tipPercentValue 0.15, a tip of "12.00" and
     * a total of "92.00".
     */
    private void recalculateFareTotals(int progress) {
        tvPercentage.setTrText(String.valueOf(progress));
        // The percent label is always updated, even when no fare is known.
        tipPercentValue = (double) progress / 100;

        if (0 != initFareAmount) {
            DecimalFormat df = new DecimalFormat("0.00");
            String tipAmountString = df.format(initFareAmount * tipPercentValue);
            // The amount is parsed back from the formatted text with the same format, so the
            // reported tip equals the shown, cent-rounded figure in any locale.
            tipAmountValue = df.parse(tipAmountString, new ParsePosition(0)).doubleValue();
            tvPercentageValue.setTrText(tipAmountString);
            String fareTotalCalcString = df.format(initFareAmount + tipAmountValue);
            tvTipsTotalValue.setTrText(fareTotalCalcString);
        }
    }

    /**
     * Loads the comment icon from assets at 35dp square, and falls back to the recolored drawable
     * resource when loading returns null.
     */
    private void setImageViewIcons() {
        Bitmap commentIc = IconUtils.loadIcon(getContext(), "comment_icon.png", (int) DisplayUtils.dp2pixel(getContext(), 35), (int) DisplayUtils.dp2pixel(getContext(), 35), IconUtils.ScaleMode.EXACTLY);
        if (commentIc != null) {
            ivComment.setImageBitmap(commentIc);
        } else {
            ivComment.setImageDrawable(IconUtils.recolorIcon(getContext(), R.drawable.comment_icon));
        }
    }

    /**
     * The reservation and callback are stored before dialog.show() because the show listener reads
     * the reservation. A null callback becomes a SimpleCallback.
     */
    public void show(Reservation reservation, boolean allowBackBtn, boolean isHideFeedbackField, Callback callback) {
        if (dialog != null) {
            this.callback = callback == null ? new SimpleCallback() : callback;
            this.reservation = reservation;
            // With allowBackBtn only outside touches are ignored and Back still cancels. Without
            // it the dialog cannot be cancelled at all, so OK is the only way out.
            if (allowBackBtn) {
                dialog.setCanceledOnTouchOutside(false);
            } else
                dialog.setCancelable(false);

            // Nothing here makes the feedback layout visible again, so once hidden it stays hidden
            // for this instance.
            if (isHideFeedbackField)
                feedbackLayout.setVisibility(View.GONE);

            dialog.show();

            Point displaySize = new Point();
            DisplayUtils.getDisplaySize(dialog.getWindow().getWindowManager().getDefaultDisplay(), displaySize);
            // Stretches the window to the full display width, while its height follows the
            // content.
            dialog.getWindow().setLayout(displaySize.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * Default used when show() gets no callback: it only dismisses, and the OK handler dismisses
     * again afterwards.
     */
    public class SimpleCallback implements Callback {
        @Override
        public void onOk(int newRating, String comment, Double gratuityAmount, double gratuityPercent) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(commentET.getWindowToken(), 0);
    }

}
