/*
 * Follows the app's start-up chain: it launches the launcher activity, then each further activity
 * of a new class that the current one starts. A picture is saved of every new screen, and the
 * chain stops when an activity starts nothing new. It then opens the login dialog on the last
 * activity, signs in as a guest, and prints the login state and the number of type-1 socket
 * messages received. All waiting goes through run, nextNew decides which started intent to follow,
 * and save renders a view into a PNG file. Native graphics mode lets the saved pictures hold the
 * real drawn content.
 */
package com.calbenor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calbenor.android.core.manager.dispatch.action.BaseAction;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.IUserManager;
import com.calbenor.base.net.socket.exception.ErrorEvent;
import com.calbenor.base.net.socket.SocketMessage;
import com.calbenor.base.net.socket.SocketApi;
import com.calbenor.base.net.socket.SocketCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import server.MageServer;

/**
 * The start command of the README, not a test: starts the replacement server on the port of the shared setting,
 * then the app as Android does, from its launcher intent, in Robolectric as its host. It prints each activity it
 * reaches and saves a picture of each screen under target/screens, then signs in as a guest through the login
 * sheet and reports the long connection's heartbeats.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before the test, so the server is up before the first activity makes any
        // request.
        MageServer.main(new String[0]);
    }

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        Set<String> reached = new HashSet<>();
        ActivityController<? extends Activity> controller = null;
        Activity activity = null;
        while (intent != null) {
            // The class comes from the intent's component, and asSubclass throws if it is not an
            // Activity. setup then drives the activity to resumed and visible.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent).setup();
            activity = controller.get();
            reached.add(type.getName());
            System.out.println("reached " + type.getName());
            // Half a second of looper and worker time passes before the first picture, then three
            // more seconds. From the second activity on, a -loaded picture records the screen
            // after that wait. File names start with the number of classes reached so far.
            run(Duration.ofMillis(500));
            save(activity.getWindow().getDecorView(), new File(screens, reached.size() + "-" + type.getSimpleName() + ".png"));
            run(Duration.ofSeconds(3));
            if (reached.size() > 1) {
                save(activity.getWindow().getDecorView(), new File(screens, reached.size() + "-" + type.getSimpleName() + "-loaded.png"));
            }
            // A null intent means nothing new was started, which ends the loop; activity is then
            // the last one reached.
            intent = nextNew(reached, controller, screens);
        }
        // A thread-safe list, since socket callbacks may arrive off the test thread.
        List<Integer> heartbeats = new CopyOnWriteArrayList<>();
        SocketApi.addListener(new SocketCallback() {
            @Override
            public boolean shouldHandle(int type) {
                // Only type 1 messages are counted; these are what the report calls heartbeats.
                return type == 1;
            }

            @Override
            public void onMessage(SocketMessage message) {
                heartbeats.add(message.getType());
            }

            @Override
            public void onError(ErrorEvent event) {
            }
        });

        // The login sheet of the home screen, signed in with its guest button.
        Dialog login = (Dialog) ServiceRegistry.getUserManager()
                .createLoginDialog(activity, null, IUserManager.LoginSource.NONE);
        login.show();
        run(Duration.ofMillis(500));
        save(login.getWindow().getDecorView(), new File(screens, reached.size() + "-LoginDialog.png"));
        // Fifteen seconds are allowed for the guest sign-in and the socket handshake before the
        // state is read.
        login.findViewById(R.id.btn_guest).performClick();
        run(Duration.ofSeconds(15));
        IUserManager users = ServiceRegistry.getUserManager();
        System.out.println("signed in: " + users.isLoggedIn()
                + (users.isLoggedIn() ? " as " + users.getUser().getIdentityType() + " user " + users.getUser().getUid() : ""));
        System.out.println("socket: handshake done, heartbeats answered: " + heartbeats.size());
        save(activity.getWindow().getDecorView(), new File(screens, reached.size() + "-MainActivity-signed-in.png"));
    }

    /** Lets the main looper and the app's worker threads run for a while. */
    private static void run(Duration duration) throws InterruptedException {
        // Runs in steps of 100 ms. idleFor advances the main looper's clock and runs whatever
        // falls due, and the real sleep gives other threads the same time. A duration that is not
        // a multiple of 100 is rounded up, so 250 ms runs three steps.
        for (long waited = 0; waited < duration.toMillis(); waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * The next started activity of a class not reached yet. One for the running activity's class goes to it as a new
     * intent, as to the singleTask home screen the wallet start task's with its action; a dialog that shows is saved.
     */
    private static Intent nextNew(Set<String> reached, ActivityController<? extends Activity> running, File screens)
            throws Exception {
        Intent next;
        // Drains Robolectric's record of started activities. Intents for classes already reached
        // are used up here, and only the first intent for a new class is returned, or null once
        // the record is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && reached.contains(next.getComponent().getClassName())) {
            // Only an intent for the running activity's class is delivered, through newIntent;
            // intents for other reached classes are dropped.
            if (running.get().getClass().getName().equals(next.getComponent().getClassName())) {
                Object action = next.getSerializableExtra("action");
                System.out.println("new intent to " + next.getComponent().getClassName()
                        + (action instanceof BaseAction ? " with action " + ((BaseAction) action).getAction() : ""));
                // Comparing the latest dialog before and after the new intent tells whether it
                // opened a new dialog that is still showing.
                Dialog before = ShadowDialog.getLatestDialog();
                running.newIntent(next);
                run(Duration.ofSeconds(3));
                Dialog shown = ShadowDialog.getLatestDialog();
                if (shown != null && shown != before && shown.isShowing()) {
                    System.out.println("dialog shown: " + shown.getClass().getName());
                    save(shown.getWindow().getDecorView(), new File(screens, reached.size() + "-" + shown.getClass().getSimpleName() + ".png"));
                }
            }
        }
        return next;
    }

    private static void save(View view, File file) throws Exception {
        // The bitmap is sized to the view's current layout, so a view with zero width or height
        // makes createBitmap throw. PNG is lossless, so the quality value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screen saved: " + file.getAbsolutePath());
    }
}
