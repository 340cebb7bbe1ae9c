package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.lorvator.seniors.R;
import com.zentafen.library.utils.Constants;

import org.junit.Test;

/** J31: a photo picked for the cover is uploaded to the storage and saved as the album. */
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
        String url = post(me, Constants.FIND_USER_DETAIL_URL, "{\"param\":\"" + me + "\"}").getAsJsonObject()
                .getAsJsonArray("albumInfos").get(0).getAsJsonObject().get("url").getAsString();
        try (okhttp3.Response photo = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertEquals(200, photo.code());
        }
        waitFor("the Me tab again", () -> "1 photos".equals(text(main, R.id.me_header_item_photos_count_tv)));
    }
}
