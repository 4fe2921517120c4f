/*
 * Renders one saved payment method as a list row whose front panel slides left to reveal action
 * buttons: delete, edit, set default or verify card, and a back arrow. setData fills the row's
 * icons and texts from a PaymentObj. showActionPanel then picks which buttons to reveal from that
 * same item, flashes the panel background, and slides the panel by 60 dp per visible button.
 * closePanel slides it back to a zero margin and hides the buttons once the animation ends. Every
 * click, on a button or on the panel itself, goes to one listener together with the adapter
 * position stored by setData.
 */
package com.sellarel.jlimomapprototype.view;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;

public class SwipePaymentView extends LinearLayout {

    /**
     * Views looked up from the inflated layout in init; nothing here is null-checked afterwards,
     * so the layout must contain each id.
     */
    ImageView  acctIcon;
    IconView ccIcon;
    TrTextView displayNumberTV;
    TrTextView defaultTV;
    TrTextView corpAcctTV;
    TrTextView fraudTextView;

    View movingPanel;
    View deleteView;
    View setDefaultView;
    View editView;
    TextView setDefaultTextView;
    View backArrowView;

    /**
     * Set by setData; the action-panel methods read this item, so setData must run before
     * showActionPanel is called.
     */
    PaymentObj item;
    /**
     * Stays null until setData runs; the click handler unboxes it to int, so setData must come
     * before any click reaches the listener.
     */
    Integer position = null;
    /**
     * When true, only account-type payments may be offered the set-default button.
     */
    boolean isOnlyAccountCanBeSetToDefault;

    // Size of Credit card type icon on the payment obj = 24 dp
    private final int ICON_TYPE_OF_PAYMENT_SIZE_DP = 24;
    private final int ICON_TYPE_OF_PAYMENT_SIZE_PX = (int) DisplayUtils.dp2pixel(getContext(), ICON_TYPE_OF_PAYMENT_SIZE_DP);

    /**
     * CLOSE is what the back arrow reports; the other three values match the action buttons.
     */
    public enum SwipeButtonType {
        DELETE, EDIT, SET_DEFAULT, CLOSE
    }

    /**
     * A no-op default, so clicks before setSwipePaymentViewListener is called do nothing.
     */
    private SwipePaymentViewListener listener = new SwipePaymentViewListener() {
        public void onActionButtonClicked(SwipePaymentView view, SwipeButtonType type, int position) {}
        public void onSwipeViewClicked(SwipePaymentView view, int position) {}
    };

    /**
     * Routes a click by view id; the four action buttons report a SwipeButtonType and the sliding
     * panel itself reports a plain row click.
     */
    private OnClickListener actionPanelOnClickListener = (view) -> {

        switch (view.getId()) {
            case R.id.swipe_delete:
                listener.onActionButtonClicked(SwipePaymentView.this, SwipeButtonType.DELETE, position);
                break;
            case R.id.swipe_edit:
                listener.onActionButtonClicked(SwipePaymentView.this, SwipeButtonType.EDIT, position);
                break;
            case R.id.swipe_set_default:
                listener.onActionButtonClicked(SwipePaymentView.this, SwipeButtonType.SET_DEFAULT, position);
                break;
            case R.id.swipe_back:
                listener.onActionButtonClicked(SwipePaymentView.this, SwipeButtonType.CLOSE, position);
                break;
            case R.id.moving_platform:
                listener.onSwipeViewClicked(SwipePaymentView.this, position);
                break;
        }
    };

    public SwipePaymentView(Context context) {
        super(context);
        init();
    }

    public SwipePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipePaymentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Hides every action button, except for the set-default button in one case. An unverified card
     * that is pending auth-amount verification keeps that button, labelled to verify the card,
     * visible even when the panel is closed. The item is null-checked because init calls this
     * before any data is set.
     */
    public void afterHideActionPanel() {
        deleteView.setVisibility(GONE);
        editView.setVisibility(GONE);

        if (item != null && item.isCcAuthAmtVerificationPending() && !item.isReenterCvv() ){
            setDefaultView.setVisibility(VISIBLE);
        } else {
            setDefaultView.setVisibility(GONE);
        }
        backArrowView.setVisibility(GONE);
    }

