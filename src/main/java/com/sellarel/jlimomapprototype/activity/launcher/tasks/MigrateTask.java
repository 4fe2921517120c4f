/*
 * Moves data once from a WebView local-storage SQLite file into the app's database directory, then
 * reads a stored profile id and device id from its ItemTable. A non-blank device id is saved. If a
 * device id is known and the profile id is positive, the profile is fetched and set as current, a
 * sign-in analytics event is logged, and payments are loaded and cached. The copy happens only
 * when the old file exists and the new one does not, so launches after the first copy return at
 * once. Every exit, including any caught exception, calls the listener's onSuccess(null).
 */
package com.sellarel.jlimomapprototype.activity.launcher.tasks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.AnalyticUtils;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.ws.obj.EventType;
import com.sellarel.ws.obj.payment.Ws_Payments;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MigrateTask extends LauncherTask {
  public static final String TAG = MigrateTask.class.getCanonicalName();
  private final String FILE_NAME = "file__0.localstorage";
  private final String LOCAL_STORAGE_PATH = "app_webview/Local Storage";
  private final int DB_VERSION = 1;

  public MigrateTask(Context context) {
    super(context);
  }

  @Override
  public void execute() {
    try {
      // This is the target path in the app's database directory. DbHelper later opens it by the
      // same FILE_NAME.
      File dbPath = getContext().getDatabasePath(FILE_NAME);
      PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
      String dataDir = packageInfo.applicationInfo.dataDir;
      File oldDbPath = new File(dataDir + "/" + LOCAL_STORAGE_PATH + "/" + FILE_NAME);

      if (oldDbPath.exists()) {
        // An existing target means migration already ran, so it is not copied or read again.
        if (!dbPath.exists()) {
          DeviceUtils.copyFile(oldDbPath, dbPath);
        } else {
          getLauncherTaskListener().onSuccess(null);
          return;
        }
      } else {
        getLauncherTaskListener().onSuccess(null);
        return;
      }

      // The helper's onCreate and onUpgrade only log, so opening the copied file creates or drops
      // no tables.
      DbHelper dbHelper = new DbHelper(getContext());
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      if (database == null) {
        getLauncherTaskListener().onSuccess(null);
        return;
      }

      Logger.print(TAG, "db open = " + database.isOpen());
      // Only the two wanted keys are selected; any other rows in ItemTable are ignored.
      Cursor cursor = database.query("ItemTable", new String[]{"key", "value"}, "key = ? or key = ?",
              new String[]{"jlimo_profile", "jlimo_device_id"}, null, null, null);
      // On an empty cursor, isAfterLast is already true, so the loop body never runs.
      cursor.moveToFirst();
      String deviceId = null;
      // The -1 sentinel fails the profileId > 0 check, which skips the profile fetch when the key
      // is absent.
      int profileId = -1;
      String jlimo_device_id = "jlimo_device_id", jlimo_profile = "jlimo_profile";

      try {
        while (!cursor.isAfterLast()) {
          String key = cursor.getString(cursor.getColumnIndex("key"));
          boolean isProfile = jlimo_profile.equals(key);
          if (isProfile) {
            // A value that is not numeric throws NumberFormatException. The finally block closes
            // the cursor first, then the outer catch reports success.
            profileId = Integer.valueOf(new String(convertFromBlob(cursor.getBlob(cursor.getColumnIndex("value"))), "UTF-8"));
          } else if (jlimo_device_id.equals(key)) {
            deviceId = new String(convertFromBlob(cursor.getBlob(cursor.getColumnIndex("value"))), "UTF-8");
          }
          cursor.moveToNext();
        }
      } finally {
        cursor.close();
        dbHelper.close();
      }

      // A blank or missing device id leaves any device id already stored untouched.
      if (deviceId != null && !deviceId.trim().isEmpty()) {
        DeviceUtils.setDeviceId(getContext(), deviceId);
      }

      // The stored device id is checked here, not the local one, so an id saved on an earlier run
      // also qualifies.
      if (DeviceUtils.getDeviceId(getContext()) != null && profileId > 0) {
        ProfileUtils.getProfileInfo(getContext(), profileId, new ProfileUtils.CheckProfileInfoCallback() {
          @Override
          public void onSuccess(Ws_Profile profileInfo) {
            if (profileInfo != null) {
              AppState.setCurrentProfile(getContext(), profileInfo);
              HashMap<String, String> params = new HashMap<String, String>();
              params.put(AnalyticUtils.SIGN_IN_TYPE, AnalyticUtils.SignInUpTypes.MIGRATION.typeName);
              if (getContext() != null) {
                AnalyticUtils.logEvent(getContext(), EventType.PROFILE_SIGN_IN, params);
              }
              // The listener is signalled only after the payment load finishes, so the launcher
              // waits for it.
              PaymentUtils.loadAndCachePayments(getContext(), new PaymentUtils.LoadPaymentsCallback() {
                @Override
                public void onSuccess(Map<Integer, Ws_Payments> paymentsList, String serverMessage) {
                  if (paymentsList != null) {
                    PaymentUtils.processServerMessage(getContext(), paymentsList, true);
                  }
                  getLauncherTaskListener().onSuccess(null);
                }

                @Override
                public void onError(String message) {
                  getLauncherTaskListener().onSuccess(null);
                }
              });
            } else {
              getLauncherTaskListener().onSuccess(null);
            }
          }

          @Override
          public void onError(String message) {
            getLauncherTaskListener().onSuccess(null);
          }
        });
      } else {
        getLauncherTaskListener().onSuccess(null);
      }
    } catch (Exception e) {
      Logger.print(TAG, "error " + e.getMessage());
      e.printStackTrace();
      getLauncherTaskListener().onSuccess(null);
    }
  }

  /**
   * Opens the copied file by name at version 1 so it can be queried through the normal
   * SQLiteOpenHelper API.
   */
  class DbHelper extends SQLiteOpenHelper {
    private DbHelper(Context context) {
      super(context, FILE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
      Logger.print(TAG, "onCreate()");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
      Logger.print(TAG, "onUpgrage()");
    }
  }

  // keeps every second byte of the stored value
  private byte[] convertFromBlob(byte[] blob) {
    // Integer division drops a trailing odd byte. For example, a 5-byte blob yields 2 bytes, taken
    // from indices 0 and 2.
    byte[] result = new byte[blob.length / 2];
    for (int i = 0; i < result.length; i++) {
      int index = i * 2;
      if (index < blob.length) {
        result[i] = blob[index];
      }
    }
    return result;
  }
}
