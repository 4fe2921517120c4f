/*
 * Robolectric tests for the launcher's background tasks, each one driven through run(). run()
 * attaches a listener that records either the success result or a "fail: " string, executes the
 * task and polls until one report arrives. The tests cover fetching the e-hail profile of the
 * signed-in customer, loading languages and translations into the local database with a version
 * check, queuing icons that are new or newer on the server, and migrating a device id and profile
 * out of legacy WebView local storage. run() removes the report it returns, so results is empty
 * again before the next call.
 */
package com.sellarel.jlimomapprototype.activity.launcher.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.ws.obj.Ws_Icon;
import com.sellarel.ws.obj.Ws_Language;
import com.sellarel.ws.obj.Ws_Translation;
import com.sellarel.ws.obj.profile.Ws_EhailProfile;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LauncherTasksTest extends AppTestSupport {
    /**
     * Shared by the listener and run(): the callbacks append, run() takes the first entry.
     */
    private final List<Object> results = new ArrayList<>();

    /** Runs the task; its one report (a result, or "fail: message") lands in results. */
    private Object run(LauncherTask task) {
        task.setLauncherTaskListener(new LauncherTask.LauncherTaskListener() {
            @Override
            public void onSuccess(Object result) {
                results.add(result);
            }

            @Override
            public void onFail(String message) {
                results.add("fail: " + message);
            }
        });
        task.execute();
        // Polls until the task has reported once; a task that never reports leaves the wait to end
        // on its own terms.
        waitUntil(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Both the device id "dev-1" and the profile are set, because the e-hail task yields null when
     * either one is missing.
     */
    private static void signIn(int custId) {
        DeviceUtils.setDeviceId(context(), "dev-1");
        AppState.setCurrentProfile(context(), new Ws_Profile(custId));
    }

    @Test
    public void eHailProfileIsFetchedForTheSignedInCustomer() {
        signIn(101);
        Ws_EhailProfile profile = (Ws_EhailProfile) run(new EHailProfileTask(context()));
        assertEquals("EH-101", profile.getEhailId());
    }

    @Test
    public void eHailProfileIsNullWithoutDeviceIdProfileOrServerProfile() {
        // Three null cases in turn: a profile but no device id yet, then a device id with customer
        // 0, then customer 102, whom the test server gives no e-hail profile.
        AppState.setCurrentProfile(context(), new Ws_Profile(101));
        assertNull(run(new EHailProfileTask(context())));
        signIn(0);
        assertNull(run(new EHailProfileTask(context())));
        signIn(102);
        assertNull(run(new EHailProfileTask(context())));
    }

    @Test
    public void languagesAreFetchedAndStored() {
        // LoadLanguages reports null on success; its effect is read back from the database.
        assertNull(run(new LoadLanguages(context())));
        List<Ws_Language> stored = new DbProvider(context()).getLanguageList();
        assertEquals(2, stored.size());
        assertEquals("Reservar un viaje", new DbProvider(context()).getTranslation("es", "Book a ride"));
    }

    @Test
    public void onlyNewerLanguagesAreFetchedAgain() {
        // Stored en is at version 3 and es at version 1, and the device language is English. After
        // the run, en is left untouched (still no translation), while es is fetched and stored at
        // version 2. That shows only languages whose stored version is older are fetched again.
        Locale.setDefault(Locale.US);
        DbProvider db = new DbProvider(context());
        db.updateTranslation(language("en", 3), Collections.<Ws_Translation>emptyList());
        db.updateTranslation(language("es", 1), Collections.<Ws_Translation>emptyList());
        run(new LoadLanguages(context()));
        assertNull(db.getTranslation("en", "Book a ride"));
        assertEquals("Reservar un viaje", db.getTranslation("es", "Book a ride"));
        assertEquals(2, db.getLanguageList().get(1).getVersion());
    }

    // a language the device does not store yet is fetched, whatever the device language
    @Test
    public void aLanguageNewOnTheServerIsFetched() {
        Locale.setDefault(Locale.US);
        DbProvider db = new DbProvider(context());
        // Only English is stored; Spanish is absent on the device, so it is fetched even though
        // the device language is English.
        db.updateTranslation(language("en", 3), Collections.<Ws_Translation>emptyList());
        run(new LoadLanguages(context()));
        assertEquals("Reservar un viaje", db.getTranslation("es", "Book a ride"));
    }

    @Test
    public void languageErrorsStillComplete() {
        server.stop();
        server = null;
        // A failed language load still reports success with null, so the launcher goes on; nothing
        // is written to the database.
        assertNull(run(new LoadLanguages(context())));
        assertEquals(0, new DbProvider(context()).getLanguageList().size());
    }

    @Test
    public void iconsNewOrNewerOnTheServerAreQueued() throws Exception {
        DbProvider db = new DbProvider(context());
        // The stored toolbar icon is at version 2 and the left-side icon at version 0. Two icons
        // are queued in the server's order: the left-side icon, whose server version is newer than
        // 0, and the call-dispatcher icon, which is not stored at all. The toolbar icon is not
        // queued.
        db.saveIcon(new Ws_Icon("toolbar_icon.png", 2), new byte[]{1});
        db.saveIcon(new Ws_Icon("left_side_toolbar_icon.png", 0), new byte[]{1});
        @SuppressWarnings("unchecked")
        List<Ws_Icon> queued = (List<Ws_Icon>) run(new UpdateIconInfo(context()));
        assertEquals(2, queued.size());
        assertEquals("left_side_toolbar_icon.png", queued.get(0).getName());
        assertEquals("call_dispatcher_icon.png", queued.get(1).getName());
    }

    @Test
    public void iconCheckFailsWhenTheServerIsDown() {
        server.stop();
        server = null;
        // Unlike LoadLanguages, the icon check reports a failure, carrying the same message the
        // launcher shows.
        assertEquals("fail: Server unavailable. Please try again later", run(new UpdateIconInfo(context())));
    }

    @Test
    public void legacyStorageIsMigrated() throws Exception {
        // The migration reads this exact path under the app's data directory, from an ItemTable of
        // key and value-blob rows.
        File legacy = new File(context().getApplicationInfo().dataDir, "app_webview/Local Storage/file__0.localstorage");
        legacy.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(legacy, null)) {
            db.execSQL("CREATE TABLE ItemTable (key TEXT, value BLOB)");
            legacyItem(db, "jlimo_device_id", "dev-legacy");
            legacyItem(db, "jlimo_profile", "101");
        }
        // After migration, the device id and the profile of customer 101 are stored as current,
        // and that customer's payments are in the database.
        assertNull(run(new MigrateTask(context())));
        assertEquals("dev-legacy", DeviceUtils.getDeviceId(context()));
        assertEquals(101, AppState.getCurrentProfile(context(), true).getCustId());
        assertEquals("VI ****1111", new DbProvider(context()).getPayments(101).get(0).getDisplayStr());
    }

    @Test
    public void withoutLegacyStorageNothingIsMigrated() {
        // When the legacy file is absent, the task still completes with null and stores nothing.
        assertNull(run(new MigrateTask(context())));
        assertNull(DeviceUtils.getDeviceId(context()));
    }

    private static void legacyItem(SQLiteDatabase db, String key, String value) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        // Values are written as UTF-16LE bytes, the encoding the migration has to read them back
        // from.
        row.put("value", value.getBytes(StandardCharsets.UTF_16LE));
        db.insert("ItemTable", null, row);
    }

    /**
     * Builds a bare language with only its code and version set, which is all the version
     * comparison reads.
     */
    private static Ws_Language language(String code, int version) {
        Ws_Language language = new Ws_Language();
        language.setCode(code);
        language.setVersion(version);
        return language;
    }
}
