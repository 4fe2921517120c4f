/*
 * Shows a reservation's coupon: a placeholder hint when none is set, or the coupon code and an
 * optional verification line once refreshPromoCodeCouponView receives one. Both constructors run
 * init, which inflates the layout and looks up every text view before any refresh can use them.
 * The flag for showing the coupon code is only stored and read back here.
 */
package com.sellarel.jlimomapprototype.view.movingpanelviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.reservation.ReservationSummaryItemType;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.view.IReservationOptionChangeView;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.Ws_Coupon;

/**
 * On Update updates the view with the selected promo code.
 */

public class PromoCodeMovingPanelView extends LinearLayout implements IReservationOptionChangeView {


    private TrTextView promoCodeAmountTextView;
    private TrTextView verificationTextView;
    private TrTextView promoCode;

    private LinearLayout promoCodeDetailsWrapper;
    private TrTextView placeholderTextView;
    private ImageView giftCardIcon;

    /**
     * Read in init to choose the placeholder hint text.
     */
    private boolean showAddPromoCodeHint = false;
    /**
     * Stored and returned by the methods below; drawing in this view does not read it.
     */
    private boolean showCouponCodeOnPaymentView = true;

    public PromoCodeMovingPanelView(Context context) {
        super(context);
        init();
    }

    public PromoCodeMovingPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout into this view, recolors the coupon icon, finds the text views and sets
     * the placeholder hint.
     */
    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.promo_code_moving_panel_view, this);

        giftCardIcon = linearLayout.findViewById(R.id.gift_card_icon_moving_panel);
        giftCardIcon.setImageDrawable(IconUtils.recolorIcon(getContext(), "ic_coupon.png"));

        // Shown in place of the placeholder while a coupon is set.
        this.promoCodeDetailsWrapper = linearLayout.findViewById(R.id.prono_code_details_wrapper);
        this.promoCodeAmountTextView = linearLayout.findViewById(R.id.promo_code_amount_moving_panel);
        this.verificationTextView = linearLayout.findViewById(R.id.promo_code_verification_moving_panel);
        this.promoCode = linearLayout.findViewById(R.id.promo_code_moving_panel);
        this.promoCode.setTextColor(Color.BLACK);
        this.placeholderTextView = linearLayout.findViewById(R.id.promo_code_place_holder);
        // The hint is picked here, during construction, from the flag's value at that moment.
        String hintText = showAddPromoCodeHint ? "Add promo code" : "Add coupon";
        placeholderTextView.setTrHint(hintText);

    }

    /**
     * A null coupon brings the placeholder back, and the earlier coupon texts stay in their hidden
     * views. A non-null coupon rewrites the code line, and a null verification clears that line so
     * a previous coupon's verification is not left showing. The amount view is not written here.
     */
    public void refreshPromoCodeCouponView(Ws_Coupon promoCodeObj) {
        if (promoCodeObj != null) {
            placeholderTextView.setVisibility(View.GONE);
            promoCodeDetailsWrapper.setVisibility(View.VISIBLE);
            promoCode.setFormatTrText("Coupon: %s", promoCodeObj.getCouponCd());
            String couponVerification = promoCodeObj.getCouponVerification();
            if (couponVerification != null) {
                verificationTextView.setFormatTrText("Verification: %s", promoCodeObj.getCouponVerification());
            } else {
                verificationTextView.setText("");
            }
        } else {
            placeholderTextView.setVisibility(View.VISIBLE);
            promoCodeDetailsWrapper.setVisibility(View.GONE);
        }

    }

    public void setShowAddPromoCodeHint(boolean showAddPromoCodeHint) {
        this.showAddPromoCodeHint = showAddPromoCodeHint;
    }

    @Override
    public ReservationSummaryItemType getReservationType() {
        return ReservationSummaryItemType.COUPON_CODE;
    }

    /**
     * Writes the same flag as setShowCouponCodeOnPaymentView.
     */
    public void showOnlyVerificationCode(boolean showCouponCodeOnPaymentView) {
        this.showCouponCodeOnPaymentView = showCouponCodeOnPaymentView;
    }

    public boolean isShowCouponCodeOnPaymentView() {
        return showCouponCodeOnPaymentView;
    }

    public void setShowCouponCodeOnPaymentView(boolean showCouponCodeOnPaymentView) {
        this.showCouponCodeOnPaymentView = showCouponCodeOnPaymentView;
    }
}
