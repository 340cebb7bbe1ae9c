package stubsscratch;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.app.PendingIntent;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StandInBillingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lorvator.seniors.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

@org.robolectric.annotation.Config(application = android.app.Application.class)
public class StubsScratchTest extends ServerTest {
    @org.junit.Before
    public void ctx() { com.zentafen.library.application.App.mContext = RuntimeEnvironment.getApplication(); }

    @Test
    public void im() {
        String a = server.createUser("a@x.example", "secret1", "Ann", 1, "1950-01-01");
        String b = server.createUser("b@x.example", "secret1", "Bob", 2, "1950-01-01");
        List<String> got = new ArrayList<>();
        String[] connected = new String[1];
        RongIM.connect(server.imToken(a), new RongIMClient.ConnectCallback() {
            public void onSuccess(String userId) { connected[0] = userId; }
            public void onError(RongIMClient.ConnectionErrorCode e) { connected[0] = "ERR" + e; }
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus s) { }
        });
        waitFor("connect", () -> connected[0] != null);
        assertEquals(a, connected[0]);
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            public boolean onReceived(Message m, int left, boolean p, boolean offline) { got.add(((TextMessage) m.getContent()).getContent() + offline); return false; }
        });
        server.sendText(b, a, "hello");
        waitFor("receive", () -> got.size() == 1);
        assertEquals("hellofalse", got.get(0));
        boolean[] sent = new boolean[1];
        RongIM.getInstance().sendMessage(Message.obtain(b, Conversation.ConversationType.PRIVATE, TextMessage.obtain("hi back")), null, null, new IRongCallback.ISendMessageCallback() {
            public void onAttached(Message m) {}
            public void onSuccess(Message m) { sent[0] = true; }
            public void onError(Message m, RongIMClient.ErrorCode e) { fail("" + e); }
        });
        waitFor("sent", () -> sent[0]);
        assertTrue(server.messagesTo(b).toString().contains("hi back"));
        List<Conversation> convs = new ArrayList<>();
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            public void onSuccess(List<Conversation> l) { convs.addAll(l); }
            public void onError(RongIMClient.ErrorCode e) {}
        });
        assertEquals(1, convs.size());
        assertEquals(1, convs.get(0).getUnreadMessageCount());
        String[] bad = new String[1];
        RongIM.connect("nope", new RongIMClient.ConnectCallback() {
            public void onSuccess(String userId) { bad[0] = userId; }
            public void onError(RongIMClient.ConnectionErrorCode e) { bad[0] = "" + e; }
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus s) { }
        });
        waitFor("bad", () -> bad[0] != null);
        assertEquals("RC_CONN_TOKEN_INCORRECT", bad[0]);
        RongIM.getInstance().logout();
    }

    @Test
    public void rtc() throws Exception {
        List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        IRtcEngineEventHandler h = new IRtcEngineEventHandler() {
            public void onJoinChannelSuccess(String c, int uid, int e) { events.add("join" + uid); }
            public void onUserJoined(int uid, int e) { events.add("in" + uid); }
            public void onUserOffline(int uid, int r) { events.add("out" + uid); }
            public void onLeaveChannel(RtcStats s) { events.add("left"); }
        };
        RtcEngine e1 = RtcEngine.create(RuntimeEnvironment.getApplication(), "x", h);
        RtcEngine e2 = RtcEngine.create(RuntimeEnvironment.getApplication(), "x", new IRtcEngineEventHandler() {});
        assertEquals(0, e1.joinChannel(null, "ch1", null, 11));
        waitFor("join", () -> events.contains("join11"));
        assertEquals(-5, e1.joinChannel(null, "ch1", null, 11));
        e2.joinChannel(null, "ch1", null, 22);
        waitFor("peer", () -> events.contains("in22"));
        e2.leaveChannel();
        waitFor("peer out", () -> events.contains("out22"));
        e1.leaveChannel();
        waitFor("left", () -> events.contains("left"));
        System.out.println("RTC EVENTS " + events);
    }

    @Test
    public void billing() throws Exception {
        StandInBillingService svc = Robolectric.buildService(StandInBillingService.class).create().get();
        IInAppBillingService s = IInAppBillingService.Stub.asInterface(svc.onBind(new Intent()));
        Bundle q = new Bundle();
        ArrayList<String> ids = new ArrayList<>(); ids.add("coins_100"); ids.add("whatever");
        q.putStringArrayList("ITEM_ID_LIST", ids);
        Bundle d = s.getSkuDetails(3, "com.lorvator.seniors", "inapp", q);
        System.out.println("DETAILS " + d.getStringArrayList("DETAILS_LIST"));
        Bundle buy = s.getBuyIntent(3, "com.lorvator.seniors", "coins_100", "inapp", "p");
        PendingIntent pi = buy.getParcelable("BUY_INTENT");
        Intent saved = Shadows.shadowOf(pi).getSavedIntent();
        StandInBillingService.BuyActivity a1 = Robolectric.buildActivity(StandInBillingService.BuyActivity.class, saved).create().get();
        assertEquals(android.app.Activity.RESULT_CANCELED, Shadows.shadowOf(a1).getResultCode());
        StandInBillingService.payNextPurchase();
        StandInBillingService.BuyActivity a2 = Robolectric.buildActivity(StandInBillingService.BuyActivity.class, saved).create().get();
        assertEquals(android.app.Activity.RESULT_OK, Shadows.shadowOf(a2).getResultCode());
        System.out.println("PURCHASE " + Shadows.shadowOf(a2).getResultIntent().getStringExtra("INAPP_PURCHASE_DATA"));
    }

    @Test
    public void signIn() throws Exception {
        System.clearProperty("stub.signin.account");
        assertFalse(GoogleSignIn.getSignedInAccountFromIntent(new Intent()).isSuccessful());
        System.setProperty("stub.signin.account", "ann@x.example");
        String tok = GoogleSignIn.getSignedInAccountFromIntent(new Intent()).getResult().getIdToken();
        assertTrue(FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(tok, null)).isSuccessful());
        assertEquals("stub-idtoken:ann@x.example", FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken());
        System.clearProperty("stub.signin.account");
    }
}
