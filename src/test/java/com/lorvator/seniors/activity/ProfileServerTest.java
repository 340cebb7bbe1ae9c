/*
 * Base for the main-screen and profile tests, built on ServerTest. The Me tab it hands over is
 * loaded and has no pending started activities, so a test's follow finds only what its own taps
 * start. Taps sleep past the app's double-tap guard before clicking. pickPhoto stands in for the
 * gallery and crop apps by answering the activity's result requests in the order the app makes
 * them. dictionary turns the app's stored JSON dictionaries into [label, id] rows, which tests use
 * to pick choices on screen and to check stored ids.
 */
package com.lorvator.seniors.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvator.seniors.R;
import com.lorvator.seniors.ServerTest;
import com.lorvator.seniors.data.SMMDataID;
import com.zentafen.library.manager.AppDataManager;
import com.zentafen.library.utils.Tools;
import com.zentafen.library.view.ResourceSelectDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Helpers of the main screen and profile tests: members made through the server, the Me tab
 * shown, taps, and photos picked as the gallery and crop screens answer.
 */
public abstract class ProfileServerTest extends ServerTest {
    /** Logs the member in and shows the Me tab with the profile loaded; what the other tabs asked meanwhile (location permission) is left aside. */
    protected static FragmentActivity meTab(String nickName) {
        FragmentActivity main = logIn(email(nickName), PASSWORD);
        ((TabLayout) main.findViewById(R.id.activity_main_tab_view)).getTabAt(4).select();
        // The nickname appears only once the profile request has returned, so later reads see
        // loaded data.
        waitFor("the profile", () -> nickName.equals(text(main, R.id.me_header_item_nick_name_tv)));
        // Clears what the other tabs started meanwhile, such as the location permission request,
        // so it is not returned by a test's follow.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    protected static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the id is not in the activity's layout, so waitFor conditions can
        // compare before the view exists.
        return view == null ? null : view.getText().toString();
    }

    /** A tap after the app's double-tap guard, then the main looper run. */
    protected static void tap(View view) {
        try {
            // The pause is real time, so every tap adds over a second to a test.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        waitFor("the tap", () -> true);
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        waitFor("a " + type.getSimpleName(), () -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        // Returns the first fragment of that type in the manager's list, once at least one is
        // attached.
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The [label, id] rows of an app dictionary. */
    protected static List<List<String>> dictionary(SMMDataID id) {
        // The stored value is JSON such as [["label","id"], ...]; the TypeToken keeps the nested
        // List type that Gson needs.
        return new Gson().fromJson(AppDataManager.Instance().findDataById(id.getId()).getValue(),
                new TypeToken<List<List<String>>>() {
                }.getType());
    }

    /**
     * Taps the view that opens the app's photo dialog and picks a photo there: the gallery answers
     * with a PNG file, the crop screen writes it where the app asks.
     */
    protected static void pickPhoto(FragmentActivity activity, View opener) throws Exception {
        // Storage permission is granted before the tap, so the app goes straight to its dialog
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(opener);
        ResourceSelectDialog dialog = fragment(activity, ResourceSelectDialog.class);
        tap(dialog.getView().findViewById(R.id.dialog_resource_select_lib_view));
        File photo = File.createTempFile("photo", ".png");
        // A real 64 by 64 PNG is written, so code that decodes the picked file gets a valid image.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The gallery request is the first one the dialog's library option starts; its answer
        // carries the photo's file URI.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop request names its output with EXTRA_OUTPUT; since no crop app runs, the photo
        // is copied there by hand.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File cropped = new File(Tools.getPathForUri(output));
        // The output's folder may not exist yet, so it is created before the copy.
        cropped.getParentFile().mkdirs();
        java.nio.file.Files.copy(photo.toPath(), cropped.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The crop answer carries an empty intent; the cropped photo is only in the output file.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor("the photo", () -> true);
    }
}
