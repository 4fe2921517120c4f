/*
 * A four-box numeric entry for an activation code, built in init. Each typed character moves focus
 * to the next box through textWatcher and nextFocus. Once the last box is filled and all four hold
 * a character, input is locked, processCode shows progress and, after a delay, passes the code to
 * the listener's onActivate. The host answers a rejected code with activationFailed, which unlocks
 * input and restarts entry with failure styling. viewMode picks which resend button is used, and
 * isShowInternalProgressBar decides whether show and hide swap in the internal progress view or
 * only notify the listener.
 */
package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.reservation.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ActivationCodeView extends RelativeLayout implements IActivationCodeView {

    private static final int FIELD_COUNT = 4;

    public enum ViewMode {
        DIALOG,
        VIEW
    }

    private LinearLayout firstActivationFieldWrapper;
    private TrRepeatedActionButton requestCodeBtnDialog;
    private TrRepeatedActionButton requestCodeBtn;
    private ViewMode viewMode = ViewMode.VIEW;
    private List<EditText> listOfEditTexts = new ArrayList<>();
    private RelativeLayout progressBarWrapper;
    private TrTextView tipTextView;
    private TrRobotoTextView labelTv;
    private CompositeDisposable disposable = new CompositeDisposable();
    private boolean isShowInternalProgressBar = true;
    private final Handler handler = new Handler();

    private  ActivationCodeViewListener callback;

    public void setCallback (ActivationCodeViewListener callback) {
    this.callback = callback;
    }

    /**
     * Lazily installs a do-nothing listener, so every getCallback() call can be used without a
     * null check; setCallback replaces it at any time.
     */
    private ActivationCodeViewListener getCallback () {
        if (callback==null)
            // Default listener does nothing; show() and hide() already handle the internal progress display
            callback = new ActivationCodeViewListener() {
                @Override
                public void showProgressBar() {

                }

                @Override
                public void hideProgressBar() {

                }

                @Override
                public void onActivate(String code) {

                }

                @Override
                public void onResendCode() {

                }
            };
        return callback;
    }



    /**
     * Gaining focus empties the box and resets its style, so a box is always re-entered from
     * blank. The setText("") reports count 0 to textWatcher, so it does not advance focus.
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                EditText et = (EditText) v;
                et.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.activation_code_tv_shape));
                et.setText("");
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A four-character string arriving in one field, such as a paste of "1234", is spread
            // one character per field: field 0 gets "1", field 3 gets "4".
            if(s.length() == FIELD_COUNT) {
                for(int i = 0; i < s.length(); i++) {
                    EditText et = listOfEditTexts.get(i);
                    et.setText(s.subSequence(i, i+1));
                }
            }
            // Deletions report count 0 and leave focus where it is; only inserted text advances to
            // the next box.
            if (count >= 1) {
                nextFocus();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Tapping any box restarts the whole entry from box 0, so a code cannot be edited in the
     * middle.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof EditText) {
                clearAllFields(false);
            }
        }
    };

    public ActivationCodeView(Context context) {
        super(context);
        init();
    }

    public ActivationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActivationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setDescription(String description) {
        if (description != null && !description.isEmpty()) {
            labelTv.setTrText(description);
        }else {
            labelTv.setTrText("Enter Activation Code");
        }
    }

    @Override
    public void refresh() {
        hide();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children to this view.
        RelativeLayout layout = (RelativeLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.activation_code_fragment, this);
        firstActivationFieldWrapper = layout.findViewById(R.id.first_activation_tv_wrapper);
        labelTv = layout.findViewById(R.id.activation_view_label_tv);
        labelTv.setTrText("Enter Activation Code");
        requestCodeBtnDialog = layout.findViewById(R.id.request_new_code_btn_dialog);
        requestCodeBtnDialog.setTrText("Request new activation code");
        requestCodeBtnDialog.setOnClickListener(resendCodeOnClickListener);
        requestCodeBtn = layout.findViewById(R.id.request_new_code_btn);
        requestCodeBtn.setTrText("Request new activation code");
        requestCodeBtn.setOnClickListener(resendCodeOnClickListener);
        tipTextView = layout.findViewById(R.id.activation_code_tip);
        tipTextView.setTrText(" * Please check your text messages and enter the activation code. You can always request a new activation code if current is invalid or you don't have any.");
        progressBarWrapper = layout.findViewById(R.id.progress_bar);
        progressBarWrapper.setVisibility(GONE);

        // Boxes are square and sized from screen width: on a 1080 px wide display, 1080 * 0.8 / 6
        // = 144 px per side.
        final float fieldSize = DisplayUtils.getDisplaySize(getContext()).x * 0.8f/6;
        // The cast applies to fieldSize before the multiply: (int) 144 * 0.1 = 14.4, stored as 14
        // px on each side after the later int casts.
        final float fieldMarginSize = (int) fieldSize * 0.1f;

        // One params object is shared by all four boxes, so they always get the same size and
        // margins.
        final LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams((int)fieldSize, (int)fieldSize);
        fieldParams.rightMargin = (int) fieldMarginSize;
        fieldParams.leftMargin = (int) fieldMarginSize;
        fieldParams.gravity = Gravity.CENTER;

        // A 3dp by 1dp separator, centred vertically between boxes.
        final LinearLayout.LayoutParams dashParams = new LinearLayout.LayoutParams((int)DisplayUtils.dp2pixel(getContext(), 3), (int)DisplayUtils.dp2pixel(getContext(), 1));
        dashParams.gravity = Gravity.CENTER_VERTICAL;


        for (int i = 0; i < FIELD_COUNT; i++) {
            EditText textView = new EditText(getContext());
            textView.setText("");
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.activation_code_tv_shape));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.company_primary));
            textView.setLayoutParams(fieldParams);
            textView.addTextChangedListener(textWatcher);
            textView.setOnFocusChangeListener(focusChangeListener);
            textView.requestFocus();
            textView.setOnClickListener(onClickListener);
            textView.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The tag holds the box index; nextFocus reads it to find the following box.
            textView.setTag(i);
            // A separator goes before every box except the first, giving box, dash, box, dash, and
            // so on: four boxes and three dashes.
            if (i > 0) {
                View view = new View(getContext());
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.company_primary));
                view.setLayoutParams(dashParams);
                firstActivationFieldWrapper.addView(view);
            }
            firstActivationFieldWrapper.addView(textView);
            listOfEditTexts.add(textView);
        }

        listOfEditTexts.get(0).requestFocus();
    }

    /**
     * Acts only on the focused box. It marks that box as filled and then either moves focus on,
     * submits, or resets. Example: with boxes "1", "", "3", "4" and the last one focused, getCode
     * gives "134", length 3 is not 4, so all boxes are cleared.
     */
    private void nextFocus() {
        for (EditText editText : listOfEditTexts) {
            if (editText.hasFocus()) {
                int nextFocus = (int) editText.getTag() + 1;
                editText.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.activation_code_tv_shape_active));
                if (nextFocus >= listOfEditTexts.size()) {
                    // Submission needs a character in every box, not just in the last one.
                    if (getCode(listOfEditTexts).length() == listOfEditTexts.size()) {
                        setBlockUIforWebRequest(true);
                        // With no scheduler set, the callable runs on the subscribing thread when
                        // subscribe() is called. Here that is the thread running the text
                        // callback.
                        Observable.fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return processCode(getCode(listOfEditTexts));
                            }
                        }).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe();
                        break;
                    } else {
                        clearAllFields(false);
                        break;
                    }

                } else {
                    listOfEditTexts.get(nextFocus).requestFocus();
                }
                break;
            }
        }
    }

    /**
     * Disables the boxes and both resend buttons, whichever one is visible. Within this view, only
     * activationFailed re-enables them.
     */
    private void setBlockUIforWebRequest(boolean block) {
        for (EditText editText : listOfEditTexts) {
            editText.setEnabled(!block);
        }
        requestCodeBtn.setEnabled(!block);
        requestCodeBtnDialog.setEnabled(!block);
    }

    /**
     * The listener is always told first; the early return makes the internal widget changes
     * optional.
     */
    private void hide() {
        getCallback().hideProgressBar();
        if (!isShowInternalProgressBar) return;
        if (viewMode == ViewMode.DIALOG) {
            requestCodeBtnDialog.setVisibility(VISIBLE);
        } else {
            requestCodeBtn.setVisibility(VISIBLE);
        }
        firstActivationFieldWrapper.setVisibility(VISIBLE);
        progressBarWrapper.setVisibility(GONE);
    }

    private void show() {
        getCallback().showProgressBar();
        if (!isShowInternalProgressBar) return;
        if (viewMode == ViewMode.DIALOG) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // while progress shows.
            requestCodeBtnDialog.setVisibility(INVISIBLE);
        } else {
            requestCodeBtn.setVisibility(INVISIBLE);
        }
        firstActivationFieldWrapper.setVisibility(View.GONE);
        progressBarWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * The no-argument Handler belongs to the thread that built the view. onActivate therefore runs
     * there about 1300 ms after the progress view appears. The returned true is only the value
     * emitted by the Observable.
     */
    private boolean processCode(final String code) {
       show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCallback().onActivate(code);
                }
        }, 1300);
        return true;
    }

    /**
     * Order: restore the fields, unlock input, clear with failure styling (which calls hide
     * again), then show the error toast.
     */
    @Override
    public void activationFailed() {
        hide();
        setBlockUIforWebRequest(false);
        clearAllFields(true);
        ToastUtils.showError(getContext(), "Invalid Activation Code", Toast.LENGTH_SHORT);
    }

    /**
     * Empty boxes add nothing, so the result is shorter than FIELD_COUNT when any box is blank.
     */
    private String getCode(List<EditText> listOfEditTexts) {
        String code = "";
        for (EditText editText : listOfEditTexts) {
            code += editText.getText();
        }
        return code;
    }

    /**
     * isFail selects the failure style instead of the normal one. Every path ends with progress
     * hidden, focus on box 0 and a keyboard request.
     */
    private void clearAllFields(boolean isFail) {
        for (EditText editText : listOfEditTexts) {
            if (isFail) {
                editText.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.activation_code_tv_shape_fail));
            } else {
                editText.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.activation_code_tv_shape));
            }
            editText.setText("");
        }
        hide();
        listOfEditTexts.get(0).requestFocus();
        showKeyBoard();
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init attaches it to both buttons.
     */
    private View.OnClickListener resendCodeOnClickListener = view -> {
        getCallback().onResendCode();
        clearAllFields(false);
    };

    @Override
    public void setVisibility(int visibility) {
        // Becoming visible always starts from empty boxes with the keyboard requested; other
        // visibility values pass straight through.
        if (visibility == VISIBLE) {
            showKeyBoard();
            clearAllFields(false);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void setViewMode(ViewMode viewMode) {
        // DIALOG mode shows the dialog resend button and hides the label and tip text. VIEW mode
        // does the reverse.
        if (viewMode == ViewMode.DIALOG) {
            requestCodeBtn.setVisibility(GONE);
            requestCodeBtnDialog.setVisibility(VISIBLE);
            labelTv.setVisibility(GONE);
            tipTextView.setVisibility(GONE);
        } else {
            requestCodeBtn.setVisibility(VISIBLE);
            requestCodeBtnDialog.setVisibility(GONE);
            labelTv.setVisibility(VISIBLE);
            tipTextView.setVisibility(VISIBLE);

        }
        // Stored after the widgets change; show and hide read it to choose which resend button to
        // toggle.
        this.viewMode = viewMode;
    }

    @Override
    public void resume() {
        showKeyBoard();
    }

    @Override
    public void activationCodeHasBeenSend() {
        // Both buttons are updated regardless of the current view mode.
        requestCodeBtn.setLastClickedTime();
        requestCodeBtnDialog.setLastClickedTime();
    }

    @Override
    public void setActivationCodeDescriptionTrText(String trText) {
        // A null value keeps the tip text that is already set.
        if (trText != null) {
            tipTextView.setTrText(trText);
        }
    }

    private void showKeyBoard() {
        // Posted rather than run at once, so it runs after the focus and visibility work already
        // queued. It always targets box 0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(listOfEditTexts.get(0), 0);
                }
            }
        });
    }

    /**
     * When false, show and hide only notify the listener and leave the fields, buttons and
     * progress view unchanged.
     */
    public void setShowInternalProgressBar(boolean showInternalProgressBar) {
        isShowInternalProgressBar = showInternalProgressBar;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposable.dispose();
    }
}
