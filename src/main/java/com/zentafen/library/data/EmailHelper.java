/*
 * Stores email entries (subject and content) in the EmailCache table, reads them all back as
 * EmailInfo objects, and deletes one by id. Callers get the id for deleteEmailCache from the
 * objects that queryAllEmailCache returns. Each call gets the database from AppDataManager and
 * closes it before returning.
 */
package com.zentafen.library.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentafen.library.entity.EmailInfo;
import com.zentafen.library.manager.AppDataManager;

import java.util.ArrayList;
import java.util.List;

public class EmailHelper {

    /**
     * Returns an empty list, not null, when the database is null or the table has no rows. The
     * column order id, subject, content matches the indexes 0, 1, 2 read below.
     */
    public List<EmailInfo> queryAllEmailCache() {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        EmailInfo emailInfo;
        List<EmailInfo> emailList = new ArrayList<>();
        if (db != null) {
            String sql = "select id,subject,content from EmailCache";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String subject = cursor.getString(1);
                    String content = cursor.getString(2);
                    emailInfo = new EmailInfo(id, subject, content);
                    emailList.add(emailInfo);
                }
                cursor.close();
            }
            db.close();
        }
        return emailList;
    }

    /**
     * 新增Email缓存数据
     **/
    public long insertEmailCache(EmailInfo emailInfo) {
        long result;
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("subject", emailInfo.getSubject());
            cv.put("content", emailInfo.getContent());
            // Only subject and content are written; the id held by emailInfo is not stored. The
            // result is the new row id, or -1 on failure.
            result = db.insert("EmailCache", null, cv);
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * 删除emailCache数据
     *
     * @param id 记录id
     */
    public void deleteEmailCache(int id) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        try {
            // The id is passed as a bound string argument. An id with no matching row deletes
            // nothing.
            db.delete("EmailCache", "id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

}
