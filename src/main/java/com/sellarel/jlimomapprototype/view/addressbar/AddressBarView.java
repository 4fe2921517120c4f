package com.sellarel.jlimomapprototype.view.addressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sellarel.jlimomapprototype.dialog.AddressCheckDlg;
import com.sellarel.ws.obj.Ws_Address;

/**
 * The booking panel's address bar: the pick-up row, and the drop-off row once a pick-up is set.
 * A tapped row turns into an entry field whose text goes to the callback for a look-up; an
 * address set on a row passes the building check first. The drop-off row's delete icon removes
 * the drop-off.
 */
public class AddressBarView extends LinearLayout implements AddressItemView.LSAddressItemTextChange {

    public interface AddressBarCallback {
        void onAddressSearch(AddressItemView.AddressItemType type, String text);

        /**
         * The address set on a row, checked; null when it was removed.
         */
        void onAddressChanged(AddressItemView.AddressItemType type, Ws_Address address);
    }

    private final AddressItemView pickUpItem;
    private final AddressItemView dropOffItem;
    private AddressItemView editingItem;
    private AddressBarCallback callback;

    public AddressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pickUpItem = addItem(AddressItemView.AddressItemType.PICK_UP_ADDRESS_ITEM, "Enter pick-up address");
        dropOffItem = addItem(AddressItemView.AddressItemType.DROP_OFF_ADDRESS_ITEM, "Enter drop-off address");
        dropOffItem.hide();
    }

    private AddressItemView addItem(AddressItemView.AddressItemType type, String hint) {
        AddressItemView item = new AddressItemView(getContext(), type, hint);
        item.setTextEditingCallback(this);
        item.setOnClickListener(v -> setEditing(item));
        addView(item);
        return item;
    }

    public void setAddressBarCallback(AddressBarCallback callback) {
        this.callback = callback;
    }

    public AddressItemView getItem(AddressItemView.AddressItemType type) {
        return type == AddressItemView.AddressItemType.PICK_UP_ADDRESS_ITEM ? pickUpItem : dropOffItem;
    }

    /**
     * Turns the row into an entry field.
     */
    public void setEditing(AddressItemView item) {
        editingItem = item;
        item.setEditable();
    }

    /**
     * The row being edited, else the first row without an address.
     */
    public AddressItemView.AddressItemType getEditingType() {
        if (editingItem != null) {
            return editingItem.getType();
        }
        return pickUpItem.getAddress() == null ? AddressItemView.AddressItemType.PICK_UP_ADDRESS_ITEM : AddressItemView.AddressItemType.DROP_OFF_ADDRESS_ITEM;
    }

    /**
     * Checks the address's building (a range asks for the number) and sets it on the row; an
     * address without a building (an airport, a point) is set as it is.
     */
    public void setAddress(AddressItemView.AddressItemType type, Ws_Address address) {
        if (address.getBuilding() == null) {
            showAddress(type, address);
        } else {
            new AddressCheckDlg(getContext()).show(address, false, true, checked -> showAddress(type, checked));
        }
    }

    /**
     * Shows the address on the row as it is, e.g. the addresses of a stored ride.
     */
    public void showAddress(AddressItemView.AddressItemType type, Ws_Address address) {
        AddressItemView item = getItem(type);
        if (item == editingItem) {
            item.removeFocus();
            item.setNotEditable();
            editingItem = null;
        }
        item.setAddress(address, true);
        if (type == AddressItemView.AddressItemType.DROP_OFF_ADDRESS_ITEM) {
            item.setRightIcon(address != null ? AddressItemView.RightIconType.DELETE_ICON : AddressItemView.RightIconType.NO_ICON);
        } else if (address != null) {
            dropOffItem.showWithAnimation();
        }
        if (callback != null) {
            callback.onAddressChanged(type, address);
        }
    }

    @Override
    public void onTextInAddressBarChange(AddressItemView item, String latestSearchString) {
        if (callback != null) {
            callback.onAddressSearch(item.getType(), latestSearchString);
        }
    }

    @Override
    public void onRightIconButtonPressed(AddressItemView item, boolean isInRemoveButtonMode) {
        if (isInRemoveButtonMode) {
            showAddress(item.getType(), null);
        }
    }

    @Override
    public void onStartEditingAddressBar(AddressItemView item) {
        editingItem = item;
    }

    @Override
    public void onTextStopEditingInAddressBar(AddressItemView item) {
        if (item == editingItem) {
            item.setNotEditable();
            item.setAddress(item.getAddress(), true);
            editingItem = null;
        }
    }
}
