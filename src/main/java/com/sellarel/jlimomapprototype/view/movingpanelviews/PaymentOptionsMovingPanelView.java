/*
 * Shows a reservation's chosen form of payment, its price and a coupon entry inside a sliding
 * panel, and passes taps to a host listener. setPaymentInfo picks one PaymentType from the
 * reservation's payment and account display id. setFopToView then switches between the
 * select-payment prompt, the account row and the payment row, and sizes the payment icon.
 * setPriceToDisplay resolves a fare from the car price map or from the reservation's own fare,
 * then renders a note, a fixed price or a formatted price through the two setPriceToView
 * overloads. showProgressBar and hideProgressBar share a pending-call counter with those
 * overloads, so the price text reappears only after every pending request is done. The click
 * listener reads fare, priceToDisplay and legendsAndFOPCompAccount, which the price path sets, to
 * choose which callback fires.
 */
package com.sellarel.jlimomapprototype.view.movingpanelviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.appdata.reservation.ReservationSummaryItemType;
import com.sellarel.jlimomapprototype.googlepay.GooglePayConfig;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.utils.reservation.ReservationUtils;
import com.sellarel.jlimomapprototype.view.ICarPriceObservable;
import com.sellarel.jlimomapprototype.view.ICarPriceObserver;
import com.sellarel.jlimomapprototype.view.IReservationOptionChangeView;
import com.sellarel.jlimomapprototype.view.IconView;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.Ws_Coupon;
import com.sellarel.ws.obj.Ws_Fare;
import com.sellarel.ws.obj.car.Ws_CarPrice;
import com.sellarel.ws.obj.car.Ws_FareItem;
import com.sellarel.ws.obj.payment.Ws_Payment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the currently selected payment option
 * and manages all views about payment info.
 * On click the payment options are showed.
 */

public class PaymentOptionsMovingPanelView extends RelativeLayout implements IReservationOptionChangeView, ICarPriceObservable {


    public static final String TAG = PaymentOptionsMovingPanelView.class.getName();

    /**
     * Cases rendered by setFopToView; NONE hides both payment rows and shows the select-payment
     * prompt instead.
     */
    public enum PaymentType {
        CreditCard, Account, Cash, WALLET, NONE
    }

    private final int ICON_TYPE_OF_PAYMENT_SIZE_DP = 24;
    /**
     * Computed in a field initializer, which runs after the RelativeLayout constructor has stored
     * the context, so getContext() is already usable here.
     */
    private final int ICON_TYPE_OF_PAYMENT_SIZE_PX = (int) DisplayUtils.dp2pixel(getContext(), ICON_TYPE_OF_PAYMENT_SIZE_DP);

    /* Google pay icon height. Width=Scaled proportionally */
    private final int WALLET_ICON_HEIGHT_DP = 28;
    /**
     * Fixed pixel height for wallet icons; the width follows the bitmap's aspect ratio. For
     * example, if this were 56, a 200x50 source would be scaled to 224x56.
     */
    private final int WALLET_ICON_HEIGHT_PX = (int) DisplayUtils.dp2pixel(getContext(), WALLET_ICON_HEIGHT_DP);

    @BindView(R.id.coupon_code_views_wrapper)
    LinearLayout couponWrapper;

    @BindView(R.id.coupon_code_text_view)
    TrTextView couponCodeTextView;

    /**
     * Tapping this area opens the fare description when a fare is available; otherwise it falls
     * through to the pricing policy branch of onClickListener.
     */
    @BindView(R.id.price_touch_area_payment_view)
    LinearLayout priceTouchArea;

    /* When there aren't any payment/account view shows "Select payment" */
    @BindView(R.id.select_payment_wrapper)
    LinearLayout selectPaymentViewsWrapper;

    /**
     * Row with the payment icon and text; setFopToView hides it for NONE, and for Account when the
     * payment details repeat the account.
     */
    @BindView(R.id.payment_options_wrapper)
    LinearLayout paymentOptionsViewsWrapper;

    @BindView(R.id.payment_option_icon)
    ImageView paymentOptionDollarIcon;

    @BindView(R.id.prices_text_view_payment_options)
    TrTextView priceTextView;

    @BindView(R.id.payment_options_icon_moving_panel_view)
    ImageView paymentOptionIcon;

    @BindView(R.id.payment_options_text_view_moving_panel_view)
    TrTextView paymentOptionsTextView;

    /**
     * Visible only for PaymentType.Account; every other type hides it at the start of
     * setFopToView.
     */
    @BindView(R.id.account_payment_option_views_wrapper)
    LinearLayout accountOptionsViewsWrapper;

    @BindView(R.id.payment_options_icon_account_moving_panel_view)
    ImageView accountOptionIcon;

