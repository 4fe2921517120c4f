/*
 * Builds one address row of an address bar: a 90dp prefix label, an edit field and a read-only
 * display text that share the area to its right, and a tappable icon strip on the right.
 * setNotEditable and setEditable switch between display mode and autocomplete editing mode. In
 * editing mode, debounced text changes, focus loss and icon taps go to an LSAddressItemTextChange
 * listener. setAddress fills the label and whichever text views are visible from a Ws_Address. The
 * row is shown or hidden by animating its height between 0 and 50dp, and the animationRunning flag
 * set meanwhile blocks text events.
 */
package com.sellarel.jlimomapprototype.view.addressbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.jakewharton.rxbinding3.widget.RxTextView;
import com.jakewharton.rxbinding3.widget.TextViewAfterTextChangeEvent;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.translator.TranslationManager;
import com.sellarel.jlimomapprototype.translator.TranslatorFactory;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.Ws_Address;
import com.sellarel.ws.obj.airport.Ws_AirportInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * Acts as focus listener for its own edit text and as click listener for the icon and its wrapper.
 */
public class AddressItemView extends RelativeLayout implements View.OnFocusChangeListener, View.OnClickListener {

    private static final String TAG = AddressItemView.class.getName();

    /**
     * Each constant carries the asset file name passed to IconUtils.loadIcon; NO_ICON's empty name
     * is never loaded, because setRightIcon runs the hide animation for it instead.
     */
    enum RightIconType {
        DELETE_ICON("delete_black.png"),
        AIRPORT_ICON("airport_search.png"),
        NO_ICON("");

        public final String iconName;

        RightIconType(final String iconName) {
            this.iconName = iconName;
        }

    }

    /**
     * The prefix is written into the label by init and setAddress, except that a pickup row with
     * no address shows an empty label.
     */
    public enum AddressItemType {
        PICK_UP_ADDRESS_ITEM("From: "),
        DROP_OFF_ADDRESS_ITEM("To: "),
        STOP_ADDRESS_ITEM("Stop: ");

        public final String prefix;

        AddressItemType(String prefix) {
            this.prefix = prefix;
        }
    }

    /**
     * Every method receives the row itself, so one listener can serve several rows and tell them
     * apart.
     */
    interface LSAddressItemTextChange {
        void onTextInAddressBarChange(AddressItemView item, String latestSearchString);

        void onRightIconButtonPressed(AddressItemView item, boolean isInRemoveButtonMode);

        void onStartEditingAddressBar(AddressItemView item);

        void onTextStopEditingInAddressBar(AddressItemView item);
    }

    /**
     * Milliseconds, shared by the show and hide height animations.
     */
    public static final int ANIMATION_ITEM_DURATION = 250;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * view; used to delay listener calls.
     */
    private final Handler handler = new Handler();

    private TrEditText addressEditText;
    private TrTextView addressTextViewForDisplaying;
    private TrTextView prefixTextView;
    private ImageView iconView;
    private RelativeLayout iconWrapper;
    private Animation animationToShowRightIcon;
    private Animation animationToHideRightIcon;
    /**
     * The icon the row logically shows; setRightIcon compares against it to skip repeats, and
     * onClick uses it to tell the listener whether the tap was on the delete icon.
     */
    private RightIconType presentIconType = RightIconType.NO_ICON;

    private AddressItemType type;
    private String hint;
    private LSAddressItemTextChange textEditingCallback;
    /**
     * Last address accepted by setAddress, including null; left unchanged when setAddress returns
     * early.
     */
    private Ws_Address address;

    /**
     * No-op listener returned by getTextEditingCallback while none is set, so call sites never
     * check for null.
     */
    private LSAddressItemTextChange DEFAULT_CALLBACK = new LSAddressItemTextChange() {
        @Override
        public void onTextInAddressBarChange(AddressItemView item, String latestSearchString) {

        }

        @Override
        public void onRightIconButtonPressed(AddressItemView item, boolean isInRemoveButtonMode) {
        }

        public void onStartEditingAddressBar(AddressItemView item) {

        }

        public void onTextStopEditingInAddressBar(AddressItemView item) {

        }
    };