    public void setSwipePaymentViewListener(SwipePaymentViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only ever turns buttons VISIBLE, so it relies on afterHideActionPanel having hidden them
     * earlier. The item is used without a null check, so setData must already have run.
     */
    public void beforeShowActionPanel() {

        // Only account payments carry a JSON body that parses as a mobile account; for every other
        // type wsObj stays null.
        Ws_MobileAccount wsObj = null;
        if (PaymentUtils.isAccount(item.getPaymentType()))
            wsObj = GsonUtils.fromJson(item.getJsonObj(), Ws_MobileAccount.class);

        // Set default is offered only when all of these hold. The payment is not a card-in-car,
        // and it is either not an account or is a charge account. It is not blocked for fraud and
        // not already default. If the only-accounts flag is set, it must be an account. An account
        // must also not be marked inactive in its raw JSON text.
        if (!PaymentUtils.isCCInCar(item.getPaymentType())
                && ((wsObj == null || wsObj.isChargeAccount()) && !item.isBlockedForFraud() && !item.isDefault() && (!isOnlyAccountCanBeSetToDefault || PaymentUtils.isAccount(item.getPaymentType())) && (!PaymentUtils.isAccount(item.getPaymentType()) || !item.getJsonObj().contains("\"activeForUser\":false")))
        ) {
            setDefaultView.setVisibility(VISIBLE);
            backArrowView.setVisibility(VISIBLE);
        }

        // Cash and Google Pay rows never get edit or delete. They can still show set default and
        // the back arrow from the block above.
        boolean isCashOrGpay = PaymentUtils.isCash(item.getPaymentType()) || PaymentUtils.isGooglePay(item.getPaymentType());

        if (!isCashOrGpay) {
            // An account with a non-empty requirements list can be edited; otherwise only a credit
            // card can be, and only when it isn't awaiting verification.
            if (wsObj != null && wsObj.getReqs() != null && !wsObj.getReqs().isEmpty())
                editView.setVisibility(VISIBLE);
                //do not show edit option for pending verification credit cards
            else if (PaymentUtils.isCreditCard(item.getPaymentType())) {
                if (item != null && item.isCcAuthAmtVerificationPending() && !item.isReenterCvv() ){
                    editView.setVisibility(GONE);
                } else {
                    editView.setVisibility(VISIBLE);
                }
            }
            // Delete and back are shown for every non-cash, non-Google-Pay item.
            deleteView.setVisibility(VISIBLE);
            backArrowView.setVisibility(VISIBLE);
        }

    }

    private void init() {

        // Inflating with this as the root attaches the layout's children to this view and returns
        // this view, which is why the cast to SwipePaymentView holds.
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SwipePaymentView pv = (SwipePaymentView) li.inflate(R.layout.fop_list_fragment_adapter_alyout, this);

        acctIcon = pv.findViewById(R.id.fop_list_adapter_account_icon_view);
        ccIcon = pv.findViewById(R.id.fop_list_adapter_cc_icon_view);
        displayNumberTV = pv.findViewById(R.id.li_cc_display_number_TV);
        defaultTV = pv.findViewById(R.id.li_cc_is_default_TV);
        corpAcctTV = pv.findViewById(R.id.li_corp_acct_TV);
        fraudTextView = pv.findViewById(R.id.fraud_cc_text_view);

        movingPanel = pv.findViewById(R.id.moving_platform);

        // Clicking the sliding panel itself is reported as onSwipeViewClicked rather than as an
        // action.
        movingPanel.setOnClickListener(actionPanelOnClickListener);

        deleteView = pv.findViewById(R.id.swipe_delete);
        editView = pv.findViewById(R.id.swipe_edit);
        setDefaultView = pv.findViewById(R.id.swipe_set_default);
        setDefaultTextView = pv.findViewById(R.id.swipte_set_default_text_id);
        backArrowView = pv.findViewById(R.id.swipe_back);

        deleteView.setOnClickListener(actionPanelOnClickListener);
        editView.setOnClickListener(actionPanelOnClickListener);
        setDefaultView.setOnClickListener(actionPanelOnClickListener);
        backArrowView.setOnClickListener(actionPanelOnClickListener);

        // Starts with the action buttons hidden; item is still null here, so set default is hidden
        // too.
        afterHideActionPanel();
    }

    /**
     * Fills the row for one item and may be called again on a recycled view. Each branch below
     * therefore resets the visibility and sizes it depends on. Branches are tested in order:
     * account, then a card or cash linked to a parent account, then a personal card, cash, card in
     * car, and Google Pay.
     */
    public void setData(PaymentObj item, int position, boolean isOnlyAccountCanBeSetToDefault) {

        this.item = item;
        this.position = position;
        this.isOnlyAccountCanBeSetToDefault = isOnlyAccountCanBeSetToDefault;

        // Restores the 28 dp fit-start icon, since a view that earlier showed Google Pay was
        // enlarged to 54 dp with centre-inside scaling. Any layout failure is swallowed.
        try {
            ViewGroup.LayoutParams layoutParams = this.acctIcon.getLayoutParams();
            int dim = (int) DisplayUtils.dp2pixel(getContext(), 28);
            if (layoutParams != null) {
                layoutParams.width = dim;
                layoutParams.height = dim;
                this.acctIcon.setLayoutParams(layoutParams);
            }
            this.acctIcon.setScaleType(ImageView.ScaleType.FIT_START );
            this.acctIcon.setAdjustViewBounds(true);
        } catch (Throwable e) {}

        // A card pending auth-amount verification always shows this button, labelled to verify the
        // card rather than set default. For any other item it starts hidden, as afterHideActionPanel
        // leaves it.
        if (item.isCcAuthAmtVerificationPending() && !item.isReenterCvv() ){
            if (setDefaultView.getVisibility() == GONE) setDefaultView.setVisibility(VISIBLE);
            // The same button carries both labels, so a verify-card tap still reaches the listener
            // as SET_DEFAULT.
            setDefaultTextView.setText(this.getContext().getString(R.string.verify_card));
        } else {
            setDefaultView.setVisibility(GONE);
            setDefaultTextView.setText(this.getContext().getString(R.string.set_npreferred_n_default));
        }

        // A default card still awaiting verification does not show the default label.
        defaultTV.setVisibility((item.isDefault() && !item.isCcAuthAmtVerificationPending()) ? VISIBLE : GONE);

         // Alpha 00 makes the card icon's back paint fully transparent.
         ccIcon.setBackPaintColor(Color.parseColor("#00ffffff"));

        ccIcon.setVisibility(View.VISIBLE);
        displayNumberTV.setVisibility(View.VISIBLE);

        // Account rows show the company icon when a company id exists, or else a generic icon. The
        // account type goes in the number field, and the hidden card icon is not used.
        if ( PaymentUtils.isAccount( item.getPaymentType() ) ) {

            String compId = item.getCompId();
            if (compId != null) {
                acctIcon.setImageBitmap(IconUtils.getCompIconByType(getContext(), IconUtils.CompIconType.ACCOUNT_ICON, item.getCompId()));
            } else {
                acctIcon.setImageBitmap(IconUtils.loadIcon(getContext(), "CH.png"));
            }

            displayNumberTV.setTrText( PaymentUtils.getAccountTypeDescription( item.getPaymentType() ) );
            // Appends " (INACTIVE)" when the account JSON text contains "activeForUser":false, the
            // same text check beforeShowActionPanel uses.
            corpAcctTV.setTrText( item.getDisplayStr() + ( PaymentUtils.isAccount( item.getPaymentType() ) && item.getJsonObj().contains( "\"activeForUser\":false" ) ? " (INACTIVE)" : "" ) );
            ccIcon.setVisibility(View.GONE);
        } else if( ( PaymentUtils.isCreditCard( item.getPaymentType() ) || PaymentUtils.isCash( item.getPaymentType() ) )
                && !StringUtils.isNullOrEmpty( item.getParentAcctDispId() ) ){

            String compId = item.getCompId();
            if (compId != null) {
                acctIcon.setImageBitmap(IconUtils.getCompIconByType(getContext(), IconUtils.CompIconType.ACCOUNT_ICON, item.getCompId()));
            } else {
                acctIcon.setImageBitmap(IconUtils.loadIcon(getContext(), "CH.png"));
            }

            if(PaymentUtils.isCreditCard( item.getPaymentType() )) {
                ccIcon.setIcon(item.getPaymentType() + ".png");
            } else{
                ccIcon.setIcon(IconUtils.recolorIconBitmap(getContext(), "cash.png"));
            }

            // The parent id is shown as is when it contains a digit, and passed through
            // makeFirstWord otherwise.
            corpAcctTV.setTrText( StringUtils.containsDigits( item.getParentAcctDispId() ) ? item.getParentAcctDispId() : StringUtils.makeFirstWord( item.getParentAcctDispId() ) );
            if(item.getDisplayStr() != null) {
                // Shows only the last 7 characters. A 16-character string shows characters 9 to
                // 15, and a 5-character string is kept whole because Math.max clamps the start
                // index to 0.
                displayNumberTV.setTrText( item.getDisplayStr().substring(Math.max(0, item.getDisplayStr().length() - 7), item.getDisplayStr().length()) );
            }

        } else if( ( PaymentUtils.isCreditCard( item.getPaymentType() ) )
                && ( item.isBusinessCard() || item.getParentAcctDispId() == null || item.getParentAcctDispId().isEmpty() ) ){

            // User icon
            acctIcon.setImageResource(R.drawable.ic_user_black);
            // Cc type icon
            ccIcon.setIcon(item.getPaymentType() + ".png");

            // Reached only by cards whose parent id is null or empty, since any card with a parent
            // id took the branch above.
            corpAcctTV.setTrText( "Personal" );

            if(item.getDisplayStr() != null) {
                displayNumberTV.setTrText( item.getDisplayStr().substring(Math.max(0, item.getDisplayStr().length() - 7), item.getDisplayStr().length()) );
            }
        } else if( PaymentUtils.isCash( item.getPaymentType() ) ){

            acctIcon.setImageResource(R.drawable.ic_cash_black);
            // Only cash with no parent account lands here; the card icon and number are hidden.
            corpAcctTV.setTrText( "Cash" );
            ccIcon.setVisibility(View.GONE);
            displayNumberTV.setVisibility(View.GONE);

        } else if ( PaymentUtils.isCCInCar( item.getPaymentType() ) ){

            // A failure to load the icon is swallowed, leaving whatever image the view already
            // held.
            try {
                acctIcon.setImageBitmap(IconUtils.loadIcon(getContext(), item.getPaymentType() + ".png"));
            } catch (Throwable e) { }

            corpAcctTV.setTrText( "Credit Card in Car" );
            ccIcon.setVisibility(View.GONE);
            displayNumberTV.setVisibility(View.GONE);
        } else if ( PaymentUtils.isGooglePay( item.getPaymentType() ) ) {
            try {
                ViewGroup.LayoutParams layoutParams = acctIcon.getLayoutParams();

                // Google Pay gets a 54 dp centre-inside icon. The 28 dp reset at the top of
                // setData undoes it when the view is reused.
                int dim = (int) DisplayUtils.dp2pixel(getContext(), 54);
                if (layoutParams != null) {
                    layoutParams.width = dim;
                    layoutParams.height = dim;
                    acctIcon.setLayoutParams(layoutParams);
                }

                acctIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE );
                acctIcon.setAdjustViewBounds(true);

                acctIcon.setImageResource(R.drawable.google_pay);
            } catch (Exception e) {
                // If setting the size or image fails, a generic payment icon is used instead.
                acctIcon.setImageResource(R.drawable.ic_payment_summary);
            }

            corpAcctTV.setTrText("");
            ccIcon.setVisibility(View.GONE);
            displayNumberTV.setVisibility(View.GONE);
        }

        // Fraud state overrides the default label that was set earlier in this method.
        if (getContext() != null && item.isBlockedForFraud()) {
            fraudTextView.setVisibility(View.VISIBLE);
            defaultTV.setVisibility(View.GONE);
        } else
            fraudTextView.setVisibility(View.GONE);
    }

