/*
 * One SQLite table stores a row per device id. addDevice inserts a row and builds the Device from
 * it, and getDeviceFromDatabase rebuilds every Device from the rows. The other methods update,
 * delete or test rows by did. getInstance shares one helper, built on the application context.
 */
package com.view.ppcs.api.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.view.ppcs.api.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved devices (SQLite): id, name, password and login id of each.
 */
public class DeviceDB extends SQLiteOpenHelper {
    private static DeviceDB instance;
    private final Context context;

    public DeviceDB(Context context) {
        super(context.getApplicationContext(), "device.db", null, 1);
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceDB getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDB(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on did makes a second insert of the same id fail rather than add a
        // duplicate row.
        db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT UNIQUE NOT NULL, "
                + "name TEXT, pwd TEXT, lid TEXT)");
    }

    /**
     * Version 1 has no migration, so raising the version without code here leaves the old table as
     * it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves a new device and returns it, or null when the id is already saved. */
    public Device addDevice(String did, String name, String pwd) {
        ContentValues values = new ContentValues();
        values.put("did", did);
        values.put("name", name);
        values.put("pwd", pwd);
        // The login id starts out equal to the device id.
        values.put("lid", did);
        // insert returns -1 when the insert fails, for example on a repeated did, and that becomes
        // the null return. Otherwise the new row id goes into the Device.
        long id = getWritableDatabase().insert("device", null, values);
        return id < 0 ? null : new Device(context, id, did, name, pwd, did);
    }

    public List<Device> getDeviceFromDatabase() {
        List<Device> devices = new ArrayList<>();
        Cursor c = getReadableDatabase().query("device", new String[]{"_id", "did", "name", "pwd", "lid"},
                null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                devices.add(new Device(context, c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
            }
        } finally {
            c.close();
        }
        return devices;
    }

    public void removeDeviceByUID(String did) {
        getWritableDatabase().delete("device", "did = ?", new String[]{did});
    }

    public void updateDevicePassword(Device device) {
        ContentValues values = new ContentValues();
        values.put("pwd", device.getPwd());
        // Only the password column changes. A did that has no row updates nothing, without an
        // error.
        getWritableDatabase().update("device", values, "did = ?", new String[]{device.getDid()});
    }

    public boolean isExistDevice(String did) {
        Cursor c = getReadableDatabase().query("device", new String[]{"_id"}, "did = ?", new String[]{did},
                null, null, null);
        try {
            // True when at least one row matches. The finally block closes the cursor even on this
            // return.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
