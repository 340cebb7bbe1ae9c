/*
 * Picks a photo for the first album slot through ProfileServerTest.pickPhoto and saves. The test
 * then checks on the server that the first album photo's url is also the avatar, and that the url
 * answers 200 over plain HTTP. Last, it checks that the Me tab shows the count and loads the
 * avatar with a resize suffix. loadedUrl reads Glide's request back out of the view's tag by
 * reflection, because the view itself does not expose what it was asked to show.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import com.lorvator.seniors.R;
import com.zentafen.library.utils.Constants;

import org.junit.Test;

import java.lang.reflect.Field;

/**
 * J31: a photo picked for the cover is uploaded to the storage and saved as the album; the cover
 * becomes the member's avatar (J28: the Me tab's avatar editor opens this screen too).
 */
public class EditAlbumsActivityTest extends ProfileServerTest {

    @Test
    public void uploadCover() throws Exception {
        server.startLiteralHosts();
        String me = member("Emma", WOMAN);
        FragmentActivity main = meTab("Emma");
        tap(main.findViewById(R.id.me_header_item_albums_view));
        EditAlbumsActivity edit = follow(EditAlbumsActivity.class);
        pickPhoto(edit, edit.findViewById(R.id.activity_edit_albums_1_ib));
        tap(edit.findViewById(R.id.header_layout_right_operate_view));

        waitFor("the album saved", edit::isFinishing);
        JsonObject detail = post(me, Constants.FIND_USER_DETAIL_URL, "{\"param\":\"" + me + "\"}").getAsJsonObject();
        // The first entry of albumInfos is the slot the photo was picked for.
        String url = detail.getAsJsonArray("albumInfos").get(0).getAsJsonObject().get("url").getAsString();
        assertEquals(url, detail.getAsJsonObject("baseInfo").get("avatar").getAsString());
        // The try-with-resources block closes the response and its body after the status check.
        try (okhttp3.Response photo = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertEquals(200, photo.code());
        }
        waitFor("the Me tab again", () -> "1 photos".equals(text(main, R.id.me_header_item_photos_count_tv)));
        // The Me tab asks for a fixed 150 by 150 resize of the stored url, so the model Glide
        // holds is the url plus that query.
        assertEquals(url + "?x-oss-process=image/resize,m_fixed,h_150,w_150",
                loadedUrl(main.findViewById(R.id.me_header_item_user_avatar_iv)));
    }

    /** What Glide was last asked to load into the view: the model of the request it keeps in the view's tag. */
    private static Object loadedUrl(ImageView view) throws Exception {
        Object request = view.getTag(R.id.glide_custom_view_target_tag);
        // getDeclaredField looks only at the request's own class, so the lookup fails if that
        // class does not declare model itself; the tag is null if nothing was loaded.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
