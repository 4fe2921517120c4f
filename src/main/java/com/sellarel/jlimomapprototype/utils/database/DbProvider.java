/*
 * Keeps the app's data in one SQLite file, with a table per kind: languages and their translated
 * strings, icon versions (the images go to files under files/icons), profiles, per-customer
 * payments, e-hail profile JSON, reservations and per-company car classes. Service objects are
 * stored as JSON written by GsonUtils and turned back into new objects on each read, so changes
 * reach the database only through a save call. Whole-set saves (translations, payments, car
 * classes) delete the old rows and insert the new ones inside one transaction. The payment helpers
 * read through getPayments and write back through savePayments.
 */
package com.sellarel.jlimomapprototype.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.ws.obj.Ws_Icon;
import com.sellarel.ws.obj.Ws_Language;
import com.sellarel.ws.obj.Ws_MiscChargeLkupItem;
import com.sellarel.ws.obj.Ws_Translation;
import com.sellarel.ws.obj.car.Ws_CarClass;
import com.sellarel.ws.obj.job.Ws_JobObj;
import com.sellarel.ws.obj.payment.Ws_Payments;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The app's local store (SQLite): languages and their translations, icons, profiles, payments and
 * reservations.
 * Objects the service sends are kept as their JSON.
 */
public class DbProvider extends SQLiteOpenHelper {
    /**
     * Raising DB_VERSION is what makes SQLiteOpenHelper call onUpgrade on existing installs;
     * onCreate only runs when the file does not exist yet.
     */
    private static final String DB_NAME = "jlimo.db";
    private static final int DB_VERSION = 1;
    /**
     * Kept for getIconFile, which places icon images under this context's files directory.
     */
    private final Context context;

    /**
     * The file is opened by the first getReadableDatabase or getWritableDatabase call, which also
     * runs onCreate when needed.
     */
    public DbProvider(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Composite keys such as (lang, key) and (jobId, custId) let the CONFLICT_REPLACE inserts
        // below overwrite one row per pair instead of adding duplicates.
        db.execSQL("CREATE TABLE language (code TEXT PRIMARY KEY, name TEXT, version INTEGER)");
        db.execSQL("CREATE TABLE translation (lang TEXT, key TEXT, value TEXT, PRIMARY KEY (lang, key))");
        db.execSQL("CREATE TABLE icon (name TEXT PRIMARY KEY, version INTEGER)");
        db.execSQL("CREATE TABLE profile (custId INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE payment (paymentId INTEGER PRIMARY KEY, custId INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE ehail_profile (custId INTEGER PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE reservation (jobId INTEGER, custId INTEGER, json TEXT, PRIMARY KEY (jobId, custId))");
        db.execSQL("CREATE TABLE car_class (compId TEXT, carClassId TEXT, json TEXT, PRIMARY KEY (compId, carClassId))");
    }

    /**
     * Left empty: with DB_VERSION at 1 it is never called, and a schema change would not reach
     * existing files unless the version is raised and this method migrates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The stored languages, a new list each call; empty when none is stored.
     */
    public List<Ws_Language> getLanguageList() {
        List<Ws_Language> languages = new ArrayList<>();
        // Sorted by code, so the list order is stable between calls.
        try (Cursor c = getReadableDatabase().query("language", new String[]{"code", "name", "version"}, null, null, null, null, "code")) {
            while (c.moveToNext()) {
                Ws_Language language = new Ws_Language();
                language.setCode(c.getString(0));
                language.setName(c.getString(1));
                language.setVersion(c.getInt(2));
                languages.add(language);
            }
        }
        return languages;
    }

