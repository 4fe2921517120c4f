/*
 * A container that inflates a layout holding a main action button and a secondary button.
 * addNewMainButton sets the main button's click listener, title, font, text style and background
 * from a button type, then re-applies the enabled state remembered in isMainButtonEnabled.
 * mainButtonSet, isOnScreen and actionButtonType are flags and values stored for callers to read
 * and change.
 */
package com.sellarel.jlimomapprototype.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.font.RobotoTypefaceManager;

public class MainActionButtonContainer extends RelativeLayout {

    private boolean mainButtonSet = false;

    public boolean isMainButtonSet() {
        return mainButtonSet;
    }

    public void setMainButtonSet(boolean mainButtonSet) {
        this.mainButtonSet = mainButtonSet;
    }

    private RelativeLayout rootView;
    private TrButton mainButton;
    private TrButton secondaryButton;
    private LSReservationActionButton.ActionButtonType actionButtonType;
    private boolean isMainButtonEnabled = true;
    private boolean isOnScreen = false;

    private View.OnClickListener DEFAULT_ON_CLICK_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public MainActionButtonContainer(Context context) {
        super(context);
        init();
    }

    public MainActionButtonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A disabled button gets a flat colour and an enabled one gets the company selector. The state
     * is remembered so later calls to addNewMainButton keep it.
     */
    public void setMainButtonEnable(boolean isEnable) {
        isMainButtonEnabled = isEnable;
        if (!isEnable) {
            mainButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.disabled_button_color));
        }else {
            mainButton.setBackgroundResource(R.drawable.selector_button_background_company);
        }
        mainButton.setClickable(isEnable);
        mainButton.setEnabled(isEnable);
    }

    public boolean isOnScreen() {
        return isOnScreen;
    }

    public void setOnScreen(boolean onScreen) {
        isOnScreen = onScreen;
    }

    private void init() {
        RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.main_action_button_container, this);
        rootView = layout;
        mainButton = rootView.findViewById(R.id.main_action_button);
        secondaryButton = rootView.findViewById(R.id.show_secondary_view_button);
    }

    public void addNewMainButton(LSReservationActionButton.ActionButtonType buttonType, View.OnClickListener onClickListener, boolean shouldBlinker) {
        this.actionButtonType = buttonType;
        mainButton.setOnClickListener(onClickListener);
        mainButton.setTrText(buttonType.title);
        Typeface tf = RobotoTypefaceManager.obtainTypeface(getContext(), 6);
        mainButton.setTypeface(tf);
        mainButton.setTextAppearance(getContext(), R.style.ButtonStyle_ActionButton_Text);
        mainButton.setBackgroundResource(R.drawable.selector_button_background_company);
        setMainButtonSet(true);
        // Re-applies the stored flag. A button disabled before this call therefore stays disabled
        // with the disabled colour.
        setMainButtonEnable(isMainButtonEnabled);
    }

    /**
     * GONE removes the secondary button from layout entirely rather than leaving an empty space.
     */
    public void showSecondaryButton(boolean shouldShow) {
        if (shouldShow) {
            secondaryButton.setVisibility(VISIBLE);
        } else {
            secondaryButton.setVisibility(GONE);
        }
    }

    public void setSecondaryButtonOnClickListener(View.OnClickListener onClickListener) {
        if (onClickListener == null) {
            onClickListener = DEFAULT_ON_CLICK_LISTENER;
        }
        secondaryButton.setOnClickListener(onClickListener);
    }

    public LSReservationActionButton.ActionButtonType getActionButtonType() {
        return actionButtonType;
    }

     public void setActionButtonType(LSReservationActionButton.ActionButtonType actionButtonType) {
        this.actionButtonType = actionButtonType;
    }
}
