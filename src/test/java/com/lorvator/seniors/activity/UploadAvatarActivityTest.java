/*
 * Checks that a flash chat refused for want of a face check sends the member to the avatar screen,
 * and that a new avatar clears the way. Posting a FlashChatInfo event starts the flash chat, and
 * the server's refusal opens UploadAvatarActivity. Once a photo is picked and the screen finishes,
 * the member's detail read from the server must show the face flag set, and the flash chat must
 * run again up to its "nobody online" toast.
 */
package com.lorvator.seniors.activity;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.lorvator.seniors.R;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.Constants;
import com.zentafen.main.event.FlashChatInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J32: a flash chat refused with code 9001 opens the avatar screen; a face-checked avatar lets it go on. */
public class UploadAvatarActivityTest extends ProfileServerTest {

    @Test
    public void code9001LeadsToFaceCheckedAvatar() throws Exception {
        server.startLiteralHosts();
        String me = member("Fiona", WOMAN);
        meTab("Fiona");
        // The flash chat the main screen runs after an avatar check; the server wants the check first.
        EventBusManager.Instance().post(new FlashChatInfo());
        UploadAvatarActivity upload = follow(UploadAvatarActivity.class);
        // The photo is picked through the screen's submit button, and the screen closes once the
        // avatar is saved.
        pickPhoto(upload, upload.findViewById(R.id.activity_upload_avatar_submit_bt));

        waitFor("the avatar saved", upload::isFinishing);
        // Reads the member's own detail from the server, to check the saved face flag rather than
        // what the screen shows.
        JsonObject base = post(me, Constants.FIND_USER_DETAIL_URL, "{\"param\":\"" + me + "\"}").getAsJsonObject().getAsJsonObject("baseInfo");
        assertEquals(1, base.get("faceFlag").getAsInt());
        // Seeing this toast shows that the flash chat ran again after the avatar and got past the
        // check.
        waitFor("the flash chat again", () -> "No members are online right now".equals(ShadowToast.getTextOfLatestToast()));
    }
}
