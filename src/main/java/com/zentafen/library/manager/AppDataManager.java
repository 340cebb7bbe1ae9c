/*
 * Copies the database bundled as a raw resource into a file under the downloads directory, keeps
 * that copy at schema version 5, and looks up dictionary rows in it. getRegionFile gives the
 * single path all methods share. cacheNativeSqLite writes the copy under the class lock.
 * getReadableDatabase creates the copy or recopies one whose version is below 5, then stamps it 5.
 * getSQLiteDatabase only creates the file when it is missing and opens it. findDataById uses it
 * for each lookup and closes it afterwards.
 */
package com.zentafen.library.manager;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;

import com.zentafen.library.R;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.utils.SDCard;
import com.zentafen.library.utils.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 对应数据库的管理,单例模式
 */
public class AppDataManager {

    private volatile static AppDataManager instance;

    /**
     * Lazily creates the shared instance on first call; the class lock it takes is the same one
     * cacheNativeSqLite uses.
     */
    public static AppDataManager Instance() {
        if (instance == null) {
            synchronized (AppDataManager.class) {
                instance = new AppDataManager();
            }
        }
        return instance;
    }

    public final static String DB_FILE_NAME = "app.sqlite";

    /**
     * 获取可读数据库
     */
    public void getReadableDatabase() {
        // Returns nothing: its job is to leave a file on disk that exists and carries version 5.
        File dbPath = getRegionFile();
        boolean isLatest = false;
        // A missing file is copied fresh and flagged, so the new copy is stamped 5 without its
        // stored version being checked.
        if (!dbPath.exists()) {
            cacheNativeSqLite(false);
            isLatest = true;
        }
        if (dbPath.exists()) { //打开本地的数据库
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (isLatest && database != null) {
                database.setVersion(5);
                database.close();
            } else if (database != null) {
                int dbVersion = database.getVersion();
                // An older copy is closed before cacheNativeSqLite overwrites it, then reopened
                // only to stamp version 5, so the next call sees 5 and skips the copy.
                if (dbVersion < 5) {
                    database.close();
                    cacheNativeSqLite(true);
                    database = SQLiteDatabase.openDatabase(dbPath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                    if (database != null) {
                        database.setVersion(5);
                        database.close();
                    }
                }
            }
        }
    }

    /**
     * 获取库文件
     */
    public File getRegionFile() {
        // Every method resolves the file through here, so the copy, the version check and the
        // queries all touch the same path.
        String appDatabasePath = SDCard.getFilePath(Environment.DIRECTORY_DOWNLOADS) + "/" + DB_FILE_NAME;
        File dbPath = new File(appDatabasePath);
        return dbPath;
    }

    /**
     * 缓存sq文件到本地
     */
    @SuppressWarnings("all")
    public void cacheNativeSqLite(boolean overwrite) {
        // Holding the class lock means two threads cannot write the same file at once.
        synchronized (AppDataManager.class) {
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                File file = getRegionFile();
                // With overwrite false an existing file is kept; the finally block still runs but
                // has no streams to close.
                if (file.exists() && !overwrite) {
                    return;
                }
                inputStream = App.mContext.getResources().openRawResource(R.raw.app);
                fos = new FileOutputStream(file);
                // Copies in 1 MB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024 * 1024];
                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            } catch (Exception e) {
                // 复制失败时记录并删除不完整的文件
                UIHelper.log("复制数据库失败了." + e.getMessage());
                // A non-null output stream means the target was already opened and may be half
                // written, so it is deleted; if opening the resource failed first, an existing
                // file is left untouched.
                if (fos != null) {
                    getRegionFile().delete();
                }
            } finally {
                // Each stream is closed in its own try, so a failure closing one does not skip
                // closing the other.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        UIHelper.log("关闭读取流失败了." + e.getMessage());
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        UIHelper.log("关闭写入流失败了." + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 获取SQLiteDatabase
     */
    public SQLiteDatabase getSQLiteDatabase() {
        File dbPath = getRegionFile();
        if (!dbPath.exists()) {
            // Only recreates a missing file; version checks are left to getReadableDatabase. The
            // caller owns the returned database and must close it.
            cacheNativeSqLite(true);
        }
        return SQLiteDatabase.openDatabase(dbPath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * 通过dictionary的keyid查找数据
     */
    @SuppressLint("NewApi")
    public KeyValue findDataById(int... ids) {
        String sql;
        String tableName;
        // On Android N and later the first entry of the user's locale list decides the table.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? LocaleList.getDefault().get(0) : Locale.getDefault();
        // A locale whose country is JP reads DictionaryTable_JP; every other locale reads
        // DictionaryTable.
        if (locale.getCountry().equalsIgnoreCase("jp")) {
            tableName = "DictionaryTable_JP";
        } else {
            tableName = "DictionaryTable";
        }
        // ids[0] is always read, so at least one id must be passed.
        String[] params = new String[]{String.valueOf(ids[0])};
        sql = "select * from " + tableName + " where keyid = ?";
        // Exactly two ids switch to a code and type lookup: findDataById(3, 7) binds code = '3'
        // and type = '7'. Three or more ids fall back to the keyid query with ids[0] only.
        if (ids.length == 2) {
            sql = "select * from " + tableName + " where code = ? and type = ?";
            params = new String[]{String.valueOf(ids[0]), String.valueOf(ids[1])};
        }
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        KeyValue keyValue = null;
        List<KeyValue> dataList = new ArrayList<>();
        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.rawQuery(sql, params);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    KeyValue item = new KeyValue();
                    // Columns are read by position from select *, so the table must hold keyid,
                    // code and description as its first three columns in that order.
                    int keyId = cursor.getInt(0);
                    String code = cursor.getString(1);
                    String desc = cursor.getString(2);
                    item.setKey(code);
                    item.setValue(desc);
                    item.setKeyId(keyId);
                    dataList.add(item);
                }
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        // Only the first matching row is returned; no match gives null.
        if (dataList.size() > 0) {
            keyValue = dataList.get(0);
        }
        return keyValue;
    }
}