    @BindView(R.id.payment_options_account_text_view_moving_panel_view)
    TrTextView accountOptionsTextView;

    /**
     * Visible while callCounterForProgressBar is above zero and the price is allowed to show.
     */
    @BindView(R.id.payment_options_amount_progressbar)
    ProgressBar progressBar;

    /**
     * Shown only when a positive price is on screen and no load is pending, so the fare-details
     * tap has something to open.
     */
    @BindView(R.id.info_icon_payment_view)
    IconView infoIconView;

    @BindView(R.id.coupon_icon)
    ImageView couponIcon;

    /**
     * Tapping here calls onPaymentOptionsSelected, gated by isShowPaymentOptionsDialog.
     */
    @BindView(R.id.fop_views_wrapper)
    LinearLayout fopViewsWrapper;


    /**
     * Last price given to setPriceToView while prices are shown; setPriceToDisplay passes -1 when
     * there is no fare, so "> 0" checks elsewhere mean a real price is on screen.
     */
    private double priceToDisplay = 0;
    /**
     * When false, the price, info icon and progress bar stay hidden and the progress counter is
     * not changed.
     */
    private boolean isShowPrice = true;
    private boolean isShowCouponCode = true;
    /**
     * Reset to null at the start of every setPriceToDisplay call; hideProgressBar and
     * onClickListener read it.
     */
    private Ws_Fare fare = null;
    /**
     * Assigned together with fare by setPriceToDisplay but not reset with it, so it keeps the last
     * list assigned.
     */
    private List<Ws_FareItem> fareItems = null;
    /**
     * True only when the Legend init parameter is on and the reservation pays by company account;
     * the price then renders as a fixed value and the fare dialog is not offered.
     */
    private boolean legendsAndFOPCompAccount = false;
    private int callCounterForProgressBar = 0; // Counter of pending progress bar requests; the price is shown again when it drops to 0.
    /**
     * Mirrors setEnabled; it gates only the form-of-payment tap.
     */
    private boolean isShowPaymentOptionsDialog = true;
    /**
     * Receives the payment, coupon, pricing policy and fare events of this view.
     */
    private PaymentMovingViewInterface callback;
    /**
     * Created in init, which every constructor runs, so the register and remove methods can rely
     * on it being non-null.
     */
    private ArrayList<ICarPriceObserver> observers;    //subscribers
    private CarPriceBehaviorInterface carPriceBehaviorCallback; // price change listener


    public PaymentOptionsMovingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaymentOptionsMovingPanelView(Context context) {
        super(context);
        init();
    }


    /**
     * Listener for callback for onPaymentOptionsSelected() and other events.
     *
     * @param callback
     */
    public void setPaymentFareDialogListener(PaymentMovingViewInterface callback) {
        this.callback = callback;
    }

    public void setCarPriceListener(CarPriceBehaviorInterface callback) {
        this.carPriceBehaviorCallback = callback;
    }

    /* ICarPriceObservable */
    @Override
    public void registerObserver(ICarPriceObserver o) {
        // Duplicates are kept, so an observer registered twice is updated twice per notifyObserver
        // call.
        observers.add(o);
    }

    @Override
    public void removeObserver(ICarPriceObserver o) {
        // Removes only the first matching entry; an observer that was never registered is ignored.
        int i = observers.indexOf(o);
        if (i >= 0) {
            observers.remove(i);
        }
    }

    /**
     * Calls update(true) on each observer, except that when two or more are registered the last
     * one in registration order gets update(false). With three observers the calls are true, true,
     * false; a single observer gets true.
     */
    @Override
    public void notifyObserver() {
        if (observers != null) {
            for (int i = 0; i < observers.size(); i++) {
                ICarPriceObserver observer = observers.get(i);
                if (observers.size() >= 2 && i + 1 == observers.size()) {
                    observer.update(false);
                } else {
                    observer.update(true);
                }
            }
        }

    }


