package com.zentafen.library.utils;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zentafen.library.application.App;
import com.zentafen.library.entity.LocationInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.network.OkHttpManager;

import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes a location (place names in English) and sends it to UPDATE_USER_LOCATION.
 * When the geocoder finds nothing, the coordinates go alone.
 */
public class AsyncUploadLocation extends AsyncTask<Location, Integer, Result> {

    @Override
    protected Result doInBackground(Location... params) {
        Location location = params[0];
        String country = null, state = null, city = null;
        try {
            Geocoder gc = new Geocoder(App.mContext, Locale.US);
            List<Address> addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                country = address.getCountryName();
                state = address.getAdminArea();
                city = address.getLocality();
            }
        } catch (Exception e) {
            UIHelper.log(e.getMessage());
        }
        LocationInfo info = new LocationInfo(state, city, country, location.getLongitude(), location.getLatitude());
        String url = Tools.getCompleteUrl(Constants.UPDATE_USER_LOCATION_URL);
        return new OkHttpManager().postSync(url, new Gson().toJson(info));
    }

    @Override
    protected void onPostExecute(Result result) {
        UIHelper.log("tag：uploadLocation--success：" + result.isSuccess() + "--code：" + result.getCode());
    }
}