    /**
     * Slides the panel back to a zero left margin. Its end listener then hides the buttons through
     * afterHideActionPanel.
     */
    public void closePanel() {
        animateMovingPanel(0, movingPanel).start();
    }

    /**
     * Builds, but does not start, a 200 ms ARGB animation of the view's background between two
     * parsed colour strings.
     */
    private ValueAnimator animateColorChange(String colorFrom, String colorTo, final View anmtView) {
        ValueAnimator colorAnimation = new ValueAnimator();
        colorAnimation.setIntValues(Color.parseColor(colorFrom), Color.parseColor(colorTo));
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                anmtView.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.setDuration(200);
        return colorAnimation;
    }

    /**
     * Builds, but does not start, a 200 ms slide from the panel's current left margin to toValue.
     * The cast requires the panel to sit in a RelativeLayout. It starts from the current margin,
     * so a slide interrupted midway continues from where it is.
     */
    private ValueAnimator animateMovingPanel(final int toValue, final View anmtView) {
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) anmtView.getLayoutParams();
        ValueAnimator anim = ValueAnimator.ofInt(relativeParams.leftMargin, toValue);
        anim.setDuration(200);
        anim.addUpdateListener( new SimpleAnimatorUpdateListener(anmtView, relativeParams) );
        anim.addListener(new ValueAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) { }

