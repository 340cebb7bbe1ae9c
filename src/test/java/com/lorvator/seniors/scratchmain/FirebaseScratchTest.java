package com.lorvator.seniors.scratchmain;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirebaseScratchTest {
    @Test
    public void https() throws Exception {
        com.google.firebase.FirebaseApp.initializeApp(org.robolectric.RuntimeEnvironment.getApplication());
        com.google.android.gms.tasks.Task<String> t = com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken();
        for (int i = 0; i < 100; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("TOKEN done=" + t.isComplete() + " ok=" + (t.isComplete() && t.isSuccessful()) + " ex=" + (t.isComplete() ? t.getException() : null));
        StubServer server = StubServer.start(0, null).startLiteralHosts();
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url("https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials&client_id=a&client_secret=b").build()).execute()) {
            System.out.println("HTTPS: " + r.code() + " " + r.body().string());
        }
        server.stop();
    }
}
