/*
 * Shows a driver and car panel from driver_panel_layout_2, with a full panel and one collapsed
 * panel that cross-fade through collapsing(delta). init binds the views with ButterKnife. Unlike
 * the other layout, setData and setDriverPicture read the init parameters on each call instead of
 * setting visibility once at construction. setData fills the text and rating, setDriverPicture and
 * setDriverPictureBitmap handle the image, and setETAToShow handles both ETA labels. Sizes are
 * fixed at 120 dp expanded and 45 dp collapsed and are only reported through the getters;
 * measurement is not overridden here.
 */
package com.sellarel.jlimomapprototype.view.driverpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.view.RatingBarView;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.car.Ws_CarInfoExt;

import java.util.Locale;

public class DriverPanelViewImpl_v2 extends RelativeLayout implements IDriverPanel {

    /**
     * Set to 120 and 45 dp in every constructor before init, and never changed afterwards.
     */
    int EXPANDED_INITIAL_SIZE_DP;
    int COLLAPSED_DRIVER_PANEL_DP;

    public DriverPanelViewImpl_v2(Context context) {
        super(context);
        EXPANDED_INITIAL_SIZE_DP = 120;
        COLLAPSED_DRIVER_PANEL_DP = 45;
        init();
    }

    public DriverPanelViewImpl_v2(Context context, AttributeSet attrs) {
        super(context, attrs);
        EXPANDED_INITIAL_SIZE_DP = 120;
        COLLAPSED_DRIVER_PANEL_DP = 45;
        init();
    }

