/*
 * Shows a dialog that confirms or collects the building number of a Ws_Address and hands the
 * address back through Callback.onOk. show() normalizes the address's building string, parses
 * dash-separated ranges into shared fields (part1, part2, the range bounds, partsCount) and picks
 * LIST mode, a wheel of numbers, or ENTER_FIELD mode, a text box. The dialog's onShow listener
 * then loads the wheel from addrStrArray. The OK button runs isPassingCriteria against those
 * parsed fields and rejects an entry equal to the initial building before getAddress writes the
 * choice back. The mode is kept only as the visibility of the two body layouts, so show() must run
 * before any button handler or getAddress.
 */
package com.sellarel.jlimomapprototype.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.DisplayUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrEditText;
import com.sellarel.jlimomapprototype.view.TrRobotoTextView;
import com.sellarel.ws.obj.Ws_Address;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * One instance owns one Dialog, built in the constructor, and may be shown repeatedly. show()
 * resets the address, the list items and the condensed flag, but the parsed ranges and parts are
 * only overwritten by the parse methods.
 */
public class AddressCheckDlg {

    public static final String TAG = AddressCheckDlg.class.getName();

    private final Context context;
    private Dialog dialog;

    private Ws_Address address;
    private Callback callback;

    private TrButton skipButton;
    private TrButton okButton;
    private TrRobotoTextView title;
    private TrRobotoTextView buildingCurrentNumberTv;
    private TrRobotoTextView chooseNumberLabelTv;
    private TrEditText buildingNumberEt;
    private WheelView addrWheelView;
    private LinearLayout bodyBuildingListLayout;
    private LinearLayout bodyBuildingEnterLayout;
    private ArrayWheelAdapter<String> addrAdapter;
    /**
     * Items for the wheel, replaced by the parse methods and read only when the dialog shows, so
     * they must be ready before dialog.show().
     */
    private String[] addrStrArray = {};
    private ArrayList<String> buildingItems;

    /**
     * Bounds parsed from the initial building. For 210-217-210-220, minRange is 217, maxRange is
     * 220, the condensed bounds are 210217 and 210220, and diff is 3.
     */
    private int maxRange = 0;
    private int minRange = 0;
    private int condensedMaxRange = 0;
    private int condensedMinRange = 0;
    private int diff = 0;
    /**
     * Number of dash-separated parts of the initial building. isPassingCriteria and
     * handleException act only on 2 or 4.
     */
    private int partsCount = 0;

    /**
     * The first two parts of the initial building, used in hint texts and to reinsert the dash of
     * a condensed entry.
     */
    private String part1;
    private String part2;
    /**
     * Building string after removeAndReplace, or empty when the address has no building.
     */
    private String initialBuilding;

    /**
     * Reassigned by each letter check, so they carry nothing between calls.
     */
    private Pattern pattern;
    private Matcher matcher;

    /**
     * Set by handleContainsDashes when a dashless entry is accepted as a condensed range number,
     * and read by getAddress to put the dash back.
     */
    private boolean isCondensedFormat = false;
    private boolean allowSkipDialog = false;

    // Constructor
    public AddressCheckDlg(Context ctx) {
        this.context = ctx;
        init();
    }

    // Getter
    protected Context getContext() {
        return context;
    }

    private void init() {
        ViewGroup rootView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_address_check, null);

        buildingItems = new ArrayList<>();

