package com.lorvator.seniors.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvator.seniors.R;
import com.lorvator.seniors.ServerTest;
import com.zentafen.library.utils.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Helpers of the Card, Search and Contacts tab tests: members made and played through the server,
 * the location gate opened, the services the app starts run, and frames drawn so that view
 * animations and drags advance.
 */
public abstract class TabServerTest extends ServerTest {
    protected static final String PASSWORD = "secret123";
    protected static final int MAN = 2, WOMAN = 1;

    protected static String email(String nickName) {
        return nickName.toLowerCase(Locale.US) + "@tabs.example";
    }

    /** A member registered through the server; returns the user id. */
    protected static String member(String nickName, int gender) {
        return server.createUser(email(nickName), PASSWORD, nickName, gender, "05-20-1955");
    }

    /** Location services on and both location permissions granted. */
    protected static void allowLocation() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Runs the services the app has started, as the system would. */
    protected static void runServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for the time given, drawing a frame of the screen every 16 ms. */
    protected static void frames(Activity activity, int millis) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
    }

    /** A tap as the user gives it: after the app's one-second double-tap guard, then the frames of its animation. */
    protected static void tap(Activity activity, View view) {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        frames(activity, 600);
    }

    /** Selects a tab of the main screen (0 cards, 1 search, 2 contacts); selecting the shown one again refreshes it. */
    protected static void selectTab(Activity main, int position) {
        TabLayout tabs = main.findViewById(R.id.activity_main_tab_view);
        tabs.getTabAt(position).select();
        frames(main, 100);
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first view under root of the given type whose text or content equals text, or any when text is null. */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(String.valueOf(
                root instanceof android.widget.TextView ? ((android.widget.TextView) root).getText() : root.getContentDescription())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts to a backend endpoint (a Constants URL) as the user, and returns the reply's data. */
    protected static JsonElement post(String userId, String url, String body) {
        Request request = new Request.Builder().url(Tools.getCompleteUrl(url)).header("token", server.sessionToken(userId))
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (!reply.get("success").getAsBoolean()) {
                throw new AssertionError(url + ": " + reply);
            }
            return reply.get("data");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