    /**
     * Passing this as the parent attaches the inflated layout to this view and returns this view,
     * which is why the cast to RelativeLayout holds.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.payment_options_moving_panel_view, this);
        // Every bound field is null until this call, so no view may be touched before it.
        ButterKnife.bind(this, mainView);
        paymentOptionDollarIcon.setImageDrawable(IconUtils.recolorIcon(getContext(), "dollar_icon.png"));

        // The payment text gets a hint while the account text gets real text; both default to
        // black at full opacity.
        paymentOptionsTextView.setTrHint("Select payment");
        paymentOptionsTextView.setTextColor(Color.BLACK);
        paymentOptionsTextView.setAlpha(1.0F);
        accountOptionsTextView.setTrText("Select payment");
        accountOptionsTextView.setTextColor(Color.BLACK);
        accountOptionsTextView.setAlpha(1.0F);

        // The coupon wrapper is not wired here; it gets its listener only through
        // setShowCouponCode(true).
        fopViewsWrapper.setOnClickListener(onClickListener);
        priceTouchArea.setOnClickListener(onClickListener);

        // Price and info icon start hidden and appear only once setPriceToView or hideProgressBar
        // reveals them.
        progressBar.setVisibility(View.GONE);
        infoIconView.setIcon("rs_more_info.png");
        priceTextView.setVisibility(View.GONE);
        priceTextView.setTextColor(Color.BLACK); // regular black color
        couponIcon.setImageDrawable(IconUtils.recolorIcon(getContext(), "ic_coupon.png"));
        couponIcon.invalidate();

        infoIconView.setVisibility(View.GONE);
        observers = new ArrayList<>();

    }

    @Override
    public ReservationSummaryItemType getReservationType() {
        return ReservationSummaryItemType.PAYMENT_OPTIONS;
    }


    /**
     * Affects only later calls; text already on screen stays until the next price or progress
     * call.
     */
    public void setHidePrice(boolean isHidePrice) {
        this.isShowPrice = !isHidePrice;
    }

    /**
     * Leaves the current display unchanged when the reservation or its job object is null. A
     * payment with no type shows the select-payment prompt. Otherwise the branches are checked in
     * order: account, card linked to an account, Google Pay, cash, and credit card as the default.
     */
    public void setPaymentInfo(Reservation r) {
        if (r != null && r.getJobObj() != null) {
            if (r.getPayment() != null && r.getPayment().getType() != null) {

                // A non-empty account id other than the two literal values, with no card info, is
                // shown as an account; an id equal to one of those literals falls through to the
                // later branches.
                if (r.getAccountDisplayId() != null && !r.getAccountDisplayId().isEmpty() && !"WEBCLIENT".equals(r.getAccountDisplayId()) && !"VISA".equals(r.getAccountDisplayId()) && r.getPayment().getCreditCardInfo() == null) {
                    // Show account with detail of account number.
                    setFopToView(PaymentType.Account, r.getPayment(), r.getAccountDisplayId());
                } else if (r.getAccountDisplayId() != null && !r.getAccountDisplayId().isEmpty() && r.getPayment().getCreditCardInfo() != null &&
                        (r.getPayment().getCreditCardInfo().getAcctCompId() != null) && (r.getPayment().getCreditCardInfo().getAcctBlngId() > 0)) {
                    // Credit card linked to an account: show the account.
                    setFopToView(PaymentType.Account, r.getPayment(), r.getAccountDisplayId());

                } else if (PaymentUtils.isGooglePay(r.getPayment().getType())) {

                    // Google Pay is shown only when it is enabled for this context; otherwise the
                    // prompt appears as if no payment were set.
                    if (GooglePayConfig.INSTANCE.isGooglePayEnabled(getContext()))
                        setFopToView(PaymentType.WALLET, r.getPayment(), null);
                    else
                        setFopToView(PaymentType.NONE, null, null);
                } else {
                    if (PaymentUtils.isCash(r.getPayment().getType())) { // the payment is Cash
                        // Cash needs the cash init parameter; without it the prompt is shown.
                        if (AppState.getInitParameters(getContext()).isEnableCashFOP())
                            setFopToView(PaymentType.Cash, r.getPayment(), null);
                        else
                            setFopToView(PaymentType.NONE, null, null);
                    } else { // the payment is CC
                        // Any other payment type is rendered as a credit card.
                        setFopToView(PaymentType.CreditCard, r.getPayment(), null);
                    }
                }
            } else {
                setFopToView(PaymentType.NONE, null, null);
            }
        }
    }


