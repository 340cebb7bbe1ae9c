/*
 * Starts the app under Robolectric for a person to look at, not to check. It points the app at a
 * given server or a local stub server, launches it, and then keeps building each activity the app
 * starts, as long as one follows within five seconds of app time. It then prints the last screen's
 * visible inputs, buttons and texts. A stub server is stopped only if this run started it.
 */
package com.lorvator.seniors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The README's start command (mvn -B test -Dtest=StartApp [-Dserver=URL]), not a test: it starts the
 * backend replacement (or uses the one at -Dserver), points the app at it through "domainName",
 * launches the app as the system does, follows the screens the app opens by itself, and prints the
 * screen reached with its visible texts and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String running = System.getProperty("server");
        // No local server is started when the -Dserver property names one, and server stays null,
        // so the stop at the end is skipped.
        StubServer server = running == null ? StubServer.start(0, null) : null;
        String baseUrl = running != null ? running : server.baseUrl();
        ServerTest.pointAppAt(baseUrl);
        Activity screen = ServerTest.launch();
        // Each new start replaces screen, so the loop ends on the first screen that starts nothing
        // within five seconds of app time.
        while (nextStartWithin(Duration.ofSeconds(5))) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        }
        System.out.println("Server: " + baseUrl);
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the app's main looper for up to the given app time, until it starts an activity. */
    private static boolean nextStartWithin(Duration appTime) throws InterruptedException {
        // Fifty rounds of 100 ms make up the five seconds of app time. Each round also sleeps 20
        // ms of real time so that replies from network threads can arrive.
        for (long waited = 0; waited < appTime.toMillis(); waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static void print(View view) {
        // Only the view's own visibility is tested. A hidden or gone view skips its whole subtree,
        // because the recursion never reaches its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof EditText) {
            EditText input = (EditText) view;
            System.out.println("  [input] " + (input.length() > 0 ? input.getText() : input.getHint()));
        } else if (view instanceof Button) {
            System.out.println("  [button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            System.out.println("  [button] " + view.getContentDescription());
        }
    }
}
