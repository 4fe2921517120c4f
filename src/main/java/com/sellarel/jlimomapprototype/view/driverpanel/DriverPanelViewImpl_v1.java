/*
 * Shows a driver and car summary panel, inflated from driver_panel_layout_1, with a full view and
 * alternate collapsed views. At construction, init looks up every child view.
 * countDriverPanelSizeAndViewToShow then reads the app's init parameters to decide which fields
 * are visible, the panel height in dp, and which collapsed view (car-id-only, plate-and-car-info
 * or the dial7 panel) cross-fades with the full view. setData fills the text fields from a
 * reservation or car info object, and setETAToShow and setDriverPicture update their parts
 * separately. collapsing(delta) drives the fade, while onMeasure forces the height from
 * getDriverPanelSize_DP.
 */
package com.sellarel.jlimomapprototype.view.driverpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.IRecyclable;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.IconUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.view.RatingBarView;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.car.Ws_CarInfoExt;

import java.util.Locale;

public class DriverPanelViewImpl_v1 extends LinearLayout implements IRecyclable, IDriverPanel {

    public static String TAG = DriverPanelViewImpl_v1.class.getName();

    /**
     * Height floor in dp: getDriverPanelSize_DP never returns less than this, and the car-id-only
     * mode sets the size to exactly this value.
     */
    public static int COLLAPSED_PANEL_SIZE_DP = 45;
    private LinearLayout carIdOnlyView;
    private ProgressBar imageProgressBar;
    private ImageView driverImage;
    private TrTextView carNumberTV;
    private TrRobotoTextView carIdTVFromCarIdOnlyView;
    private TrRobotoTextView carIdDial7Panel;
    private TrRobotoTextView carInfoDial7Panel;
    private TrRobotoTextView driverNameDial7Panel;
    private TrRobotoTextView driverNameTV;
    private TrRobotoTextView carInfoTV;
    private TrRobotoTextView carPlateTV;
    private TrRobotoTextView ratingTV;
    private TrTextView ETALabel;
    private RatingBarView ratingRB;
    private TrRobotoTextView ETAOnCarInfoCollapsedView;
    private TrRobotoTextView ETAOnCarIdOnlyView;
    private TrRobotoTextView carPlateCollapsedTV;
    private RelativeLayout driverImageContainer;
    private LinearLayout fullDriverInfoView;
    private LinearLayout ratingViewContainer;
    private LinearLayout collapsedView;
    private TrRobotoTextView carInfoCollapsedTV;
    private LinearLayout dial7collapsedDriverPanel;
    private LinearLayout plateAndCarInfoView;

    /**
     * Set from the init parameters, or forced true when hiding the picture leaves nothing else to
     * show; while true the full view stays gone and collapsing does nothing.
     */
    private boolean isShowCarIdOnly = false;

    /**
     * Panel height in dp used by onMeasure; countDriverPanelSizeAndViewToShow may replace this
     * default with a computed sum or the collapsed size.
     */
    private int driverPanelSize_DP = 120; // Default


    public void setDriverPanelSize(int driverPanelSize) {
        this.driverPanelSize_DP = driverPanelSize;
    }

    /**
     * Clamps to the collapsed size, so a computed height of 30 dp or 0 dp still measures as 45 dp.
     */
    public int getDriverPanelSize_DP() {
        return Math.max(driverPanelSize_DP, COLLAPSED_PANEL_SIZE_DP);
    }

    public DriverPanelViewImpl_v1(Context context) {
        super(context);
        init();
    }


    public DriverPanelViewImpl_v1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public DriverPanelViewImpl_v1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {

        // Inflating with this view as parent attaches the layout's children to it, so every lookup
        // below searches this panel's subtree.
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.driver_panel_layout_1, this);

        fullDriverInfoView = root.findViewById(R.id.driver_info_panel_wrapper);


        driverNameTV = root.findViewById(R.id.dpl_driver_name_tv);
        carInfoTV = root.findViewById(R.id.dpl_driver_car_info_tv);
        carPlateTV = root.findViewById(R.id.dpl_driver_car_plate_tv);
        carNumberTV = root.findViewById(R.id.dpl_driver_car_id_comp_name_tv);

