/*
 * Loads a country, state and city hierarchy from the local database as lists of KeyValue(id,
 * name). A caller picks a country id from queryAllCountry and passes it to queryStatesByCountryID,
 * then passes a chosen state id to queryCitiesByStateID. Each level is linked to the one above by
 * a parent column that holds the upper level's id. Every method gets the shared database, closes
 * the cursor and then the database, and returns an empty list if the database is null.
 */
package com.zentafen.library.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentafen.library.entity.KeyValue;
import com.zentafen.library.manager.AppDataManager;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {
    /**
     * 查询国家列表
     */
    public List<KeyValue> queryAllCountry() {
        // The query has no order by, so countries come back in whatever order SQLite returns them,
        // unlike states and cities.
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        KeyValue country;
        List<KeyValue> countries = new ArrayList<>();
        if (db != null) {
            String sql = "select id,name from country";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The id is read as a string, so the KeyValue key is text and can be passed
                    // straight back as the parent argument of the next query.
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    country = new KeyValue(id, name);
                    countries.add(country);
                }
                cursor.close();
            }
            db.close();
        }
        return countries;
    }

    public List<KeyValue> queryStatesByCountryID(String countryId) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        KeyValue state;
        List<KeyValue> states = new ArrayList<>();
        if (db != null) {
            // The country id is compared with state.parent through a bound parameter, and results
            // are sorted by name. An unknown id gives an empty list.
            String sql = "select id,name from state where parent= ? order by name";
            Cursor cursor = db.rawQuery(sql, new String[]{countryId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    state = new KeyValue(id, name);
                    states.add(state);
                }
                cursor.close();
            }
            db.close();
        }
        return states;
    }

    public List<KeyValue> queryCitiesByStateID(String stateID) {
        SQLiteDatabase db = AppDataManager.Instance().getSQLiteDatabase();
        KeyValue city;
        List<KeyValue> cities = new ArrayList<>();
        if (db != null) {
            // Same pattern one level down: city.parent holds the id of a state returned by
            // queryStatesByCountryID.
            String sql = "select id,name from city where parent= ? order by name";
            Cursor cursor = db.rawQuery(sql, new String[]{stateID});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    city = new KeyValue(id, name);
                    cities.add(city);
                }
                cursor.close();
            }
            db.close();
        }
        return cities;
    }

}
