/*
 * Walks the app's start-up chain as Android would: it resolves the launcher activity, builds each
 * screen with Robolectric and follows each started activity until AppActivity is reached. open
 * builds and prints one screen. start taps the agreement dialog, runs the main looper in 100 ms
 * steps until a next intent appears, and tears down screens that are finishing. Both read
 * Robolectric's application shadow. LaunchTest calls start with a fixed link, and launch passes
 * the -Dlink property.
 */
package com.renlelia.paohuzi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, with Robolectric as the host: the activity the manifest marks
 * MAIN/LAUNCHER (given the deep link -Dlink=… when set), 同意 on the first run's agreement, the
 * splash ad's course, then each started activity until AppActivity. It prints each screen; the
 * Lua stand-in prints what the game's Lua side receives.
 * Run: mvn test -Dtest=Launch -Dtest.quiet=false [-Dlink=qianshoupaohuzi://com.renlelia.paohuzi/?type=1&amp;roomid=1]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        start(System.getProperty("link"));
    }

    public static ActivityController<AppActivity> start(String link) {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is resolved before the link replaces the intent, so a deep link still opens
        // the manifest's launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        intent.setClassName(app, launcher);
        // Setting up the activities can replace the default crash handler; putting it back at the
        // end keeps later failures with the runner's handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ActivityController<? extends Activity> controller = open(intent);
        while (!(controller.get() instanceof AppActivity)) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog that has a tv_ok view is taken for the agreement; other
            // dialogs are left alone.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_ok) != null) {
                System.out.println("[screen] agreement dialog: tapping 同意");
                dialog.findViewById(R.id.tv_ok).performClick();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            // At most 600 steps of 100 ms, that is 60 s of fake time for the splash ad's timers,
            // costing no real waiting.
            for (int i = 0; next == null && i < 600; i++) {
                shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next == null) {
                // Ends the walk when a screen is not AppActivity yet starts nothing, instead of
                // looping forever.
                throw new IllegalStateException(controller.get().getClass().getName() + " started no activity");
            }
            // Only a finishing screen is torn down; one that stays open stays set up behind the
            // next.
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
            }
            controller = open(next);
        }
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Runs the work the game posted while starting, so callers see it done.
        shadowOf(app.getMainLooper()).idle();
        @SuppressWarnings("unchecked")
        ActivityController<AppActivity> game = (ActivityController<AppActivity>) controller;
        return game;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) {
        try {
            // The class is loaded by name from the intent's component, so every intent reaching
            // here must be explicit.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("[screen] " + type.getName() + (intent.getData() != null ? " " + intent.getData() : ""));
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
