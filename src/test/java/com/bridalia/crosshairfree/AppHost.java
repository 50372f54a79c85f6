package com.bridalia.crosshairfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bridalia.crosshairfree.bubbles.MyBubblesService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part under Robolectric: the launcher's start, the overlay permission that a user
 * grants in the system settings, and the bind of the real MyBubblesService. The app's process
 * keeps static state, which a new test starts without.
 */
public final class AppHost {
    private static final Duration FRAME = Duration.ofMillis(16);
    private AppHost() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void newProcess() throws Exception {
        Field instance = com.bridalia.crosshairfree.bubbles.MyBubblesManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        Field main = MainActivity.class.getDeclaredField("instance");
        main.setAccessible(true);
        main.set(null, null);
        MainActivity.nickNameAdsShowed = false;
        MainActivity.settingAdsShowed = false;
        MainActivity.showAd = false;
        // A display that draws a frame each 16 ms of the clock, as idle moves it on.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(FRAME);
    }

    /** Grants the overlay permission and binds MyBubblesService for the bubble manager. */
    public static MyBubblesService grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        MyBubblesService service = Robolectric.buildService(MyBubblesService.class).create().get();
        shadowOf((android.app.Application) app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MyBubblesService.class), service.onBind(new Intent()));
        return service;
    }

    /** Starts the app as the launcher does: the launch intent of the package. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activity) {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (intent == null || !intent.getComponent().getClassName().equals(activity.getName())) {
            intent = new Intent(app(), activity);
        }
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        // The switches get their saved states 500 ms after the start, then animate to them.
        idle(Duration.ofMillis(1000));
        return controller;
    }

    /** Lets the clock run on, frame by frame. */
    public static void idle(Duration duration) {
        for (long ms = 0; ms < duration.toMillis(); ms += FRAME.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
        }
    }
}