    /**
     * Clears the rows the chosen type does not use, then each case makes its own rows visible.
     * paymentObj must be non-null for every type except NONE, and acctDispId is read only for
     * Account.
     */
    private void setFopToView(PaymentType type, Ws_Payment paymentObj, String acctDispId) {
        if (type != PaymentType.Account) {
            accountOptionsViewsWrapper.setVisibility(View.GONE);
        }
        if (type != PaymentType.NONE) {
            selectPaymentViewsWrapper.setVisibility(View.GONE);
        }
        switch (type) {

            case CreditCard:
                resetPaymentIconViewForNonWallet();
                paymentOptionsTextView.setVisibility(View.VISIBLE);
                // Passes 7 as the symbol count to StringUtils.getFirstNumOfSymbols, so only the
                // leading part of the details text is shown.
                paymentOptionsTextView.setTrText(StringUtils.getFirstNumOfSymbols(paymentObj.getDetails(), 7));
                // The icon file name is the payment type plus ".png", loaded at the standard icon
                // size.
                paymentOptionIcon.setImageBitmap(IconUtils.loadIcon(getContext(), paymentObj.getType() + ".png", ICON_TYPE_OF_PAYMENT_SIZE_PX));
                paymentOptionsViewsWrapper.setVisibility(View.VISIBLE);

                break;
            case Account:
                // The account icon is requested with the size in dp, while the other icon loads in
                // this method pass pixel sizes.
                accountOptionsViewsWrapper.setVisibility(View.VISIBLE);
                accountOptionIcon.setImageBitmap(IconUtils.getCompIconByType(getContext(), IconUtils.CompIconType.ACCOUNT_ICON, paymentObj.getCompId(), ICON_TYPE_OF_PAYMENT_SIZE_DP));
                accountOptionsTextView.setTrText(acctDispId + " : ");

                // For an account-type payment only the icon is updated; the payment text view
                // keeps its earlier text and visibility.
                if (PaymentUtils.isAccount(paymentObj.getType())) {
                    resetPaymentIconViewForNonWallet();
                    paymentOptionIcon.setImageBitmap(IconUtils.getCompIconByType(getContext(), IconUtils.CompIconType.ACCOUNT_ICON, paymentObj.getCompId(), ICON_TYPE_OF_PAYMENT_SIZE_DP));

                } else if (PaymentUtils.isCash(paymentObj.getType())) {
                    paymentOptionsTextView.setVisibility(View.VISIBLE);
                    paymentOptionsTextView.setTrText("CASH");
                    resetPaymentIconViewForNonWallet();
                    paymentOptionIcon.setImageDrawable(IconUtils.recolorSquareIconWithSize(getContext(), "cash.png", ICON_TYPE_OF_PAYMENT_SIZE_PX));
                } else {
                    if (paymentObj.getDetails() != null) {
                        paymentOptionsTextView.setVisibility(View.VISIBLE);
                        paymentOptionsTextView.setTrText(paymentObj.getDetails());

                        // A Google Pay payment under an account hides the text it just set and
                        // takes the wallet sizing, but it requests the icon at the standard icon
                        // size, whereas the WALLET case requests the wallet height.
                        if (PaymentUtils.isGooglePay(paymentObj.getType())) {
                            paymentOptionsTextView.setVisibility(View.GONE);
                            Bitmap bitmap = IconUtils.loadIcon(getContext(), "google_pay.png", ICON_TYPE_OF_PAYMENT_SIZE_PX);
                            if (bitmap == null) { // fall back to the bundled drawable when the icon wasn't loaded
                                try {
                                    Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.google_pay);
                                    if (bm != null) {
                                        final int h = WALLET_ICON_HEIGHT_PX;
                                        // Multiplying before dividing keeps integer precision: a
                                        // 300x100 source with h = 84 gives 300 * 84 / 100 = 252.
                                        final int w = bm.getWidth() * h / bm.getHeight();
                                        bitmap = Bitmap.createScaledBitmap(bm, w, h, true);
                                    }
                                } catch (Exception ignored) {
                                    // Used only when decoding throws; if decoding returns null
                                    // without throwing, bitmap stays null and the ImageView is
                                    // cleared.
                                    bitmap = IconUtils.loadIcon(getContext(), "payment_summary.png", ICON_TYPE_OF_PAYMENT_SIZE_PX);
                                }
                            }
                            paymentOptionIcon.setImageBitmap(bitmap);
                            try {    /* keep the wallet icon's aspect ratio, limited to a maximum width */
                                int MAX_WIDTH_OF_WALLET_ICON_DP = 96;
                                int MAX_WIDTH_OF_WALLET_ICON_PX = (int) DisplayUtils.dp2pixel(getContext(), MAX_WIDTH_OF_WALLET_ICON_DP);
                                // An ImageView honours setMaxWidth only when adjustViewBounds is
                                // true, so both are set together to cap wide wallet logos.
                                paymentOptionIcon.setAdjustViewBounds(true);
                                paymentOptionIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                // The cast assumes the icon sits in a LinearLayout; any failure,
                                // including a ClassCastException, is swallowed by the catch below.
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) paymentOptionIcon.getLayoutParams();
                                if (lp != null) {
                                    lp.height = WALLET_ICON_HEIGHT_PX;
                                    lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;

                                    paymentOptionIcon.setLayoutParams(lp);
                                }
                                paymentOptionIcon.setMaxWidth(MAX_WIDTH_OF_WALLET_ICON_PX);

                            } catch (Throwable ignored) {
                            }
                        } else {
                            resetPaymentIconViewForNonWallet();
                            paymentOptionIcon.setImageBitmap(IconUtils.loadIcon(getContext(), paymentObj.getType() + ".png", ICON_TYPE_OF_PAYMENT_SIZE_PX));
                        }
                    }
                }
                // If the details equal the account id or contain "Charge", the payment row would
                // repeat the account, so it is hidden and the account row shows the id without the
                // trailing " : ".
                if (paymentObj.getDetails() != null && (paymentObj.getDetails().equals(acctDispId) || paymentObj.getDetails().contains("Charge"))) {
                    paymentOptionsViewsWrapper.setVisibility(View.GONE);
                    accountOptionsTextView.setTrText(acctDispId);
                } else {
                    paymentOptionsViewsWrapper.setVisibility(View.VISIBLE);
                }
                break;
            // Same rendering as the Account cash branch, without the account row.
            case Cash:
                resetPaymentIconViewForNonWallet();
                paymentOptionsTextView.setVisibility(View.VISIBLE);
                paymentOptionIcon.setImageDrawable(IconUtils.recolorSquareIconWithSize(getContext(), "cash.png", ICON_TYPE_OF_PAYMENT_SIZE_PX));
                paymentOptionsTextView.setTrText("CASH");
                paymentOptionsViewsWrapper.setVisibility(View.VISIBLE);