        ratingViewContainer = root.findViewById(R.id.raiting_view_container);
        ratingTV = root.findViewById(R.id.dpl_driver_rating_tv);
        ratingRB = root.findViewById(R.id.dpl_driver_rating_rb);
        ratingRB.setMaxRating(5);
        // The rating starts at the 5-star maximum with text "5" until setData replaces them.
        ratingRB.setRating(5); // default
        ratingTV.setTrText("5"); // default
        driverImageContainer = root.findViewById(R.id.dpl_driver_image_container);

        imageProgressBar = root.findViewById(R.id.dpl_progress_bar);
        imageProgressBar.setIndeterminate(true);
        driverImage = root.findViewById(R.id.dpl_driver_iv);
        // The image stays hidden behind the indeterminate progress bar until setDriverPicture
        // supplies a bitmap or the fallback icon.
        driverImage.setVisibility(INVISIBLE);

        ETALabel = root.findViewById(R.id.driver_panel_eta_label);

// collapse part of the view
        plateAndCarInfoView = root.findViewById(R.id.regular_collapsed_driver_panel);
        carInfoCollapsedTV = root.findViewById(R.id.regular_collapsed_driver_panel_car_info);
        carPlateCollapsedTV = root.findViewById(R.id.regular_collapsed_driver_panel_car_info_car_plate);
        ETAOnCarInfoCollapsedView = root.findViewById(R.id.regular_collapsed_driver_panel_car_info__eta);

        dial7collapsedDriverPanel = root.findViewById(R.id.dial_7_collapsed_driver_panel);
        carInfoDial7Panel = root.findViewById(R.id.dial_7_collapsed_driver_panele_car_info);
        carIdDial7Panel = root.findViewById(R.id.dial_7_collapsed_driver_panel_car_id);
        driverNameDial7Panel = root.findViewById(R.id.dial_7_collapsed_driver_panel_diver_name);

        carIdOnlyView = root.findViewById(R.id.car_id_driver_panel);
        carIdTVFromCarIdOnlyView = root.findViewById(R.id.car_id_driver_panel_car_id);
        ETAOnCarIdOnlyView = root.findViewById(R.id.car_id_driver_panel_eta);

