/*
 * Runtime permission requests are matched to callbacks by request code. onRequestPermissions
 * stores the callback under the lowest free code and asks the system. onRequestPermissionsResult
 * finds that callback, collects the PermissionInfo of denied permissions, and reports either
 * granted or rejected. It then frees the code for reuse.
 */
package com.sellarel.jlimomapprototype.activity;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionActivity extends PushNotificationActivity {
    public static final String TAG = PermissionActivity.class.getCanonicalName();
    /**
     * Keys are request codes. An entry lives from the request until its result arrives.
     */
    private SparseArray<RequestPermissionsCallback> callbackArray = new SparseArray<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for codes not registered here are passed to super and otherwise ignored.
        if (callbackArray.get(requestCode) == null) {
            return;
        }
        try {
            List<PermissionInfo> rejectedPermissions = new ArrayList<>();

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    PackageManager packageManager = getPackageManager();
                    try {
                        // A denied permission whose info cannot be found is left out of the
                        // rejected list.
                        PermissionInfo permissionInfo = packageManager.getPermissionInfo(permissions[i], 0);
                        rejectedPermissions.add(permissionInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
            // An interrupted request answers with empty arrays: nothing was granted.
            if (grantResults.length > 0 && rejectedPermissions.isEmpty()) {
                callbackArray.get(requestCode).onPermissionsGranted();
            } else {
                callbackArray.get(requestCode).onPermissionsRejected(rejectedPermissions);
            }

        } finally {
            // In finally, so the code is freed even if the callback throws.
            callbackArray.remove(requestCode);
        }
    }

    public void onRequestPermissions(String[] permissions, RequestPermissionsCallback callback) {
        int requestNumber = getNextIndexForCallback();
        callbackArray.put(requestNumber, callback);
        ActivityCompat.requestPermissions(this, permissions, requestNumber);
    }

    /**
     * Scans up from 0 for the first unused key. With codes 0 and 2 pending, it returns 1.
     */
    private int getNextIndexForCallback() {
        int index = 0;
        while (callbackArray.get(index) != null) {
            ++index;
        }
        return index;
    }


    public interface RequestPermissionsCallback {

        void onPermissionsGranted();

        void onPermissionsRejected(List<PermissionInfo> rejectedPermissions);
    }
}