    public DriverPanelViewImpl_v2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        EXPANDED_INITIAL_SIZE_DP = 120;
        COLLAPSED_DRIVER_PANEL_DP = 45;
        init();
    }

    @BindView(R.id.driver_panel_company_name)
    TrTextView companyName;
    @BindView(R.id.driver_panel_driver_name)
    TrRobotoTextView driverName;
    @BindView(R.id.driver_panel_car_make_model)
    TrTextView carMakeModel;
    @BindView(R.id.driver_panel_car_plates)
    TrTextView carPlateTextView;
    @BindView(R.id.collapsed_driver_panel_car_info)
    TrRobotoTextView collapsedCarInfo;
    @BindView(R.id.collapsed_driver_panel_eta)
    TrRobotoTextView collapsedEta;
    @BindView(R.id.driver_panel)
    RelativeLayout driverPanel;
    @BindView(R.id.collapsed_driver_panel)
    RelativeLayout collapsedDriverPanel;
    @BindView(R.id.driver_panel_image)
    ImageView driverPicture;
    @BindView(R.id.driver_panel_car_id)
    TrTextView carId;
    @BindView(R.id.driver_panel_eta_label)
    TrTextView eta;
    @BindView(R.id.driver_panel_rating_view)
    RatingBarView ratingView;
    @BindView(R.id.driver_panel_rating_text)
    TrRobotoTextView ratingText;
    @BindView(R.id.dpl_driver_image_container)
    RelativeLayout driverImageContainer;

    private void init() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.driver_panel_layout_2, this);
        // Binding must follow inflation, since it fills the annotated fields from the inflated
        // children; using those fields earlier would fail.
        ButterKnife.bind(this, root);
        // Starts with the placeholder image and a full 5-star rating until data arrives.
        driverPicture.setImageBitmap(IconUtils.loadIcon(getContext(), "no_profile_image.png"));
        ratingView.setMaxRating(5);
        ratingView.setRating(5);
    }


    public void setData(Ws_CarInfoExt info) {

        Ws_InitParam initParameters = AppState.getInitParameters(getContext());
        String plate = (StringUtils.isNullOrEmpty(info.getPlate()) ? "" : info.getPlate());

        // Hiding the name is done by blanking the text rather than by changing visibility.
        if (initParameters.isMobileHideDriverName())
            driverName.setTrText("");
        else
            driverName.setTrText(info.getDriverName() == null ? "" : info.getDriverName());


        companyName.setText((info.getAffBlngId() > 0 && info.getCompName() != null) ? info.getCompName() : "");
        carId.setText(StringUtils.isNullOrEmpty(info.getCarId()) ? "" : info.getCarId());

        String color = StringUtils.isNullOrEmpty(info.getColor()) ? "" : info.getColor();
        String make = StringUtils.isNullOrEmpty(info.getMake()) ? "" : info.getMake();
        String model = StringUtils.isNullOrEmpty(info.getModel()) ? "" : info.getModel();
        String carInfo = " " + make + " " + model;
        if (initParameters.isShowCarColorOnDriverPanel())
            carInfo = carInfo + " " + color;
        // carInfo starts with a space, so make Ford and model Focus give " Ford Focus"; the
        // collapsed line puts the plate in front of it.
        carMakeModel.setText(carInfo);
        carPlateTextView.setText(plate);
        collapsedCarInfo.setText(plate + " " + carInfo);

// rating
        if (initParameters.isHideRatingViewFromDriverPanel()) {
            ratingText.setText("");
            ratingView.setRating(0);

        } else {
            float driverRating = info.getDriverRating();
            float rating = 4 + (driverRating / 5);
            if (rating < 4)
                rating = 4;
            if (rating > 5)
                rating = 5;

            // A zero rating shows 5.0 instead of the 4.0 the clamp would give. Other values follow
            // 4 + rating/5, clamped to 4 to 5, so 2.5 gives 4.5.
            if (info.getDriverRating() == 0) {
                ratingView.setRating(5);
                ratingText.setText(String.format(Locale.US, "%.1f", 5f));
            } else {
                ratingView.setRating(rating);
                ratingText.setText(String.format(Locale.US, "%.1f", rating));
            }
        }


    }


    public void setDriverPicture(Reservation reservation) {

        Ws_InitParam initParameters = AppState.getInitParameters(getContext());

        // The image container is shown only when the init parameters enable driver images, falling
        // back to the bundled placeholder when the bitmap is null.
        if (initParameters.isMobileShowDrvrImg()) {
            driverImageContainer.setVisibility(VISIBLE);
            driverPicture.setImageBitmap(null == reservation.getDriverImage() ? IconUtils.loadIcon(getContext(), "no_profile_image.png") : reservation.getDriverImage());
        } else
            driverImageContainer.setVisibility(GONE);


    }

    /**
     * Unlike the other layout, zero is treated as no ETA and hides both labels, as negative values
     * do.
     */
    public void setETAToShow(int ETA) {
        if (ETA > 0) {
            collapsedEta.setVisibility(VISIBLE);
            collapsedEta.setFormatTrText("ETA: %d min", ETA);
            eta.setVisibility(VISIBLE);
            eta.setFormatTrText("ETA: %d min", ETA);
        } else {
            collapsedEta.setVisibility(GONE);
            collapsedEta.setText("");
            eta.setVisibility(GONE);
            eta.setText("");
        }

    }


    public int getCollapsedPanelSizeDP() {
        return COLLAPSED_DRIVER_PANEL_DP;
    }

    public int getDriverPanelSize_DP() {
        return EXPANDED_INITIAL_SIZE_DP;
    }

    /**
     * delta 1 shows the full panel and 0 the collapsed one; values in between blend the two
     * linearly.
     */
    public void collapsing(float delta) {
        collapsedDriverPanel.setAlpha((1F - delta));
        driverPanel.setAlpha(delta);
    }


    /**
     * Sets the image directly without checking the init parameters, so the container's visibility
     * stays as setDriverPicture last set it.
     */
    public void setDriverPictureBitmap(Bitmap finalBitmap) {
        driverPicture.setImageBitmap(null == finalBitmap ? IconUtils.loadIcon(getContext(), "no_profile_image.png") : finalBitmap);
    }
}