                break;
            // Same wallet logic as the Account Google Pay branch, but the icon is loaded at
            // WALLET_ICON_HEIGHT_PX.
            case WALLET:
                Bitmap bitmap = IconUtils.loadIcon(getContext(), "google_pay.png", WALLET_ICON_HEIGHT_PX);
                if (bitmap == null) { // fall back to the bundled drawable when the icon wasn't loaded
                    try {
                        Bitmap bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.google_pay);
                        if (bm != null) {
                            final int h = WALLET_ICON_HEIGHT_PX;
                            final int w = bm.getWidth() * h / bm.getHeight();
                            bitmap = Bitmap.createScaledBitmap(bm, w, h, true);
                        }
                    } catch (Exception ignored) {
                        bitmap = IconUtils.loadIcon(getContext(), "payment_summary.png", WALLET_ICON_HEIGHT_PX);
                    }
                }
                // Wallet payments show only the logo, so the text is hidden.
                paymentOptionsTextView.setVisibility(View.GONE);
                paymentOptionIcon.setImageBitmap(bitmap);
                try {
                    int MAX_WIDTH_OF_WALLET_ICON_DP = 96;
                    int MAX_WIDTH_OF_WALLET_ICON_PX = (int) DisplayUtils.dp2pixel(getContext(), MAX_WIDTH_OF_WALLET_ICON_DP);
                    paymentOptionIcon.setAdjustViewBounds(true);
                    paymentOptionIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) paymentOptionIcon.getLayoutParams();
                    if (lp != null) {
                        lp.height = WALLET_ICON_HEIGHT_PX;
                        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;

                        paymentOptionIcon.setLayoutParams(lp);
                    }
                    paymentOptionIcon.setMaxWidth(MAX_WIDTH_OF_WALLET_ICON_PX);

                } catch (Throwable ignored) {
                }
                paymentOptionsViewsWrapper.setVisibility(View.VISIBLE);
                break;
            // The prompt takes the place of both rows; setPaymentInfo picks this when a payment
            // type is missing or disabled.
            case NONE:
                paymentOptionsViewsWrapper.setVisibility(View.GONE);
                accountOptionsViewsWrapper.setVisibility(View.GONE);
                selectPaymentViewsWrapper.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Prepare payment Icon View to set non-wallet payment icons
     */
    private void resetPaymentIconViewForNonWallet() {
        // Undoes the wallet sizing on the shared icon view: square ICON_TYPE_OF_PAYMENT_SIZE_PX
        // bounds and adjustViewBounds off. Non-wallet branches call it before setting their icon,
        // so a logo shown earlier does not leave its width behind. Any layout error is swallowed.
        try {
            paymentOptionIcon.setAdjustViewBounds(false);
            paymentOptionIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) paymentOptionIcon.getLayoutParams();
            if (lp != null) {
                lp.width = ICON_TYPE_OF_PAYMENT_SIZE_PX;
                lp.height = ICON_TYPE_OF_PAYMENT_SIZE_PX;

                paymentOptionIcon.setLayoutParams(lp);
            }
            paymentOptionIcon.setMaxWidth(ICON_TYPE_OF_PAYMENT_SIZE_PX);
        } catch (Throwable ignored) {
        }
    }


    /**
     * With v as slide progress, 0 leaves the coupon fully opaque, 0.25 gives 0.75, and 1 or more
     * gives 0.
     */
    public void setCouponCodeAlpha(float v) {
        float currentAlphaLevel = Math.max(0.0F, 1.0F - v); // fade out while the panel slides
        couponWrapper.setAlpha(currentAlphaLevel);

    }

    /**
     * Ignored once coupon display is turned off, so the wrapper stays GONE.
     */
    public void setCouponCodeVisibility(int visibility) {
        if (isShowCouponCode())
            couponWrapper.setVisibility(visibility);
    }

    private boolean isShowCouponCode() {
        return isShowCouponCode;
    }

    /**
     * Turning coupon display on only attaches the click listener; visibility then comes from
     * setCouponCodeVisibility or refreshPromoCodeCouponView.
     */
    public void setShowCouponCode(boolean showCouponCode) {
        isShowCouponCode = showCouponCode;
        if (!isShowCouponCode()) {
            couponWrapper.setVisibility(View.GONE);
        } else {
            couponWrapper.setOnClickListener(onClickListener);
        }
    }

    /**
     * A coupon with a code shows that code as it is through setText, bypassing setTrText; a coupon
     * without a code shows the default label. Neither case changes visibility. Only a null coupon
     * makes the wrapper visible, subject to isShowCouponCode.
     */
    public void refreshPromoCodeCouponView(Ws_Coupon lastAppliedCoupon) {
        if (lastAppliedCoupon != null) {
            if (lastAppliedCoupon.getCouponCd() != null)
                couponCodeTextView.setText(lastAppliedCoupon.getCouponCd());
            else
                couponCodeTextView.setTrText("Coupon");
        } else {
            setCouponCodeVisibility(View.VISIBLE);
            couponCodeTextView.setTrText("Coupon");
        }
    }

    /**
     * Shows the price, with the original price struck through when a coupon applies.
     *
     * @param price
     */
    private void setPriceToView(double price, double couponAmt) {
        // With a coupon and no extra percentage, price 40 and coupon 10 give "$40$50", where "$50"
        // is struck through, 70% size and gray.
        if (isShowPrice) {

            this.priceToDisplay = price;
            // Zero or negative prices, such as the -1 passed when there is no fare, clear the text
            // but leave the view's visibility as it was.
            if (price > 0) {
                // The view is revealed only when no load is pending, so a price that arrives
                // during a load waits for hideProgressBar.
                if (callCounterForProgressBar == 0 && priceTextView.getVisibility() == GONE) { // fill price
                    priceTextView.setVisibility(View.VISIBLE);
                    infoIconView.setVisibility(VISIBLE);
                }
                // Shows up to two decimals with no trailing zeros: 50.5 shows as "50.5" and 50.0
                // as "50".
                DecimalFormat df = new DecimalFormat("0.##");

                // The parameter is applied as a fraction of the price.
                double extraPercentagesOnCarPrice = AppState.getInitParameters(getContext()).getExtraPercentagesOnCarPrice();
                if (extraPercentagesOnCarPrice > 0) {  // add percentage to price
                    // With an extra percentage the price is shown as a range and the coupon is
                    // ignored. For example, price 50 and 0.1 give "$50 - 55".
                    priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                    priceTextView.setTrText(
                            "$" + df.format(price) + " - " +
                                    df.format(price + (price * AppState.getInitParameters(getContext()).getExtraPercentagesOnCarPrice())));
                } else {
                    priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                    String priceText = "$" + df.format(price);
                    // index defaults to the end of the text and matters only when the coupon spans
                    // are added.
                    int index = priceText.length();
                    SpannableStringBuilder sb = new SpannableStringBuilder(priceText);
                    if (couponAmt > 0) {
                        priceText = "$" + df.format(price + couponAmt);
                        sb.append(priceText);
                        String str = sb.toString();
                        // lastIndexOf finds the second "$", where the original price starts; in
                        // the example above that is index 3.
                        index = str.lastIndexOf("$");
                        StrikethroughSpan strikeThroughSpan = new StrikethroughSpan();
                        sb.setSpan(strikeThroughSpan, index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);
                        sb.setSpan(relativeSizeSpan, index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.GRAY);
                        sb.setSpan(fgcspan, index, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }

                    priceTextView.setText(sb);
                    // Runs after the text is set. The first part is always at least two
                    // characters, such as "$5", so the second "$" sits at index 2 or later. A
                    // coupon therefore always hides the info icon and no coupon shows it, whatever
                    // the pending progress count.
                    priceTextView.post(() -> {
                        if (couponAmt > 0 && priceTextView.getText().toString().lastIndexOf("$") > 1) {
                            infoIconView.setVisibility(GONE);
                        } else {
                            infoIconView.setVisibility(VISIBLE);
                        }
                    });
                }
            } else {
                priceTextView.setTrText("");
                infoIconView.setVisibility(View.GONE);
            }
        } else {
            // With prices hidden, nothing is stored in priceToDisplay.
            priceTextView.setVisibility(GONE);
            infoIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Renders a conditions note at 10dp and always hides the info icon; priceToDisplay is not
     * updated.
     */
    private void setPriceToView(String msg) {
        if (callCounterForProgressBar == 0 && priceTextView.getVisibility() == View.GONE) { // fill price
            priceTextView.setVisibility(View.VISIBLE);
        }
        infoIconView.setVisibility(View.GONE);
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        priceTextView.setTrText(msg);
    }


    /**
     * Resolves the fare in order: the car price for a NEW job with a non-BTH drop-off, then the
     * reservation's own fare for jobs that are neither NEW nor DROPPED_OFF. A NEW job with a BTH
     * drop-off shows the hourly total instead. A null reservation clears the price text.
     */
    public void setPriceToDisplay(Reservation selectedPriceReservation) {
        if (selectedPriceReservation != null) {
            // The listed price for the selected car class, or null when no car class is set; only
            // the BTH branch uses it.
            Ws_CarPrice selectedPrice = selectedPriceReservation.getCarClass() != null && selectedPriceReservation.getCarClass().getCarClass() != null ? selectedPriceReservation.getPrice(selectedPriceReservation.getCarClass().getCarClass().getCarClassId()) : null;
            // Reset here, so a DROPPED_OFF job or a class with no price entry leaves fare null and
            // takes the no-price branch.
            fare = null;
            setLegendAndFOPCompAccount(selectedPriceReservation.isFOPCompanyAcct());
            if (selectedPriceReservation.getDOAddress() != null && !selectedPriceReservation.getDOAddress().isBthAddress() && selectedPriceReservation.getCarPriceMap() != null && selectedPriceReservation.getCarClass() != null && selectedPriceReservation.getCarClass().getCarClass() != null && selectedPriceReservation.getStatus() == Reservation.ReservationStatus.NEW
                    && selectedPriceReservation.getCarPriceMap().containsKey(selectedPriceReservation.getCarClass().getCarClass().getCarClassId())) {
                // Both values come from the same car price map entry, keyed by the selected car
                // class id.
                fare = ReservationUtils.carPrice2Fare(selectedPriceReservation.getCarPriceMap().get(selectedPriceReservation.getCarClass().getCarClass().getCarClassId()));
                fareItems = selectedPriceReservation.getCarPriceMap().get(selectedPriceReservation.getCarClass().getCarClass().getCarClassId()).getFareItems();
            }

            if (selectedPriceReservation.getStatus() != Reservation.ReservationStatus.NEW && selectedPriceReservation.getStatus() != Reservation.ReservationStatus.DROPPED_OFF && selectedPriceReservation.getFare() != null) {   // existing job: use the fare of the reservation
                fare = selectedPriceReservation.getFare();
                if (selectedPriceReservation.getFare().getFareItems() != null) {
                    fareItems = selectedPriceReservation.getFare().getFareItems();
                }
            }
            // The hourly rate times the hours, with no coupon: 60 per hour for 3 hours shows
            // "$180". fare may still be null here, so hideProgressBar will later hide the info
            // icon.
            if (selectedPriceReservation.getStatus() == Reservation.ReservationStatus.NEW && selectedPrice != null && selectedPriceReservation.getDOAddress() != null && selectedPriceReservation.getDOAddress().isBthAddress()) { // show hourly rate for BTH drop-off.
                setPriceToView(selectedPrice.getHourlyRate() * selectedPriceReservation.getDOAddress().getHours(), 0);
                if (isShowPrice && getCallCounterForProgressBar() == 0 && priceToDisplay > 0) {
                    infoIconView.setVisibility(View.VISIBLE);
                }
            } else {
                if (fare != null) { // Fill price view.

                    // Writes the coupon amount into the fare object itself; for an existing job
                    // that object is the reservation's own Ws_Fare.
                    if (selectedPriceReservation.getCoupon() != null && selectedPriceReservation.getCoupon().getCouponAmt() > 0) {
                        fare.setCouponAmount(selectedPriceReservation.getCoupon().getCouponAmt());
                    }

                    double priceToShowOnPriceView;
                    // An init parameter chooses between subtotal and total.
                    if (AppState.getInitParameters(getContext()).isShowSubTotalOnUnfinishedJob()) {
                        priceToShowOnPriceView = fare.getSubTotal();
                    } else {
                        priceToShowOnPriceView = fare.getTotal(); // Total including taxes
                    }
                    // Passing 1 makes setPriceToView reveal the view and render "$1", or a range
                    // when an extra percentage is set. The method returns before the observers are
                    // notified.
                    if (isLegendsAndFOPCompanyAccount()) { // show fixed price
                        setPriceToView(1, 0);
                        infoIconView.setVisibility(View.GONE);
                        return;
                    }
                    if (getCallCounterForProgressBar() == 0 && priceToShowOnPriceView > 0) {
                        infoIconView.setVisibility(View.VISIBLE);
                    }
                    // Runs for every non-legend fare, including ones subject to conditions, before
                    // the price view is updated.
                    notifyObserver(); // notify price observers
                    if (fare.getSubjectToConditions() != null) { // price is subject to conditions
                        setPriceToView(fare.getSubjectToConditions()); // show note.
                    } else {
                        setPriceToView(priceToShowOnPriceView, fare.getCouponAmount()); // show price.
                    }

                } else {
                    // No fare leads to the negative-price branch, which clears the text.
                    setPriceToView(-1, 0);
                    infoIconView.setVisibility(View.GONE);
                }
            }
        } else {
            setPriceToView(-1, 0);
        }
    }

    /**
     * Clamps at zero so an extra hide call cannot go negative: 0 - 1 stores 0.
     */
    private void setCallCounterForProgressBar(int callCounterForProgressBar) {
        this.callCounterForProgressBar = Math.max(callCounterForProgressBar, 0);
    }

    private int getCallCounterForProgressBar() {
        return callCounterForProgressBar;
    }


    /**
     * Each call adds one pending request and must be paired with hideProgressBar. While prices are
     * hidden the counter is left as it is.
     */
    public void showProgressBar() {
        if (isShowPrice) {
            setCallCounterForProgressBar(getCallCounterForProgressBar() + 1);
            progressBar.setVisibility(View.VISIBLE);
            infoIconView.setVisibility(View.GONE);
            priceTextView.setVisibility(View.GONE);
        } else {
            infoIconView.setVisibility(View.GONE);
            priceTextView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * counter related progressBar bar
     */
    public void hideProgressBar() {
        // The spinner stays until every show has a matching hide: two shows and one hide keep it,
        // and the second hide restores the price. A hide at zero clamps and still restores the
        // views, even when the price text is empty.
        if (isShowPrice) {
            setCallCounterForProgressBar(getCallCounterForProgressBar() - 1);
            if (getCallCounterForProgressBar() == 0) {
                progressBar.setVisibility(View.GONE);
                priceTextView.setVisibility(View.VISIBLE);
                // Uses the same condition as the fare-dialog branch of onClickListener, so the
                // icon appears only when a tap can open that dialog.
                if (fare != null && priceToDisplay > 0 && !isLegendsAndFOPCompanyAccount()) {
                    infoIconView.setVisibility(View.VISIBLE);
                } else {
                    infoIconView.setVisibility(View.GONE);
                }
            }
        } else {
            infoIconView.setVisibility(View.GONE);
            priceTextView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private boolean isLegendsAndFOPCompanyAccount() {
        return legendsAndFOPCompAccount;
    }

    private void setLegendAndFOPCompAccount(boolean fopCompanyAcct) { // uses the InitParameters.isLegend() flag together with a company account FOP
        legendsAndFOPCompAccount = getContext() != null && AppState.getInitParameters(getContext()).isLegend() && fopCompanyAcct;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Gates only the form-of-payment tap; coupon and price taps still reach their callbacks.
        isShowPaymentOptionsDialog = enabled;
        super.setEnabled(enabled);
    }

    /* ================Click listeners============ */

    /**
     * On click listener to call for onPaymentOptionsSelected()
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view's id; the listener is attached to the form-of-payment
            // wrapper, the price area and, if enabled, the coupon wrapper.
            if (v.getId() == R.id.fop_views_wrapper) {
                if (isShowPaymentOptionsDialog && callback != null) {
                    callback.onPaymentOptionsSelected();
                }
            } else if (v.getId() == R.id.coupon_code_views_wrapper) { // handle on click of coupon code and button views
                if (callback != null)
                    callback.openCouponDialog();
            } else if (v.getId() == R.id.price_touch_area_payment_view && (fare != null && priceToDisplay > 0 && !isLegendsAndFOPCompanyAccount() || fare != null &&
                    fare.getSubjectToConditions() != null)) {
                if (callback != null)
                    callback.openFareDescDialog(fareItems, fare);

            } else if (AppState.getInitParameters(getContext()).isShowPricingPolicy()) {
                if (callback != null)
                    callback.onShowPricingPolicy(); // On show pricing policy clicked
            }

        }
    };


    /*================Callbacks interfaces==================*/

    /**
     * Interface for callback to onPaymentOptionsSelected() event
     */
    public interface PaymentMovingViewInterface {
        /**
         * Fired from the form-of-payment tap while the view is enabled.
         */
        void onPaymentOptionsSelected();

        void onShowPricingPolicy();

        void openCouponDialog();

        /**
         * fareItems may be null or left over from an earlier fare, since it is not reset together
         * with fare.
         */
        void openFareDescDialog(List<Ws_FareItem> fareItems, Ws_Fare fare);
    }

    /**
     * Callback for car price changes.
     */
    public interface CarPriceBehaviorInterface {

        /**
         * Price was changed.
         */
        void onCarPriceChange(boolean c);

    }


}