    /**
     * Holds the debounced text subscription until onDetachedFromWindow clears it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    /**
     * True between setEditable and setNotEditable; gates text events and the delayed start-editing
     * notification.
     */
    private boolean isInAutocompleteEditableMode = false;
    private boolean animationRunning = false;

    /**
     * type and hint must be assigned before init, which reads them for the prefix and both hints.
     */
    public AddressItemView(Context context, AddressItemType type, String hint) {
        super(context);
        this.hint = hint;
        this.type = type;
        init();
    }

    /**
     * Used for inflation; type and hint stay null, so the prefix is empty and no hint is set.
     */
    public AddressItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressItemType getType(){
        return type;
    }

    public EditText getTextEditView(){
        return addressEditText;
    }

    public boolean isAnimationRunning() {
        return animationRunning;

    }

    /**
     * In editing mode every call, whether setting or clearing the flag, moves the cursor to the
     * end and 50 ms later sends onStartEditingAddressBar. So a listener can receive it several
     * times per animation: hideWithAnimation calls this at start and end, and showWithAnimation
     * calls it at start, at end and on each frame past half height.
     */
    public void setAnimationRunning(boolean animationRunning) {
        this.animationRunning = animationRunning;
        if (isInAutocompleteEditableMode) {

            addressEditText.setSelection(addressEditText.getText().length());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (addressEditText != null && addressEditText.getText().toString() != null) {
                        getTextEditingCallback().onStartEditingAddressBar(AddressItemView.this);
                    }
                }
            }, 50);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the label and display text in the layout while the height
     * changes. Showing does not bring the icon back; that is left to setRightIcon.
     */
    private void prepareViewForAnimation(boolean isShow) {
        prefixTextView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        addressTextViewForDisplaying.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        if (!isShow) {
            iconWrapper.setVisibility(GONE);
        }
    }

    /**
     * Falls back to DEFAULT_CALLBACK when no listener is set.
     */
    public LSAddressItemTextChange getTextEditingCallback() {
        return textEditingCallback == null ? DEFAULT_CALLBACK : textEditingCallback;
    }

    /**
     * The display text gets the same listener, so taps on it and on the row reach one handler; the
     * null check skips forwarding if the child has not been built yet.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (addressTextViewForDisplaying != null) {
            addressTextViewForDisplaying.setOnClickListener(l);
        }
        super.setOnClickListener(l);
    }

    public void setTextEditingCallback(LSAddressItemTextChange callback) {
        this.textEditingCallback = callback;
    }

    /**
     * Collapses at once with no animation; needs layout params to be set already, which init does.
     * Unlike hideWithAnimation, it leaves presentIconType unchanged.
     */
    public void hide() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = 0;
        setLayoutParams(params);
        setVisibility(GONE);
        iconWrapper.setVisibility(GONE);
    }

    /**
     * Returns early when already GONE, so repeated calls do not restart the collapse.
     */
    public void hideWithAnimation() {
        if (getVisibility() == GONE) {
            return;
        }


            Logger.print(TAG, "hideWithAnimation for item " + getType());

        // Reset so a later setRightIcon with a real icon is not skipped by its equality check and
        // shows again the icon that onAnimationStart hides here.
        presentIconType = RightIconType.NO_ICON;
        // Converted to pixels to match the 50dp height set in init.
        final float destination = DisplayUtils.dp2pixel(getContext(), 50);
        ValueAnimator va = ValueAnimator.ofFloat(destination, 0);
        va.setDuration(ANIMATION_ITEM_DURATION);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {

                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                float animatedValue = (float) animation.getAnimatedValue();
                layoutParams.height = (int) animatedValue;
                setLayoutParams(layoutParams);
                // The height is cast to int before dividing, so alpha tracks the drawn height:
                // with a 100 px target, a value of 60.4 gives height 60 and alpha 0.6.
                setAlpha((int) animatedValue / destination);
            }
        });

        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At the start, labels turn invisible and the icon strip is removed, so only the
                // shrinking background is seen.
                prepareViewForAnimation(false);
                setAnimationRunning(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a finished collapse makes the row GONE; a cancel just clears the flag and
                // leaves the row visible at whatever height it had reached.
                setVisibility(GONE);
                iconWrapper.setVisibility(GONE);
                setAnimationRunning(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setAnimationRunning(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        va.start();
    }

    /**
     * Returns only when already VISIBLE, so a row that is INVISIBLE still animates in.
     */
    public void showWithAnimation() {
        if (getVisibility() == VISIBLE) {
            return;
        }


            Logger.print(TAG, "showWithAnimation for item " + getType());

        final float destination = DisplayUtils.dp2pixel(getContext(), 50);
        ValueAnimator va = ValueAnimator.ofFloat(0, destination);
        va.setDuration(ANIMATION_ITEM_DURATION);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = (int) (float) animation.getAnimatedValue();
                setLayoutParams(layoutParams);
                // The flag is cleared as soon as the height passes half, before the animation
                // ends. With a 100 px target, every frame from height 51 px on calls
                // setAnimationRunning(false), so text events are no longer blocked.
                if (destination / 2 < (int) (float) animation.getAnimatedValue()) {
                    setAnimationRunning(false);
                }

            }
        });

        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start so the growth can be seen; alpha is reset to 1 because
                // hideWithAnimation leaves it near 0.
                setVisibility(View.VISIBLE);
                prepareViewForAnimation(true);
                setAnimationRunning(true);
                setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAnimationRunning(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setAnimationRunning(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        va.start();

    }

    /**
     * Adds children in the order label, edit text, display text, icon strip. The two text views
     * share one set of params with a 90dp left margin, so they sit right of the 90dp label in the
     * same area. The row ends in display mode.
     */
    private void init() {

        //NOT USE LAYOUT PARAMS - just for LinearLayout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DisplayUtils.dp2pixel(getContext(), 50));
        // 10dp side margins and 2dp top margin, no bottom margin.
        params.setMargins((int) DisplayUtils.dp2pixel(getContext(), 10),
                (int) DisplayUtils.dp2pixel(getContext(), 2),
                (int) DisplayUtils.dp2pixel(getContext(), 10), 0);

        setBackgroundResource(R.drawable.address_bar_border_radius_shape);
        setLayoutParams(params);

        prefixTextView = new TrTextView(getContext());
        prefixTextView.setLayoutParams(new LinearLayout.LayoutParams(
                (int) DisplayUtils.dp2pixel(getContext(), 90),
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        prefixTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(prefixTextView);
        // A row inflated from a layout has no type, and so no prefix.
        prefixTextView.setTrText(type != null ? type.prefix : "");

        addressEditText = new TrEditText(getContext());
        addressEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addressEditText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        addressEditText.setTextSize(17f);
        addressEditText.setSingleLine();
        addressEditText.setTrHint(hint);
        // Delay in milliseconds, read from the app's init parameters.
        long mobileAutocompleteDelay = AppState.getInitParameters(getContext()).getMobileAutocompleteDelay();
        // The edit text's change events only come through after typing pauses for the configured
        // delay. Debounce emits on RxJava's computation scheduler, so the events are brought back
        // to the UI thread, where afterTextChanged reads the view's focus and flags.
        Disposable addressEditTextDisposable = RxTextView.afterTextChangeEvents(addressEditText)
                .debounce(mobileAutocompleteDelay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::afterTextChanged);
        // Kept so onDetachedFromWindow can dispose the subscription.
        compositeDisposable.add(addressEditTextDisposable);
        addressEditText.setOnFocusChangeListener(this);
        // Selecting all on focus lets the first keystroke replace the existing text.
        addressEditText.setSelectAllOnFocus(true);
        LayoutParams paramsRelative = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramsRelative.leftMargin = (int) DisplayUtils.dp2pixel(getContext(), 90);
        addressEditText.setLayoutParams(paramsRelative);

        addressEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Consumes only the key-down of Enter from key events, so it never reaches the edit text;
        // the key-up and other keys pass through.
        addressEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER));
            }
        });
        addView(addressEditText);

        addressTextViewForDisplaying = new TrTextView(getContext());
        addressTextViewForDisplaying.setTextSize(17f);
        addressTextViewForDisplaying.setTrHint(hint);
        addressTextViewForDisplaying.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        // Same params object as the edit text, so both fill the same area; setEditable and
        // setNotEditable keep just one of them visible.
        addressTextViewForDisplaying.setLayoutParams(paramsRelative);
        addressTextViewForDisplaying.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(addressTextViewForDisplaying);

        iconWrapper = new RelativeLayout(getContext());
        LayoutParams iconWrapperParams = new LayoutParams((int) DisplayUtils.dp2pixel(getContext(), 40),
                ViewGroup.LayoutParams.MATCH_PARENT);
        iconWrapperParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        iconWrapper.setLayoutParams(iconWrapperParams);

        iconView = new ImageView(getContext());
        // Initial airport bitmap while the strip is still GONE; setRightIconAndShowIt replaces it
        // before the icon is ever shown.
        iconView.setImageBitmap(IconUtils.loadIcon(getContext(), "airport_search.png",
                (int) DisplayUtils.dp2pixel(getContext(), 24),
                (int) DisplayUtils.dp2pixel(getContext(), 24), IconUtils.ScaleMode.BY_HEIGHT));

        LayoutParams iconViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        iconView.setAlpha(0.8f);

        iconViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        iconViewParams.rightMargin = (int) DisplayUtils.dp2pixel(getContext(), 8);

        iconView.setLayoutParams(iconViewParams);
        iconViewParams.addRule(RelativeLayout.RIGHT_OF, addressEditText.getId());

        iconWrapper.setVisibility(GONE);
        // Both the icon and its 40dp wrapper route to onClick, so the whole strip is a tap target.
        iconView.setOnClickListener(this);
        iconWrapper.setOnClickListener(this);
        iconWrapper.addView(iconView);

        addView(iconWrapper);
        // Starts in display mode with the edit text GONE.
        setNotEditable();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Does not rewrite the display text; it keeps whatever setAddress last wrote to it while it
     * was visible.
     */
    public void setNotEditable() {
        isInAutocompleteEditableMode = false;
        addressTextViewForDisplaying.setEnabled(true);
        addressTextViewForDisplaying.setVisibility(VISIBLE);
        addressEditText.setVisibility(View.GONE);
    }

    /**
     * Order matters. The edit text is made visible before setAddress, because setAddress writes
     * only to views that are not GONE, and entered=true bypasses its focus guard. The field is
     * then cleared so the user starts blank under the hint, while the stored address stays. Focus
     * is requested before the keyboard is shown.
     */
    public void setEditable() {
        isInAutocompleteEditableMode = true;
        addressTextViewForDisplaying.setEnabled(false);
        addressEditText.setVisibility(View.VISIBLE);
        setAddress(getAddress(), true);
        addressTextViewForDisplaying.setVisibility(View.GONE);
        addressEditText.requestFocus();
        addressEditText.setTrHint(hint);
        addressEditText.setTrText("");
        showKeyBoard();
    }

    /**
     * While the edit text has focus, only calls with entered=true go through, so updates from
     * elsewhere cannot overwrite what the user is typing.
     */
    public void setAddress(Ws_Address address, boolean entered) {
        if (addressEditText.hasFocus() && !entered) {
            return;
        }
        String displayedAddress = "";
        // Null address: restores the prefix, shows the hint in display mode and empties the edit
        // text; a pickup row then drops its prefix.
        if (address == null) {
            prefixTextView.setTrText(type != null ? type.prefix : "");
            if (addressTextViewForDisplaying.getVisibility() != GONE) {
                addressTextViewForDisplaying.setTrText(hint);
            }
            if (addressEditText.getVisibility() != GONE) {
                addressEditText.setText(displayedAddress);
            }
            if (type == AddressItemType.PICK_UP_ADDRESS_ITEM){
                prefixTextView.setTrText("");
            }

        } else {
            // Hourly addresses only change the display text, with hours cast to int, and show the
            // delete icon; the prefix and edit text are not touched.
            if (address.isBthAddress()) {

                addressTextViewForDisplaying.setTrText("By the hours, " + (int) address.getHours() + " hours");
                setRightIcon(RightIconType.DELETE_ICON);
            } else {
                prefixTextView.setTrText(type != null ? type.prefix : "");
                if (addressEditText.getVisibility() != GONE) {
                    // Airport addresses: pickup rows get the full airline/terminal string, other
                    // rows just the airport value.
                    if (address.getAirport() != null) {
                        if (getType() == AddressItemType.PICK_UP_ADDRESS_ITEM){
                            addressEditText.setTrText(getPuAirportString(address));
                        }else{
                            addressEditText.setTrText(address.getAirport());
                        }

                    } else {
                        addressEditText.setTrText(address.getShortAddress());
                    }
                }
                if (addressTextViewForDisplaying.getVisibility() != GONE) {
                    if (address.getAirport() != null) {
                        if (getType() == AddressItemType.PICK_UP_ADDRESS_ITEM){
                            addressTextViewForDisplaying.setTrText(getPuAirportString(address));
                        } else{
                            addressTextViewForDisplaying.setTrText(address.getAirport());
                        }
                    } else {
                        // Uses the display string unless the address is imprecise and the
                        // coordinate option is on. Then "#.000000" prints six decimals with an
                        // optional integer digit, so 0.5 becomes ".500000" and 40.7 becomes
                        // "40.700000". As-directed addresses show empty text.
                        if (address.isPrecise() || !AppState.getInitParameters(getContext()).isMobileShowCoordinatesOnUnnamedRoad()) {
                            addressTextViewForDisplaying.setTrText(address.getDisplayString());
                        } else {
                            DecimalFormat df = new DecimalFormat("#.000000");
                            if (!address.isAsDirected()) {
                                displayedAddress = df.format(address.getLat()) + ", " + df.format(address.getLon());
                            }
                            addressTextViewForDisplaying.setTrText(displayedAddress);
                        }

                    }
                }


            }


        }
        // Stored only after the focus guard passed, even when the address is null.
        this.address = address;
    }

    /**
     * Builds "airport, airline-flight, terminal/location". Example: airport "JFK", airline code
     * "AA", flight "100", terminal "T8", meet-and-greet on and inside true gives "JFK, AA-100,
     * T8/" plus the translation of "Inside".
     */
    private String getPuAirportString(Ws_Address address) {
        StringBuilder puAirportString = new StringBuilder().append(address.getAirport());
        if (!StringUtils.isNullOrEmpty(address.getAirlineCd()) || !StringUtils.isNullOrEmpty(address.getAirline())) {
            // The airline code wins over the airline name. A value containing "?" is left out, and
            // the flight is appended only together with an airline.
            String airlineString = StringUtils.isNullOrEmpty(address.getAirlineCd()) ? address.getAirline() : address.getAirlineCd();
            if (airlineString != null && !airlineString.contains("?")) {
                puAirportString.append(", ").append(airlineString);
                if (address.getFlight() != null && !address.getFlight().trim().isEmpty()) {
                    puAirportString.append("-").append(address.getFlight());
                }
            }
        }

        if (!StringUtils.isNullOrEmpty(address.getTerminal())) {
            puAirportString.append(", ").append(address.getTerminal());
        }
        String insideOrOutside = "";

        // The location suffix appears only when meet-and-greet is enabled: inside true gives
        // Inside, otherwise type "T" gives Track, and anything else, null included, gives Outside.
        if (AppState.getInitParameters(getContext()).isMeetAndGreetEnabled()) {
            TranslationManager translationManager = TranslatorFactory.getTranslationManager();
            if (address.getInside() != null && address.getInside()) {
                insideOrOutside = "/" + translationManager.getTranslation(AppState.getCurrentLangCode(getContext()), "Inside");

            } else {
                if (address.getInsidePUType() != null && address.getInsidePUType().equals("T")) {
                    insideOrOutside = "/" + translationManager.getTranslation(AppState.getCurrentLangCode(getContext()), "Track");
                } else {
                    insideOrOutside = "/" + translationManager.getTranslation(AppState.getCurrentLangCode(getContext()), "Outside");
                }
            }
        }

        puAirportString.append(insideOrOutside);
        return puAirportString.toString();
    }

    public Ws_Address getAddress() {
        return address;
    }

    /**
     * Runs on the main thread after the debounce and forwards only when the edit text has focus,
     * the row is editable and no animation runs. Empty text waits 350 ms more, other text is
     * posted with no delay; the string is read from the live Editable when the runnable runs.
     */
    private void afterTextChanged(TextViewAfterTextChangeEvent e) {
        if (addressEditText.hasFocus() && isInAutocompleteEditableMode && !isAnimationRunning()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getTextEditingCallback().onTextInAddressBarChange(AddressItemView.this, e.getEditable().toString());
                }
            }, e.getEditable().length() == 0 ? 350 : 0);
        }
    }

    /**
     * Only losing focus is reported here; onStartEditingAddressBar comes from setAnimationRunning
     * instead.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {

        } else {
            getTextEditingCallback().onTextStopEditingInAddressBar(this);
        }
    }

    /**
     * Checks the same focus guard before building anything, so a skipped update does no work. It
     * then wraps the airport's coordinates, code and toString in a new Ws_Address for setAddress;
     * airport must be non-null.
     */
    public void setAirport(final Ws_AirportInfo airport, boolean entered) {
        if (addressEditText.hasFocus() && !entered) {
            return;
        }
        Ws_Address address = new Ws_Address();
        address.setLat(airport.getLatitude());
        address.setLon(airport.getLongitude());
        address.setAirport(airport.getCode());
        address.setAddress(airport.toString());
        setAddress(address, entered);
    }

    private void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(addressEditText, 0);
    }


    /**
     * clearFocus triggers onFocusChange, so a focused row reports onTextStopEditingInAddressBar
     * before the keyboard is hidden.
     */
    public void removeFocus() {
        addressEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressEditText.getWindowToken(), 0);
    }


    /**
     * The wrapper must be visible first, or the icon animation would play inside a GONE parent.
     */
    private void showIconWithAnimation() {
        iconWrapper.setVisibility(VISIBLE);
        iconView.startAnimation(getAnimationToShowRightIcon());
    }


    /**
     * Ignored while the row is disabled. removeFocus runs first, so a focused row's listener gets
     * stop-editing before the icon press, which says whether the delete icon was showing.
     */
    @Override
    public void onClick(View v) {
        if (!isEnabled()) {
            return;
        }
        removeFocus();
        getTextEditingCallback().onRightIconButtonPressed(this, presentIconType == RightIconType.DELETE_ICON);

    }


    /**
     * Loaded once and cached for later shows.
     */
    private Animation getAnimationToShowRightIcon() {
        if (animationToShowRightIcon == null) {
            animationToShowRightIcon = AnimationUtils.loadAnimation(getContext(), R.anim.show_icon_with_scale_animation);
        }
        return animationToShowRightIcon;
    }

    /**
     * The listener is attached only on first load; hiding the wrapper when the animation ends
     * stops the empty strip from taking taps.
     */
    private Animation getAnimationToHideRightIcon() {
        if (animationToHideRightIcon == null) {
            animationToHideRightIcon = AnimationUtils.loadAnimation(getContext(), R.anim.hide_icon_with_scale_animation);
            animationToHideRightIcon.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iconWrapper.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
        return animationToHideRightIcon;
    }

    /**
     * Only pickup rows drop their icon; other rows are left as they are.
     */
    public void setToInactiveOrShowAll() {
        if (type == AddressItemType.PICK_UP_ADDRESS_ITEM) {
            setRightIcon(RightIconType.NO_ICON);
        }
    }

    /**
     * Loads a 24dp bitmap scaled by height, then animates it in; a null name does nothing.
     */
    private void setRightIconAndShowIt(final String iconName) {
        if (iconName != null) {
            iconView.setImageBitmap(IconUtils.loadIcon(getContext(), iconName,
                    (int) DisplayUtils.dp2pixel(getContext(), 24),
                    (int) DisplayUtils.dp2pixel(getContext(), 24), IconUtils.ScaleMode.BY_HEIGHT));
            showIconWithAnimation();
        }
    }

    public RightIconType getRightIconType() {
        return presentIconType;
    }

    /**
     * Repeats of the current type return early so animations do not replay. presentIconType is
     * updated before the switch, and NO_ICON only animates the icon out, with the wrapper hidden
     * once that animation ends.
     */
    public void setRightIcon(RightIconType rightIcon) {
        if (presentIconType == rightIcon) {
            return;
        }
        presentIconType = rightIcon;
        switch (rightIcon) {
            case AIRPORT_ICON:
                setRightIconAndShowIt(rightIcon.iconName);
                break;
            case DELETE_ICON:
                setRightIconAndShowIt(rightIcon.iconName);
                break;
            case NO_ICON:
                iconView.startAnimation(getAnimationToHideRightIcon());
                break;
        }

    }

    /**
     * Clearing disposes the debounced subscription so no events reach a detached view; init runs
     * only from the constructors, so reattaching does not subscribe again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        compositeDisposable.clear();
    }

}