            @Override
            public void onAnimationEnd(Animator animator) {
                // On end, the info blocks are rearranged for the new state, and a close also hides
                // the buttons.
                setListElementsForOpenState();
                if (toValue == 0)
                    afterHideActionPanel();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancelled slide rearranges the info blocks but does not hide the buttons.
                setListElementsForOpenState();
            }

            @Override
            public void onAnimationRepeat(Animator animator) { }

            // Applies to the moving panel only while its number text is visible. Closed rows
            // centre both info blocks vertically, with the card block on the right. Open rows pin
            // the card block bottom-left and the account block to the top.
            private void setListElementsForOpenState () {
                if ((anmtView.getId() == R.id.moving_platform) && (anmtView.findViewById(R.id.li_cc_display_number_TV).getVisibility() == View.VISIBLE) ) {
                    if (toValue == 0) {
                        RelativeLayout.LayoutParams ccLLparams = (RelativeLayout.LayoutParams) anmtView.findViewById(R.id.fop_list_wrapper_cc_info_wrapper).getLayoutParams();
                        ccLLparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        ccLLparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        ccLLparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        ccLLparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

                        anmtView.findViewById(R.id.fop_list_wrapper_cc_info_wrapper).setLayoutParams(ccLLparams);

                        RelativeLayout.LayoutParams accTypeLLparams = (RelativeLayout.LayoutParams) anmtView.findViewById(R.id.fop_list_adapter_account_info_wrapper).getLayoutParams();
                        accTypeLLparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

                        // Both states keep the same 15 dp left margin on the account block.
                        accTypeLLparams.setMargins((int) DisplayUtils.dp2pixel(getContext(), 15), 0, 0, 0);

                        accTypeLLparams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                        anmtView.findViewById(R.id.fop_list_adapter_account_info_wrapper).setLayoutParams(accTypeLLparams);
                    } else {
                        RelativeLayout.LayoutParams ccLLparams = (RelativeLayout.LayoutParams) anmtView.findViewById(R.id.fop_list_wrapper_cc_info_wrapper).getLayoutParams();
                        ccLLparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        ccLLparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        ccLLparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        ccLLparams.addRule(RelativeLayout.CENTER_VERTICAL, 0);

                        anmtView.findViewById(R.id.fop_list_wrapper_cc_info_wrapper).setLayoutParams(ccLLparams);

                        RelativeLayout.LayoutParams accTypeLLparams = (RelativeLayout.LayoutParams) anmtView.findViewById(R.id.fop_list_adapter_account_info_wrapper).getLayoutParams();
                        accTypeLLparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        accTypeLLparams.addRule(RelativeLayout.CENTER_VERTICAL, 0);

                        accTypeLLparams.setMargins((int) DisplayUtils.dp2pixel(getContext(), 15), 0, 0, 0);

                        anmtView.findViewById(R.id.fop_list_adapter_account_info_wrapper).setLayoutParams(accTypeLLparams);
                    }
                }
            }

        });
        return anim;
    }

    /**
     * Decides which buttons show before measuring them, because the slide distance comes from
     * their visibility.
     */
    public void showActionPanel() {
        beforeShowActionPanel();

        // Flashes the panel from white to light grey and back. The second animation is delayed 200
        // ms so it starts as the first one ends, giving 400 ms in all.
        animateColorChange("#ffffff", "#F5F5F5", movingPanel).start();
        ValueAnimator colorAnimation2 = animateColorChange("#F5F5F5", "#ffffff", movingPanel);
        colorAnimation2.setStartDelay(200);
        colorAnimation2.start();
        float padding = DisplayUtils.dp2pixel(getContext(), 60);
        // Each visible button adds 60 dp. With delete, edit and back visible, the slide is 3 × 60
        // = 180 dp, and the panel's left margin animates to minus that many pixels.
        float slide = (deleteView.getVisibility() == View.VISIBLE ? padding : 0) +
                (editView.getVisibility() == View.VISIBLE ? padding : 0) +
                (setDefaultView.getVisibility() == View.VISIBLE ? padding : 0) +
                (backArrowView.getVisibility() == View.VISIBLE ? padding : 0);
        animateMovingPanel((int)-slide, movingPanel).start();
    }

    /**
     * Null until setData has run.
     */
    public Integer getPosition() {
        return position;
    }

    /**
     * Moves a view horizontally by changing its margins on each animation frame.
     */
    public static class SimpleAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        View view;
        /**
         * The same params object the view already holds; it is mutated on each frame and then
         * reapplied.
         */
        RelativeLayout.LayoutParams relativeParams;

        public SimpleAnimatorUpdateListener(View view, RelativeLayout.LayoutParams relativeParams) {
            this.view = view;
            this.relativeParams = relativeParams;
        }

        @Override
        public void onAnimationUpdate(final ValueAnimator animator) {
            int val = (int) animator.getAnimatedValue();
            // A left margin of val with a right margin of -val shifts the view without changing
            // its width.
            relativeParams.setMargins(val, 0, -val, 0);
            if (view.getId() == R.id.moving_platform) {
                RelativeLayout.LayoutParams iconsParams =
                        (RelativeLayout.LayoutParams)view.findViewById(R.id.panel_that_should_stay_on_same_place).getLayoutParams();
                // The opposite margin on this child cancels the shift, so it stays in place on
                // screen while the panel slides.
                iconsParams.leftMargin = -val;
            }
            // Reapplying the params is what makes the view lay itself out at the new margins.
            view.setLayoutParams(relativeParams);
        }
    }

    /**
     * Receives the view, the stored adapter position and, for buttons, which action was tapped.
     */
    public interface SwipePaymentViewListener {
        void onActionButtonClicked(SwipePaymentView view, SwipeButtonType type, int position);
        void onSwipeViewClicked(SwipePaymentView view, int position);
    }
}