        // Must run after every findViewById above, since it toggles visibility on these views and
        // picks collapsedView from them; collapsedView stays unassigned if this is skipped.
        if (getContext() != null)
            countDriverPanelSizeAndViewToShow(AppState.getInitParameters(getContext()));

    }


    /**
     * Applies the init parameters: visibility of each field, the panel height and the collapsed
     * view used by collapsing. The car-id-only branch returns early, leaving the full view gone
     * and the individual field toggles untouched.
     */
    private void countDriverPanelSizeAndViewToShow(Ws_InitParam initParameters) {
        if (getContext() == null)
            return;

        isShowCarIdOnly = initParameters.isShowOnlyCarIdOnDriverPanel();

        // Without the picture, the height is 30 dp for each field still shown. For example, name
        // and plate shown with make and rating hidden gives 60, and all four hidden gives 0, which
        // switches to the car-id-only view.
        if (initParameters.isHideDriverPictureFromDriverPanel()) {
            int sum = 0;
            sum += initParameters.isMobileHideDriverName() ? 0 : 30;
            sum += !initParameters.isMobileShowCarPlate() ? 0 : 30;
            sum += initParameters.isHideCarMakeFromDriverPanel() ? 0 : 30;
            sum += initParameters.isHideRatingViewFromDriverPanel() ? 0 : 30;
            setDriverPanelSize(sum);
            if (sum == 0)
                isShowCarIdOnly = true;
        }

        if (isShowCarIdOnly) {
            // will show only car id number on a driver panel
            setDriverPanelSize(COLLAPSED_PANEL_SIZE_DP);
            fullDriverInfoView.setVisibility(GONE);
            carIdOnlyView.setVisibility(VISIBLE);
            collapsedView = carIdOnlyView;
            return;
        }


        driverNameTV.setVisibility(initParameters.isMobileHideDriverName() ? GONE : VISIBLE);


        carNumberTV.setVisibility(initParameters.isHideCarIdFromDriverPanel() ? GONE : VISIBLE);

        if (initParameters.isMobileShowCarPlate()) {
            carPlateTV.setVisibility(VISIBLE);
            carPlateCollapsedTV.setVisibility(VISIBLE);
        } else {
            carPlateTV.setVisibility(GONE);
            carPlateCollapsedTV.setVisibility(GONE);
        }

        if (initParameters.isHideCarMakeFromDriverPanel()) {
            carInfoTV.setVisibility(GONE);
            carInfoCollapsedTV.setVisibility(GONE);
        } else {
            carInfoTV.setVisibility(VISIBLE);
            carInfoCollapsedTV.setVisibility(VISIBLE);
        }

        ratingViewContainer.setVisibility(initParameters.isHideRatingViewFromDriverPanel() ? GONE : VISIBLE);

        // The picture container is hidden here only; with the flag off it keeps its layout
        // visibility.
        if (initParameters.isHideDriverPictureFromDriverPanel()) {
            driverImageContainer.setVisibility(GONE);
        }

// set up collapsed view after a driver panel collapse
        if (initParameters.isDial7())
            collapsedView = dial7collapsedDriverPanel;
        else {
            // The condition reduces to "plate shown or make shown"; either one gives the
            // plate-and-car-info view content, otherwise only the car id remains to display when
            // collapsed.
            if (initParameters.isMobileShowCarPlate() || (!initParameters.isMobileShowCarPlate() && !initParameters.isHideCarMakeFromDriverPanel()))
                collapsedView = plateAndCarInfoView;
            else
                collapsedView = carIdOnlyView;
        }

        collapsedView.setVisibility(VISIBLE);


        // Starts fully expanded, with the full view opaque and the collapsed view transparent,
        // matching collapsing(1).
        fullDriverInfoView.setAlpha(1F);
        collapsedView.setAlpha(0F);


    }

    /**
     * Hides the progress bar and shows the reservation's bitmap, or the bundled
     * no_profile_image.png when that bitmap is null; reservation must be non-null.
     */
    public void setDriverPicture(Reservation reservation) {

        Bitmap drImage = reservation.getDriverImage();

        if (drImage != null) {
            imageProgressBar.setVisibility(INVISIBLE);
            driverImage.setImageBitmap(reservation.getDriverImage());
            driverImage.setVisibility(VISIBLE);
        } else {
            imageProgressBar.setVisibility(INVISIBLE);
            driverImage.setImageBitmap(IconUtils.loadIcon(getContext(), "no_profile_image.png"));
            driverImage.setVisibility(VISIBLE);
        }

    }

    /**
     * A zero ETA is shown as 1 min, so an imminent arrival does not read 0. Any negative value
     * hides and clears all three ETA labels.
     */
    public void setETAToShow(int eta) {

        if (eta >= 0) {
            if (eta == 0)
                eta = 1;

            ETALabel.setVisibility(VISIBLE);
            ETALabel.setFormatTrText("ETA: %s min", eta);
            ETAOnCarInfoCollapsedView.setVisibility(VISIBLE);
            ETAOnCarInfoCollapsedView.setFormatTrText("ETA: %s min", eta);
            ETAOnCarIdOnlyView.setVisibility(VISIBLE);
            ETAOnCarIdOnlyView.setFormatTrText("ETA: %s min", eta);

        } else {
            ETALabel.setVisibility(GONE);
            ETALabel.setTrText("");
            ETAOnCarInfoCollapsedView.setVisibility(GONE);
            ETAOnCarInfoCollapsedView.setTrText("");
            ETAOnCarIdOnlyView.setVisibility(GONE);
            ETAOnCarIdOnlyView.setTrText("");
        }

    }


    /**
     * A null reservation is ignored. Car text is filled only when both the job info and its car
     * info exist, but the picture is set either way.
     */
    public void setData(Reservation reservation) {

        if (reservation != null) {
            if (reservation.getJobInfo() != null && reservation.getJobInfo().getCarInfo() != null)
                setData(reservation.getJobInfo().getCarInfo());

            setDriverPicture(reservation);
        }

    }

    /**
     * Fills the text views of the full view and the collapsed and dial7 views alike, regardless of
     * which are visible, so switching between them needs no refill.
     */
    public void setData(Ws_CarInfoExt carInfoExt) {

        Logger.print(TAG, "SET DATA");

        if (getContext() != null) {

            driverNameTV.setTrText(carInfoExt.getDriverName() == null ? "" : carInfoExt.getDriverName());
            driverNameDial7Panel.setTrText(carInfoExt.getDriverName() == null ? "" : carInfoExt.getDriverName());


            // The company name prefixes the car id only for a positive affBlngId with a non-null
            // name; for example, name X and car id 12 give "X - 12". A null car id blanks the
            // field even when a prefix exists.
            String compNamePart = (carInfoExt.getAffBlngId() > 0 && carInfoExt.getCompName() != null) ? carInfoExt.getCompName() + " - " : "";

            carNumberTV.setTrText(carInfoExt.getCarId() == null ? "" : compNamePart + carInfoExt.getCarId());

// only car id extended panel
            if (carInfoExt.getCarId() != null) {
                carIdTVFromCarIdOnlyView.setFormatTrText("Car id: %s", carInfoExt.getCarId());
                carIdDial7Panel.setTrText(carInfoExt.getCarId());

            } else {
                carIdTVFromCarIdOnlyView.setTrText("-");
                carIdDial7Panel.setTrText("");
            }

// car
            String color = carInfoExt.getColor() == null ? "" : carInfoExt.getColor();
            String make = carInfoExt.getMake() == null ? "" : carInfoExt.getMake();
            String model = carInfoExt.getModel() == null ? "" : carInfoExt.getModel();
            // The leading space and unused gaps at the ends are removed by trim, so make Ford and
            // model Focus with color hidden yield "Ford Focus".
            String carInfo = " " + make + " " + model;
            if (AppState.getInitParameters(getContext()).isShowCarColorOnDriverPanel())
                carInfo = carInfo + " " + color;

            setCarInfo(carInfo.trim());

            setCarPlate(carInfoExt.getPlate());

// rating
            float driverRating = carInfoExt.getDriverRating();

            // Maps the driver rating onto the 4 to 5 range: 2.5 gives 4.5, 10 gives 6 which is
            // clamped to 5, and zero or negative values give 4.
            float rating = 4 + (driverRating / 5);
            if (rating < 4)
                rating = 4;
            if (rating > 5)
                rating = 5;
            ratingTV.setTrText(String.format(Locale.US, "%.1f", rating));
            ratingRB.setRating(rating);


        } else {
            {
                // Fallback content: blank texts, a rating of 4, and dashes in the car-id view and
                // the collapsed views.
                driverNameTV.setTrText("");
                carInfoTV.setTrText("");
                carPlateTV.setTrText("");
                ratingTV.setTrText("4"); // default
                ratingRB.setRating(4); // default
                carIdTVFromCarIdOnlyView.setTrText("-");
                setCarPlate("");
                setCarInfo("");
            }
        }

        // just in case
        postInvalidate();
    }


    /**
     * A null or empty plate leaves the full view blank but shows "-" in the collapsed view, so
     * that row shows a placeholder.
     */
    private void setCarPlate(String plate) {
        if (plate == null || plate.isEmpty()) {
            carPlateTV.setTrText("");

            carPlateCollapsedTV.setText("-");
        } else {
            carPlateTV.setTrText(plate);


            carPlateCollapsedTV.setTrText(plate);
        }


    }

    /**
     * Overrides the layout height with the configured dp size converted to pixels before
     * measuring, so the panel height follows getDriverPanelSize_DP rather than the XML value.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = (int) DisplayUtils.dp2pixel(getContext(), getDriverPanelSize_DP());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Drops the driver bitmap from the image view; the other views are left as they are.
     */
    public void recycle() {
        if (driverImage != null) {
            driverImage.setImageBitmap(null);
        }

    }

    public int getCollapsedPanelSizeDP() {
        return COLLAPSED_PANEL_SIZE_DP;
    }

    /**
     * Uses the same placeholder rule as setCarPlate: empty info blanks the full view and shows "-"
     * in both collapsed views.
     */
    public void setCarInfo(String carInfo) {
        if (carInfo == null || carInfo.isEmpty()) {
            carInfoTV.setText("");
            carInfoCollapsedTV.setTrText("-");
            carInfoDial7Panel.setTrText("-");
        } else {
            carInfoTV.setTrText(carInfo);
            carInfoCollapsedTV.setTrText(carInfo);
            carInfoDial7Panel.setTrText(carInfo);
        }

    }

    /**
     * delta is expected to run from 0 (collapsed) to 1 (expanded); at 0.25 the collapsed view is
     * 0.75 opaque and the full view 0.25. Ignored in car-id-only mode, where no cross-fade is set
     * up.
     */
    public void collapsing(float delta) {

if (!isShowCarIdOnly) {
    collapsedView.setAlpha((1F - delta));
    fullDriverInfoView.setAlpha(delta);

}

    }


}