    /**
     * Stores the language with its version and replaces its translations.
     */
    public void updateTranslation(Ws_Language language, List<Ws_Translation> translations) {
        SQLiteDatabase db = getWritableDatabase();
        // The transaction makes the version update, the delete and the inserts land together. If
        // any step throws, endTransaction runs without setTransactionSuccessful and everything
        // rolls back, so a stored version never points at half-written strings.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("code", language.getCode());
            values.put("name", language.getName());
            values.put("version", language.getVersion());
            // Replaces the language row, so the stored version is the one passed in.
            db.insertWithOnConflict("language", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // The language's old strings are dropped first, so keys missing from the new list do
            // not linger.
            db.delete("translation", "lang = ?", new String[]{language.getCode()});
            for (Ws_Translation translation : translations) {
                ContentValues row = new ContentValues();
                row.put("lang", language.getCode());
                row.put("key", translation.getKey());
                row.put("value", translation.getValue());
                // A key listed twice keeps the later value, since the (lang, key) key makes the
                // second insert replace the first.
                db.insertWithOnConflict("translation", null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The text of key in the language, or null when it has none.
     */
    public String getTranslation(String lang, String key) {
        try (Cursor c = getReadableDatabase().query("translation", new String[]{"value"}, "lang = ? AND key = ?", new String[]{lang, key}, null, null, null)) {
            // The (lang, key) key allows at most one row, so the first row is the answer.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public List<Ws_Icon> getIcons() {
        List<Ws_Icon> icons = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("icon", new String[]{"name", "version"}, null, null, null, null, "name")) {
            while (c.moveToNext()) {
                icons.add(new Ws_Icon(c.getString(0), c.getInt(1)));
            }
        }
        return icons;
    }

    /**
     * Writes the icon's image to files/icons/ and records its version.
     */
    public void saveIcon(Ws_Icon icon, byte[] image) throws IOException {
        File file = getIconFile(icon.getName());
        // Creates files/icons on the first save; the FileOutputStream overwrites an older image of
        // the same name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        // The row is written only after the image, so an IOException from the write leaves the
        // stored version unchanged.
        ContentValues values = new ContentValues();
        values.put("name", icon.getName());
        values.put("version", icon.getVersion());
        getWritableDatabase().insertWithOnConflict("icon", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public File getIconFile(String name) {
        // Gives the path even when no image has been saved there.
        return new File(new File(context.getFilesDir(), "icons"), name);
    }

    public Ws_Profile getProfile(int custId) {
        // Null when no profile with that custId is stored.
        try (Cursor c = getReadableDatabase().query("profile", new String[]{"json"}, "custId = ?", new String[]{String.valueOf(custId)}, null, null, null)) {
            return c.moveToFirst() ? GsonUtils.fromJson(c.getString(0), Ws_Profile.class) : null;
        }
    }

    /**
     * The stored profiles by custId, a new list each call; empty when none is stored.
     */
    public List<Ws_Profile> getAllProfiles() {
        List<Ws_Profile> profiles = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("profile", new String[]{"json"}, null, null, null, null, "custId")) {
            while (c.moveToNext()) {
                profiles.add(GsonUtils.fromJson(c.getString(0), Ws_Profile.class));
            }
        }
        return profiles;
    }

    public void saveProfile(Ws_Profile profile) {
        ContentValues values = new ContentValues();
        values.put("custId", profile.getCustId());
        values.put("json", GsonUtils.toGsonString(profile));
        // custId is the key, so saving a profile again replaces the stored one.
        getWritableDatabase().insertWithOnConflict("profile", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replaces the customer's stored payments with these.
     */
    public void savePayments(int custId, Collection<Ws_Payments> payments) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first means a payment missing from the new collection is gone afterwards;
            // an empty collection leaves the customer with none.
            db.delete("payment", "custId = ?", new String[]{String.valueOf(custId)});
            for (Ws_Payments payment : payments) {
                ContentValues values = new ContentValues();
                values.put("paymentId", payment.getPaymentId());
                values.put("custId", custId);
                values.put("json", GsonUtils.toGsonString(payment));
                // paymentId alone is the table key, so this insert replaces any row already
                // holding that id.
                db.insertWithOnConflict("payment", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<Ws_Payments> getPayments(int custId) {
        List<Ws_Payments> payments = new ArrayList<>();
        // Sorted by paymentId. The list holds new objects, so edits need savePayments to persist.
        try (Cursor c = getReadableDatabase().query("payment", new String[]{"json"}, "custId = ?", new String[]{String.valueOf(custId)}, null, null, "paymentId")) {
            while (c.moveToNext()) {
                payments.add(GsonUtils.fromJson(c.getString(0), Ws_Payments.class));
            }
        }
        return payments;
    }

    /**
     * Makes the customer's stored payment shown as this account the default one.
     */
    public void setDefaultPayment(int custId, String accountId) {
        // Works on a read copy and writes the whole set back. With payments shown as "A" and "B"
        // and accountId "B", A becomes non-default and B default; with no match, none stays
        // default. accountId must not be null.
        List<Ws_Payments> payments = getPayments(custId);
        for (Ws_Payments payment : payments) {
            payment.setDefault(accountId.equals(payment.getDisplayStr()));
        }
        // Rewrites through savePayments, which keeps the delete and the inserts in one
        // transaction.
        savePayments(custId, payments);
    }

    /**
     * The customer's stored payments as the payment screens show them.
     */
    public List<PaymentObj> getPaymentObjs(int custId) {
        List<PaymentObj> payments = new ArrayList<>();
        for (Ws_Payments payment : getPayments(custId)) {
            payments.add(new PaymentObj(payment));
        }
        return payments;
    }

    /**
     * The stored payment of that row id, or null.
     */
    public PaymentObj getPaymentObjById(long id) {
        // Looks up by paymentId only, not by customer.
        try (Cursor c = getReadableDatabase().query("payment", new String[]{"json"}, "paymentId = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? new PaymentObj(GsonUtils.fromJson(c.getString(0), Ws_Payments.class)) : null;
        }
    }

    /**
     * The customer's default payment, or null when none is default.
     */
    public PaymentObj getDefaultPayment(int custId) {
        // Returns the first default payment in paymentId order.
        for (PaymentObj payment : getPaymentObjs(custId)) {
            if (payment.isDefault()) {
                return payment;
            }
        }
        return null;
    }

    /**
     * The customer's stored account shown as acctDispId, of the company compId (any when null), or
     * null.
     */
    public PaymentObj getPaymentAcct(int custId, String acctDispId, String compId) {
        for (PaymentObj payment : getPaymentObjs(custId)) {
            // Only account-type payments count. They are matched on their display text, and also
            // on the company when compId is given.
            if (PaymentUtils.isAccount(payment.getPaymentType()) && payment.getDisplayStr() != null
                    && payment.getDisplayStr().equals(acctDispId)
                    && (compId == null || compId.equals(payment.getCompId()))) {
                return payment;
            }
        }
        return null;
    }

    /**
     * Replaces the JSON (an account's Ws_MobileAccount) of the customer's stored payment.
     */
    public void updatePaymentJson(int custId, long paymentId, String json) {
        // Every payment with that id gets the new JSON, then all of the customer's payments are
        // rewritten; an unknown id rewrites the same data.
        List<Ws_Payments> payments = getPayments(custId);
        for (Ws_Payments payment : payments) {
            if (payment.getPaymentId() == paymentId) {
                payment.setJsonObj(json);
            }
        }
        savePayments(custId, payments);
    }

    public boolean custHasCCSaved(int custId) {
        for (Ws_Payments payment : getPayments(custId)) {
            // Stops at the first credit card found.
            if (PaymentUtils.isCreditCard(payment.getPaymentType())) {
                return true;
            }
        }
        return false;
    }

    public void saveEhailProfile(int custId, String json) {
        ContentValues values = new ContentValues();
        values.put("custId", custId);
        values.put("json", json);
        // The JSON is stored as given, one row per custId, replacing any older one.
        getWritableDatabase().insertWithOnConflict("ehail_profile", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getEhailProfile(int custId) {
        try (Cursor c = getReadableDatabase().query("ehail_profile", new String[]{"json"}, "custId = ?", new String[]{String.valueOf(custId)}, null, null, null)) {
            // Returns the raw JSON, or null when none is stored.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void saveReservation(Reservation reservation) {
        ContentValues values = new ContentValues();
        values.put("jobId", reservation.getJobId());
        values.put("custId", reservation.getCustId());
        // Only the job object's JSON is stored; getReservation rebuilds a Reservation from it.
        values.put("json", GsonUtils.toGsonString(reservation.getJobObj()));
        getWritableDatabase().insertWithOnConflict("reservation", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored reservation, or null when there is none.
     */
    public Reservation getReservation(int jobId, int custId) {
        // Both ids are needed, since the pair is the table key.
        try (Cursor c = getReadableDatabase().query("reservation", new String[]{"json"}, "jobId = ? AND custId = ?",
                new String[]{String.valueOf(jobId), String.valueOf(custId)}, null, null, null)) {
            return c.moveToFirst() ? new Reservation(GsonUtils.fromJson(c.getString(0), Ws_JobObj.class)) : null;
        }
    }

    /**
     * The company's car classes kept on the device, by id; empty when none is kept.
     */
    public List<CarClassObj> getCarClasses(String compId) {
        List<CarClassObj> carClasses = new ArrayList<>();
        // String.valueOf turns a null compId into the text "null", the same as saveCarClasses
        // does, so null finds the classes saved under null.
        try (Cursor c = getReadableDatabase().query("car_class", new String[]{"json"}, "compId = ?", new String[]{String.valueOf(compId)}, null, null, "carClassId")) {
            while (c.moveToNext()) {
                carClasses.add(new CarClassObj(GsonUtils.fromJson(c.getString(0), Ws_CarClass.class)));
            }
        }
        return carClasses;
    }

    /**
     * Replaces the company's car classes kept on the device.
     */
    public void saveCarClasses(String compId, List<Ws_CarClass> carClasses) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so a failure midway keeps the old
            // set.
            db.delete("car_class", "compId = ?", new String[]{String.valueOf(compId)});
            for (Ws_CarClass carClass : carClasses) {
                ContentValues values = new ContentValues();
                values.put("compId", String.valueOf(compId));
                values.put("carClassId", carClass.getCarClassId());
                values.put("json", GsonUtils.toGsonString(carClass));
                // A carClassId listed twice keeps the later object.
                db.insertWithOnConflict("car_class", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every misc charge the kept car classes offer, once per code.
     */
    public List<Ws_MiscChargeLkupItem> getMiscChargeLkupItems() {
        LinkedHashMap<String, Ws_MiscChargeLkupItem> items = new LinkedHashMap<>();
        // Reads the classes of every company, in carClassId order.
        try (Cursor c = getReadableDatabase().query("car_class", new String[]{"json"}, null, null, null, null, "carClassId")) {
            while (c.moveToNext()) {
                Ws_CarClass carClass = GsonUtils.fromJson(c.getString(0), Ws_CarClass.class);
                if (carClass.getMiscChargeList() != null) {
                    for (Ws_MiscChargeLkupItem item : carClass.getMiscChargeList()) {
                        // putIfAbsent keeps the first item seen per code: if two classes both
                        // offer code "X", the class whose carClassId sorts first supplies it.
                        items.putIfAbsent(item.getCode(), item);
                    }
                }
            }
        }
        // The map keeps insertion order, so the list follows the order of first appearance.
        return new ArrayList<>(items.values());
    }
}