        bodyBuildingListLayout = rootView.findViewById(R.id.ac_dlg_body_building_list);
        bodyBuildingEnterLayout = rootView.findViewById(R.id.ac_dlg_body_building_edit);
        okButton = rootView.findViewById(R.id.ac_dlg_ok_btn);
        skipButton = rootView.findViewById(R.id.ac_dlg_skip_btn);
        title = rootView.findViewById(R.id.ac_dlg_title);
        buildingNumberEt = rootView.findViewById(R.id.ac_dlg_bldng_num_et);
        chooseNumberLabelTv = rootView.findViewById(R.id.ac_dlg_bldng_num_tv);
        buildingCurrentNumberTv = rootView.findViewById(R.id.ac_dlg_current_bldng_num_tv);
        addrWheelView = rootView.findViewById(R.id.ac_wheel_addr);
        // Gives the wheel three blank rows until onShow installs the real adapter.
        addrWheelView.setViewAdapter(new ArrayWheelAdapter<String>(
                getContext(), new String[]{"", "", ""}));

        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The adapter is rebuilt on every show from the addrStrArray that show() just
                // computed, so the wheel always reflects the latest address.
                addrAdapter = new ArrayWheelAdapter<String>(getContext(), addrStrArray);
                addrAdapter.setItemResource(R.layout.wheel_addr_text_item);
                addrAdapter.setItemTextResource(R.id.wheel_text_item_textview);
                addrWheelView.setViewAdapter(addrAdapter);
                addrWheelView.setVisibleItems(7);
                if (allowSkipDialog) {
                    // show skip button
                    skipButton.setVisibility(View.VISIBLE);
                }
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    Logger.print(TAG, "Address check dialog skipped by user;" );
                    // Skipping bypasses isPassingCriteria, so the current wheel item or the
                    // unchecked typed text is still written into the returned address.
                    callback.onOk(getAddress());
                    hideKeyboard();
                    dialog.dismiss();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: isPassingCriteria may set isCondensedFormat, which getAddress
                // needs, and only then does isBuildingMatching reject a repeat of the initial
                // building. When either check fails, the dialog stays open.
                if(isPassingCriteria()){
                    Logger.print(TAG, "Criteria Passed");
                    // reject an entry that equals the initial building
                    if(!isBuildingMatching()){
                        if(callback != null){
                            callback.onOk(getAddress());
                            hideKeyboard();
                            dialog.dismiss();
                        }
                    } else{
                        // A rejected match leaves the dialog open without changing the hint.
                        Logger.print(TAG, "The Addresses Matched - ERROR");
                    }
                } else {
                    Logger.print(TAG, "Criteria Did Not Pass");
                }
            }
        });
    }

    /**
     * In LIST mode this takes the wheel's current item text, and in ENTER_FIELD mode the trimmed
     * typed text. Each value is written as the building only when non-empty; otherwise the
     * existing building is kept. It returns null in LIST mode if onShow has not yet built the
     * adapter. A condensed entry 210218 with part1 210 is stored as 210-218.
     */
    public Ws_Address getAddress() {
        if (getDialogMode() == DialogMode.LIST) {
            if (addrWheelView!=null) {
                if (addrAdapter == null) {
                    return null;
                }
                String res = (String) addrAdapter.getItemText(addrWheelView.getCurrentItem());
                if (res != null  && !res.isEmpty()) {
                    address.setBuilding(res);
                }
            }
        }  else if (getDialogMode() == DialogMode.ENTER_FIELD){
            String res = buildingNumberEt.getText().toString().trim();
            if (res != null  && !res.isEmpty()) {
                if (isCondensedFormat) {
                    address.setBuilding(reverseCondensedBuildingStr());
                } else {
                    address.setBuilding(res);
                }
            }
        }
        address.prepareAddress();
        return address;
    }

    /**
     * Only ENTER_FIELD mode is validated. LIST mode, or an undetermined mode, passes, because
     * wheel items come from the parsed range. An empty entry fails without a hint, and with no
     * initial building any non-empty entry passes. Otherwise partsCount and the letters in the
     * initial building pick a handler, and any partsCount other than 2 or 4 fails.
     */
    private boolean isPassingCriteria() {

        if (getDialogMode() == DialogMode.ENTER_FIELD) {
            try {
                // Some scenario checks:
                // 1. BUILDING STRING IF CHECKS:
                if (!isBuildingStrNullOrEmpty()) {
                    // 2. INITIAL BUILDING STRING CHECKS:
                    if (address.getBuilding() == null) {
                        return true;
                    }
                    // 4 PARTS
                    if (partsCount == 4) {
                        // With four parts the initial building always has dashes, so one of these
                        // two branches is always taken.
                        if (isInitialBuildingContainingLetters() && isInitialBuildingContainingDashes()) { // if C-455-C-487
                            return handleContainsLettersDashes();
                        } else if (!isInitialBuildingContainingLetters() && isInitialBuildingContainingDashes()) { // if 210-217-210-220
                            return handleContainsDashes();
                        }
                    }
                    // 2 PARTS
                    else if (partsCount == 2) {
                        if (isInitialBuildingContainingLetters()) { // if C-455
                            return handleContainsLetters();
                        } else if (isOnlyNumbers()) {                               // if 5526
                            return handleContainsOnlyNumbers();
                        } else {
                            buildingNumberEt.getText().clear();
                            buildingNumberEt.setHintTextColor(getContext().getResources().getColor(R.color.material_red_300));
                            buildingNumberEt.setTrHint("Invalid building, e.g. " + part1);
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.print(TAG, e.getMessage());
                handleException();
            }
            return false;
        }
        return true;
    }

    /**
     * A null callback is replaced by SimpleCallback, which only closes the dialog, and a null
     * address just dismisses it. A building without a dash, such as 455, needs no check: the
     * callback receives the address at once and the dialog is not shown. A null building opens the
     * text box for free entry.
     */
    public void show(Ws_Address address, boolean isBuildingNumberError, boolean allowSkipDialog, Callback callback) {
        if (dialog != null) {
            this.callback = callback != null ? callback : new SimpleCallback();
            this.allowSkipDialog = allowSkipDialog;
            // These texts are only set here and not restored, so they remain for later shows of
            // the same instance.
            if (isBuildingNumberError) {
                title.setText("Building Number Missing");
                chooseNumberLabelTv.setText("Enter Building Number");
                buildingCurrentNumberTv.setVisibility(View.GONE);
            }
            if (address != null) {
                this.address = address;
                buildingItems.clear();
                isCondensedFormat = false;
                if (address.getBuilding() != null) {

                    this.initialBuilding = removeAndReplace(address.getBuilding());
                    // LIST is the default. The parse methods switch to ENTER_FIELD for lettered
                    // ranges and for numeric ranges wider than 20.
                    setDialogMode(DialogMode.LIST);
                    if (!checkAddressTypeNSetValues()) {
                        this.callback.onOk(address);
                        return;
                    }
                } else {
                    this.initialBuilding = "";
                    setDialogMode(DialogMode.ENTER_FIELD);
                }
                // dialog.show() fires onShow, which reads addrStrArray, so parsing has to happen
                // first.
                dialog.show();
                Point point = new Point();
                DisplayUtils.getDisplaySize(dialog.getWindow().getWindowManager().getDefaultDisplay(), point);
                // Applied after show(), this sets the window width to point.x as filled by
                // DisplayUtils.getDisplaySize, with the height wrapping the content.
                dialog.getWindow().setLayout(point.x, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns false only when the building has no dash, meaning there is no range to confirm.
     */
    private boolean checkAddressTypeNSetValues() {
        if (isInitialBuildingContainingLetters() && isInitialBuildingContainingDashes()) { // letters and dashes
            parseLettersNumbersDashes();
        } else if (isInitialBuildingContainingDashes()) { // only dashes
            parseNumbersDashes();
        } else {
            return false;
        }
        return true;
    }

    /**
     * The comparison ignores dashes on both sides. With initial 210-217-210-220, both
     * 210-217-210-220 and 210217210220 count as matching and are rejected, while 210-218 does not.
     */
    private boolean isBuildingMatching() {

        if (getDialogMode() == DialogMode.ENTER_FIELD) {
            String res = buildingNumberEt.getText().toString().trim();
            if (res != null && !res.isEmpty()) {
                return res.equals(initialBuilding) || res.replaceAll("-", "").equals(initialBuilding.replaceAll("-", ""));
            } else
                return false;
        } else
            return false;
    }

    /**
     * Only ASCII digits count, and an empty entry gives false.
     */
    private Boolean isOnlyNumbers() {
        Boolean hasNumbers = false;
        String buildingString = buildingNumberEt.getText().toString().trim();
        if(buildingString != null && !buildingString.isEmpty()) {
            if (buildingString.matches("[0-9]+")) {
                // true only has numbers
                hasNumbers = true;
            }
        }
        return hasNumbers;
    }

    private boolean isBuildingStrNullOrEmpty() {
        String buildingStr = buildingNumberEt.getText().toString().trim();
        return buildingStr == null || buildingStr.isEmpty();
    }

    private boolean isBuildingStrContainingDashes() {
        String buildingStr = buildingNumberEt.getText().toString().trim();
        return buildingStr != null && !buildingStr.isEmpty() && buildingStr.contains("-");
    }

    /**
     * Only ASCII letters count, so an entry of digits and dashes gives false.
     */
    public boolean isBuildingStrContainingLetters() {
        String buildingStr = buildingNumberEt.getText().toString().trim();
        pattern = Pattern.compile("[a-zA-Z]+");
        matcher = pattern.matcher(buildingStr);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        } // true if the string contains at least one letter
    }

    /**
     * Same letter test as above, applied to the normalized initial building.
     */
    public boolean isInitialBuildingContainingLetters() {
        pattern = Pattern.compile("[a-zA-Z]+");
        matcher = pattern.matcher(initialBuilding);
        if (matcher.find()) {
            return true;
        } else {
            return false;
        } // true if the string contains at least one letter
    }

    private boolean isInitialBuildingContainingDashes() {
        return initialBuilding != null && !initialBuilding.isEmpty() && initialBuilding.contains("-");
    }

    /**
     * Hides the soft keyboard through the edit text's window token, which works whichever mode is
     * showing.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(buildingNumberEt.getWindowToken(), 0);
    }

    /**
     * setDialogMode:
     * Set the dialog layout to one of two view enums
     * @param mode
     */
    private void setDialogMode(DialogMode mode) {
        switch (mode) {
            case ENTER_FIELD:
                bodyBuildingEnterLayout.setVisibility(View.VISIBLE);
                bodyBuildingListLayout.setVisibility(View.GONE);
                break;
            case LIST:
                bodyBuildingEnterLayout.setVisibility(View.GONE);
                bodyBuildingListLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Derives the mode from layout visibility. It returns null when both or neither body layout is
     * visible, as before setDialogMode has run, and callers then act in neither mode.
     */
    private DialogMode getDialogMode() {
        if (bodyBuildingEnterLayout != null && bodyBuildingListLayout != null) {
            if (bodyBuildingEnterLayout.getVisibility() == View.VISIBLE &&
                    bodyBuildingListLayout.getVisibility() == View.GONE) {
                return DialogMode.ENTER_FIELD;

            } else if (bodyBuildingEnterLayout.getVisibility() == View.GONE &&
                    bodyBuildingListLayout.getVisibility() == View.VISIBLE) {
                return DialogMode.LIST;
            }
        }
        return null;
    }

    /**
     * Collapsing dash runs first leaves at most one trailing dash, so C--455- becomes C-455 and
     * the later split sees no empty middle parts.
     */
    private String removeAndReplace(String building) {
        if (building != null && !building.isEmpty()) {
            building = building.replaceAll("--+", "-"); // replaces multiple dashes with single dash
            return StringUtils.removeEnd(building, "-"); // remove last dash
        } else {
            return building;
        }
    }

    /**
     * The bounds are inclusive: for 210-250, 250 passes and 251 clears the box and shows the red
     * hint. Overflowing input throws to the catch in isPassingCriteria.
     */
    private boolean handleContainsOnlyNumbers() {
        String res = buildingNumberEt.getText().toString().trim();
        if (Integer.valueOf(res) >= minRange && Integer.valueOf(res) <= maxRange) {
            return true;
        } else {
            buildingNumberEt.getText().clear();
            buildingNumberEt.setHintTextColor(getContext().getResources().getColor(R.color.material_red_300));
            buildingNumberEt.setTrHint("Invalid building, not within range");
            return false;
        }
    }

    /**
     * For a lettered two-part building such as C-455, any entry holding at least one ASCII letter
     * passes, with no range check.
     */
    private boolean handleContainsLetters() {
        if (isBuildingStrContainingLetters()) {
            // accepts any entry containing a letter, e.g. C-222 or C255
            return true;
        } else {
            buildingNumberEt.getText().clear();
            buildingNumberEt.setHintTextColor(getContext().getResources().getColor(R.color.material_red_300));
            buildingNumberEt.setTrHint("Invalid building, e.g. " + part1);
            return false;
        }
    }

    /**
     * For a lettered four-part building such as C-455-C-487, any entry with both a letter and a
     * dash passes.
     */
    private boolean handleContainsLettersDashes() {
        if (isBuildingStrContainingLetters() && isBuildingStrContainingDashes()) {
            // 1.) ACCEPTS: ANY C-123
            return true;
        } else {
            buildingNumberEt.getText().clear();
            buildingNumberEt.setHintTextColor(getContext().getResources().getColor(R.color.material_red_300));
            buildingNumberEt.setTrHint("Invalid building, e.g. " + part1 + "-" + part2);
            return false;
        }
    }

    /**
     * For a numeric four-part building such as 210-100-210-150, two kinds of entry pass. One is an
     * entry whose part after its single dash lies within 100..150; only that part is compared. The
     * other is a digit-only entry within 210100..210150, which also sets isCondensedFormat. Every
     * other entry clears the box and shows the red hint.
     */
    private boolean handleContainsDashes() {
        if (!isBuildingStrContainingLetters() && isBuildingStrContainingDashes()) { // (4 parts) Contains (only) Dashes and No Letters
            // 1.) ACCEPTS: (scenario A) ONLY 210-222
            // 2.) ACCEPTS: (scenario B) ONLY 21022
            if (isWithinMaxMinRangeNContainsDashes()) {
                // SCENARIO $ matches scenario A, 210-222
                return true;
            }
        } else if (!isBuildingStrContainingLetters() && !isBuildingStrContainingDashes()) { // does not contain any letters or dashes
            // For example, 210120 lies between 210100 and 210150, so it is accepted and getAddress
            // later stores 210-120.
            if (isWithinCondensedMaxMinRanges()) {
                // range 210-222 entered as 21022 (condensed)
                // SCENARIO $ matches scenario B, 21022
                isCondensedFormat = true;
                return true;
            } else {
                buildingNumberEt.getText().clear();
                buildingNumberEt.setHintTextColor(getContext().getResources().getColor(R.color.material_red_300));
                buildingNumberEt.setTrHint("Invalid building, e.g. " + part1 + "-" + part2);
                return false;
            }
        }
        // fall back when none of the criteria above passed
        buildingNumberEt.getText().clear();
        buildingNumberEt.setHintTextColor(getContext().getResources().getColor(R.color.material_red_300));
        buildingNumberEt.setTrHint("Invalid building, e.g. " + part1 + "-" + part2);
        return false;
    }

    /**
     * The entry must split into exactly two parts, so 210-120-5 fails. A non-numeric second part
     * throws a NumberFormatException to the caller's catch.
     */
    private boolean isWithinMaxMinRangeNContainsDashes() {
        String[] parts = buildingNumberEt.getText().toString().trim().split("-");
        return parts.length == 2 && Integer.valueOf(parts[1]) >= minRange && Integer.valueOf(parts[1]) <= maxRange;
    }

    private boolean isWithinCondensedMaxMinRanges() { // take the int equivalent
        String res = buildingNumberEt.getText().toString().trim();
        return Integer.valueOf(res) >= condensedMinRange && Integer.valueOf(res) <= condensedMaxRange;
    }

    /**
     * Inserts a dash after the first occurrence of part1, which replaceFirst treats as a regex.
     * For example, 210120 with part1 210 gives 210-120.
     */
    private String reverseCondensedBuildingStr() {
        String res = buildingNumberEt.getText().toString().trim();
        return res.replaceFirst(part1, part1+"-");
    }

    /**
     * parseLettersNumbersDashes:
     * Parses a building string that contains letters, numbers, and dashes.
     */
    private void parseLettersNumbersDashes() {
        // Scenario 1:  C-455
        // Scenario 2:  C-455-C-487
        String[] parts = initialBuilding.split("-"); // the hyphens are literal, not a special character
        // partsCount is recorded even for counts that neither branch handles, and
        // isPassingCriteria then rejects those.
        partsCount = parts.length;
        // overall array to service spinner
        addrStrArray = new String[0];
        try {
            if (parts.length == 4) { // C-455-C-487 case
                part1 = parts[0];
                part2 = parts[1];
                // Only a shared prefix switches to the text box. For C-455-C-487 the label reads
                // C-455 to C-487 and the hint reads e.g. C-455.
                if (parts[0].equals(parts[2])) { // if 1st and 3rd part match, e.g. C-455-C-487, then ask for the number
                    buildingCurrentNumberTv.setTrText(parts[0] + "-" + parts[1] + " to " + parts[2] + "-" + parts[3]);
                    setDialogMode(DialogMode.ENTER_FIELD);
                    buildingNumberEt.setTrHint("e.g. " + parts[0] + "-" + parts[1]);
                }
            } else if (parts.length == 2) { // C-455 case
                part1 = parts[0];
                part2 = parts[1];
                setDialogMode(DialogMode.ENTER_FIELD);
                buildingCurrentNumberTv.setTrText(parts[0] + " to " + parts[1]);
                buildingNumberEt.setTrHint("e.g. " + parts[0]);
            }
        } catch (Exception e) {
            Logger.print(TAG, e.getMessage());
        }
    }

    /**
     * parseNumbersDashes:
     * Parses a building string that starts with only numbers and includes dashes.
     */
    private void parseNumbersDashes() {
        // Scenario 1:  210-220
        // Scenario 2:  210-217-210-220
        String[] parts = initialBuilding.split("-");
        // An exception in the parsing below is only logged, and any fields assigned before it keep
        // their new values.
        partsCount = parts.length;
        // overall array to service spinner
        addrStrArray = new String[0];
        try {
            if (parts.length == 4) { // 210-217-210-220
                part1 = parts[0];
                part2 = parts[1];
                if (parts[0].equals(parts[2])) { // if 1st and 3rd case matches, e.g. 210-217-210-220, then populate list
                    diff = Integer.parseInt(parts[3]) - Integer.parseInt(parts[1]);
                    maxRange = Integer.parseInt(parts[3]);
                    minRange = Integer.parseInt(parts[1]);
                    // for determining condensed format
                    condensedMaxRange = Integer.parseInt(parts[2]+parts[3]);
                    condensedMinRange = Integer.parseInt(parts[0]+parts[1]);
                    // A range spanning up to 21 numbers goes to the wheel, and a wider one needs
                    // typing. For example, 217 to 220 gives four items.
                    if (diff <= 20) {
                        setDialogMode(DialogMode.LIST);
                        for (int i = minRange; i <= maxRange; i++) {
                            // Integer.parseInt drops leading zeros from the prefix, so for a
                            // prefix of 0210 the items read 210-217 and so on.
                            buildingItems.add(Integer.parseInt(parts[0]) + "-" + i);
                        }
                        // set objects
                        addrStrArray = buildingItems.toArray(new String[buildingItems.size()]);
                    } else {
                        setDialogMode(DialogMode.ENTER_FIELD);
                        buildingCurrentNumberTv.setTrText(parts[0] + "-" + parts[1] + " to " + parts[2] + "-" + parts[3]);
                        buildingNumberEt.setTrHint("e.g. " + parts[0] + "-" + parts[1]);
                    }
                }
            } else if (parts.length == 2) { // 210-220
                part1 = parts[0];
                part2 = parts[1];
                // A reversed range such as 220-210 gives a negative diff, so LIST mode is chosen
                // with no items, because the loop never runs.
                diff = Integer.parseInt(parts[1]) - Integer.parseInt(parts[0]);
                maxRange = Integer.parseInt(parts[1]);
                minRange = Integer.parseInt(parts[0]);
                if (diff > 20) {
                    setDialogMode(DialogMode.ENTER_FIELD);
                    buildingCurrentNumberTv.setTrText(parts[0] + " to " + parts[1]);
                    buildingNumberEt.setTrHint("e.g. " + parts[0]);
                } else {
                    setDialogMode(DialogMode.LIST);
                    for (int i = minRange; i <= maxRange; i++) {
                        // Plain numbers are listed here, so 210-212 yields 210, 211 and 212.
                        buildingItems.add(i+"");
                    }
                    // set objects
                    addrStrArray = buildingItems.toArray(new String[buildingItems.size()]);
                }
            }
        } catch (Exception e) {
            Logger.print(TAG, e.getMessage());
        }
    }

    /**
     * Shows a dash-style hint for four-part buildings and a prefix-only hint for two-part ones.
     * Any other count leaves the box unchanged.
     */
    private void handleException() {
        if (partsCount==4) {
            buildingNumberEt.getText().clear();
            buildingNumberEt.setHintTextColor(getContext().getResources().getColor(R.color.material_red_300));
            buildingNumberEt.setTrHint("Invalid Building, eg. " + part1 + "-" +part2);
        } else if (partsCount==2) {
            buildingNumberEt.getText().clear();
            buildingNumberEt.setHintTextColor(getContext().getResources().getColor(R.color.material_red_300));
            buildingNumberEt.setTrHint("Invalid building, e.g. " + part1);
        }
    }

    /**
     * The two body layouts the dialog can show. getDialogMode reads back which one is visible.
     */
    enum DialogMode {
        LIST, ENTER_FIELD;
    }

    /**
     * Simple callback implementation that hides the keyboard and dismisses the dialog
     */
    public class SimpleCallback implements AddressCheckDlg.Callback {
        @Override
        public void onOk(Ws_Address res) {
            if (dialog != null) {
                hideKeyboard();
                dialog.dismiss();
            }
        }
    }

    /**
     * onOk receives either the address from getAddress, which can be null in LIST mode before the
     * adapter exists, or the untouched address when no check is needed.
     */
    public interface Callback {
        void onOk(Ws_Address res);
    }
}
