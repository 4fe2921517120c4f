/*
 * Shows car classes as a list of rows, each with an icon, a description, passenger and luggage
 * counts, optional misc-charge icons and an optional price. The owner fills the adapter's state
 * through its setters; onBindViewHolder reads that state for each row and hands it to
 * CarClassItemViewHolder.bindView, which rebuilds the row's option views on every bind. A tap on a
 * row passes that row's CarClassObj to the selection consumer.
 */
package com.sellarel.jlimomapprototype.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.jlimomapprototype.view.IconView;
import com.sellarel.jlimomapprototype.view.SettingView;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.sellarel.ws.obj.Ws_Icon;
import com.sellarel.ws.obj.Ws_MiscChargeLkupItem;
import com.sellarel.ws.obj.Ws_Value;
import com.sellarel.ws.obj.car.Ws_CarPrice;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarClassRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = CarClassRecyclerAdapter.class.getCanonicalName();

    /**
     * The setters only store values and call no notify method, so the owner must trigger a refresh
     * for changes to reach rows already on screen.
     */
    private List<CarClassObj> data = new ArrayList<>();
    private boolean isShowPrice = false;
    private Map<String, Ws_CarPrice> priceMap;
    /**
     * -1 means no hourly pricing; bindView uses the hourly rate only when hours is above 0.
     */
    private Double hours = -1d;
    private CarClassObj selectedCarObj;
    private Consumer<CarClassObj> carClassConsumer;

    public CarClassRecyclerAdapter() {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_carclass, parent, false);
        return new CarClassItemViewHolder(view);
    }

    /**
     * The price is looked up in priceMap by the row's car class id only when isShowPrice is set; a
     * missing entry, or showing turned off, passes null and the price field is hidden. A row is
     * marked selected when its item equals selectedCarObj.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CarClassItemViewHolder)holder).bindView(data.get(position), isShowPrice ? priceMap.get(data.get(position).getCarClass().getCarClassId()) : null, data.get(position).equals(selectedCarObj), hours);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The list is kept by reference, so it stays shared with the caller and later edits to it
     * change what the adapter shows.
     */
    public void setData(List<CarClassObj> data) {
        this.data = data;
    }

    public void setPriceMap(Map<String, Ws_CarPrice> priceMap) {
        this.priceMap = priceMap;
    }

    public void setHours(double hours) {
        this.hours = hours;
    }

    public void setSelectedDataObj(CarClassObj obj) {
        this.selectedCarObj = obj;
    }

    public void setCarClassSelectionConsumer(Consumer<CarClassObj> consumer) {
        this.carClassConsumer = consumer;
    }

    public void setShowCarPrice(boolean isShowPrice) {
        this.isShowPrice = isShowPrice;
    }

    /**
     * Each holder binds its views once through ButterKnife when created, then is rebound to
     * different rows as RecyclerView reuses it.
     */
    public class CarClassItemViewHolder extends RecyclerView.ViewHolder {

        @BindDimen(R.dimen.luggage_passenger_view_size_on_car_class_list_dialog)
        int passengerLuggageSize;

        @BindView(R.id.li_carclass_icon_iconview)
        IconView carClassIcon;

        @BindView(R.id.car_class_dialog_wrapper)
        RelativeLayout wrapper;

        @BindView(R.id.li_carclass_name_textview)
        TrRobotoTextView carClassText;

        @BindView(R.id.li_carprice_textview)
        TrRobotoTextView carPriceTV;

        @BindView(R.id.li_carclass_options_container_ll)
        LinearLayout optionsContainer;

        private final Context context;

        public CarClassItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.li_carclass_container)
        void onItemClicked(View view) {
            // With no consumer set, taps do nothing. When the holder has no adapter position,
            // getAdapterPosition gives -1 and data.get throws, which the empty catch drops; errors
            // thrown inside the consumer go to the logging error handler instead.
            if (carClassConsumer != null) {
                try {
                    Observable.just(data.get(getAdapterPosition()))
                            .subscribe(carClassConsumer, throwable -> Logger.print(TAG, "can not select car class"));
                } catch (Throwable ignore) {
                }
            }
        }

        public void bindView(CarClassObj data, Ws_CarPrice priceObj, boolean isSelected, Double hours) {
            // Holders are reused, so earlier passenger, luggage and misc-charge views are cleared
            // before new ones are added; without this they would pile up on each rebind.
            optionsContainer.removeAllViews();

            Ws_Icon icon = data.getCarClass().getIcon();
            // A class without an icon falls back to the bundled default icon name.
            if (icon != null) {
                carClassIcon.setIcon(data.getCarClass().getIcon().getName());
            } else {
                carClassIcon.setIcon("cc_default.png");
            }

            // The passenger and luggage badges share the same size, colors and
            // setIgnoreSetState(true) setup, and differ only in their icons and the count they
            // show.
            SettingView passengers = new SettingView(context);
            passengers.setLayoutParams(new ViewGroup.LayoutParams(passengerLuggageSize, passengerLuggageSize));
            passengers.setIcon(IconUtils.loadIcon(context, "setting_passengers.png"));
            passengers.setIconSelected(IconUtils.loadIcon(context, "setting_passengers_selected.png"));
            passengers.setViewBackgroundColor(Color.parseColor("#ffd4d4d4"));
            passengers.setBackgroundColorSelected(Color.parseColor("#ff616161"));
            passengers.setAmountBackgroundColor(Color.parseColor("#00ffffff"));
            passengers.setAmountTextColor(context.getResources().getColor(R.color.company_primary));
            passengers.setIgnoreSetState(true);

            SettingView luggage = new SettingView(context);
            luggage.setLayoutParams(new ViewGroup.LayoutParams(passengerLuggageSize, passengerLuggageSize));
            luggage.setIcon(IconUtils.loadIcon(context, "setting_luggage.png"));
            luggage.setIconSelected(IconUtils.loadIcon(context, "setting_luggage_selected.png"));
            luggage.setViewBackgroundColor(Color.parseColor("#ffd4d4d4"));
            luggage.setBackgroundColorSelected(Color.parseColor("#ff616161"));
            luggage.setAmountBackgroundColor(Color.parseColor("#00ffffff"));
            luggage.setAmountTextColor(context.getResources().getColor(R.color.company_primary));
            luggage.setIgnoreSetState(true);

            // Counts come straight from the car class, e.g. a passenger quantity of 4 shows 4 on
            // the passenger badge.
            passengers.setValue(Ws_Value.fromInt(data.getCarClass().getPassangerQty()));
            luggage.setValue(Ws_Value.fromInt(data.getCarClass().getLuggageQty()));

            optionsContainer.addView(passengers);
            optionsContainer.addView(luggage);

            carClassIcon.setBackPaintColor(Color.parseColor("#00ffffff"));

            carClassText.setTrText(data.getCarClass().getCarClassDesc());

            // With hours set, the price is hourly rate times hours, e.g. 45.0 × 2.5 shows
            // "$112.5". Otherwise isMedi shows the collect amount, and anything else shows price
            // plus stops, e.g. 80.0 + 10.0 shows "$90.0"; that amount is rounded to cents first.
            // A price of 0 or less hides the field.
            if (priceObj != null) {
                if (priceObj != null && priceObj.getPrice() > 0) {
                    if (hours > 0) {
                        carPriceTV.setTrText("$" + (priceObj.getHourlyRate() * hours));
                    } else {
                        double value = AppState.isMedi(context) ?
                                priceObj.getCollectAmt() : (priceObj.getPrice() + priceObj.getStopsAmt());
                        String sValue = String.valueOf(Math.round(value * 100) / 100.0);
                        carPriceTV.setTrText("$" + sValue);
                    }
                    carPriceTV.setVisibility(View.VISIBLE);
                } else {
                    // The text is set to N/A but the field is then hidden, so it does not appear.
                    carPriceTV.setTrText("N/A");
                    carPriceTV.setVisibility(View.GONE);
                }
            } else {
                carPriceTV.setVisibility(View.GONE);
            }

            // Misc-charge icons appear only when both init parameters are on; each charge adds one
            // 35dp square badge after the luggage badge, using the same icon for the normal and
            // selected states.
            if (AppState.getInitParameters(context).isUseMiscJobOptions() &&
                    AppState.getInitParameters(context).isShowMiscChargesInCarClassList()) {
                // Any exception stops adding badges silently, leaving those added before it in
                // place.
                try {
                    if (data.getCarClass().getMiscChargeList() != null) {
                        for (Ws_MiscChargeLkupItem miscCharge: data.getCarClass().getMiscChargeList()) {
                            SettingView miscChargeItem = new SettingView(context);
                            miscChargeItem.setLayoutParams(new ViewGroup.LayoutParams((int) DisplayUtils.dp2pixel(context, 35),
                                    (int) DisplayUtils.dp2pixel(context, 35)));
                            miscChargeItem.setIcon(IconUtils.loadIcon(context, miscCharge.getIcon()));
                            miscChargeItem.setIconSelected(IconUtils.loadIcon(context, miscCharge.getIcon()));
                            miscChargeItem.setViewBackgroundColor(Color.parseColor("#ffd4d4d4"));
                            miscChargeItem.setBackgroundColorSelected(Color.parseColor("#ff616161"));
                            miscChargeItem.setAmountBackgroundColor(Color.parseColor("#00ffffff"));
                            miscChargeItem.setIgnoreSetState(true);
                            optionsContainer.addView(miscChargeItem);
                        }
                    }
                } catch (Exception e) {}
            }

            // Selected rows get the company primary color at alpha 51 of 255, about 20 percent;
            // both branches set alpha explicitly, so a reused holder matches the row it now shows.
            if (isSelected) {
                wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.company_primary));
                wrapper.getBackground().setAlpha(51);
            } else {
                wrapper.setBackgroundColor(Color.WHITE);
                wrapper.getBackground().setAlpha(255);
            }
        }
    }
}
