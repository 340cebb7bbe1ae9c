/*
 * Reads and writes the locally cached device id in the UserDevice table, using the database handle
 * supplied by AppDataManager. getUserDeviceId returns the first stored id or null, and
 * insertUserDeviceId adds a new row. Both methods close the database after using it.
 */
package com.zentafen.library.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentafen.library.manager.AppDataManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceHelper {
    /**
     * 获取用户设备号
     */
    public String getUserDeviceId() {
        String deviceId = null;
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        List<String> deviceList = new ArrayList<>();
        if (db != null) {
            String sql = "select deviceId from UserDevice";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    deviceId = cursor.getString(0);
                    deviceList.add(deviceId);
                }
                cursor.close();
            }
            db.close();
        }
        // Every row is read into the list, but only the first is returned. For example, rows "a"
        // and "b" give "a". An empty table or a null database gives null.
        return deviceList.size() > 0 ? deviceList.get(0) : null;
    }

    /**
     * 新增用户设备号，本地缓存用户设备号
     *
     * @param deviceId 设备号
     */
    public long insertUserDeviceId(String deviceId) {
        long result;
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("deviceId", deviceId);
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
            result = db.insert("UserDevice", null, cv);
        } finally {
            // Closing the database in finally releases the handle even when insert throws.
            db.close();
        }
        return result;
    }
}
