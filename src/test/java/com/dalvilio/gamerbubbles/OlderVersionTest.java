/*
 * Exercises the classes of this package alongside the main app's AppHost and resources: this
 * package's MainActivity, the Kilitle screen, the DrawOverlay helper and a notification channel
 * helper. The first test follows a result round trip: a tap starts an activity for result, the
 * overlay is granted, and RESULT_OK is handed back before the bubbles are shown. The remaining
 * tests use the window manager roots, dialogs and toasts directly.
 */
package com.dalvilio.gamerbubbles;

import static com.bridalia.crosshairfree.AppHost.app;
import static com.bridalia.crosshairfree.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.impl.utils.NetworkApi23ExternalSyntheticApiModelOutline0;

import com.bridalia.crosshairfree.AppHost;
import com.bridalia.crosshairfree.Settings;
import com.bridalia.crosshairfree.bubbles.MyBubblesService;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OlderVersionTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void oldMainScreenRunsTheBubblesAndOpensSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        prefs.edit().putBoolean("trained", true).apply();
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        activity.findViewById(R.id.ram_cv).performClick();
        // Tapping the RAM card starts an activity for result, and the intent is kept so the result
        // can be delivered against it.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        MyBubblesService service = AppHost.grantOverlay();
        // Granting the overlay first and then returning RESULT_OK turns on ram_state only and
        // checks its switch.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        idle(Duration.ofMillis(1000));
        assertTrue(prefs.getBoolean("ram_state", false));
        assertFalse(prefs.getBoolean("temp_state", false));
        assertTrue(((SwitchButton) activity.findViewById(R.id.switch_rammeter)).isChecked());

        // The ad button is looked up with the main app's R id, not this package's.
        activity.findViewById(com.bridalia.crosshairfree.R.id.showAdButton).performClick();
        idle(Duration.ofMillis(500));
        assertEquals(1, service.getBubbleList().size());
        assertEquals("RAM", service.getBubbleList().get(0).bubbleType);
        assertTrue(service.getBubbleList().get(0).isAttachedToWindow());
        // Showing the ad starts exactly one attached bubble of type "RAM" and stores watched =
        // true.
        assertTrue(prefs.getBoolean("watched", false));

        activity.findViewById(R.id.settings_button).performClick();
        // The settings button opens the main app's Settings class.
        assertEquals(Settings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockScreenLinksToTheStoreAndAsksBeforeExit() {
        Kilitle lock = Robolectric.buildActivity(Kilitle.class).setup().get();
        // With activity checking on, no activity resolves the store intent, so the tap below falls
        // back to a toast.
        shadowOf((android.app.Application) app()).checkActivities(true);
        ViewGroup content = lock.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // The second child of the content root's first view is the control whose tap ends in the
        // store_error toast.
        assertEquals(app().getString(R.string.store_error), ShadowToast.getTextOfLatestToast());

        // Back does not finish the activity at once but shows an exit confirmation.
        lock.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Want to exit", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the dialog and leaves the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(lock.isFinishing());
    }

    @Test
    public void drawOverlayAddsAndRemovesASquareWindow() {
        Context context = app();
        // Adds a square window of 33 dp with the ram_bubble layout, placed at the bottom-end
        // corner.
        DrawOverlay.addView(context, R.layout.ram_bubble, 33, Gravity.BOTTOM | Gravity.END);
        idle(Duration.ofMillis(50));
        View overlay = null;
        // The overlay is found by its "OverlayWindow" tag among all window roots; if no root has
        // that tag, overlay stays null and the next line throws.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            if ("OverlayWindow".equals(root.getTag())) overlay = root;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        // Converts dp to px with rounding half up; for example, density 1.5 gives 33 × 1.5 + 0.5 =
        // 50.0, so 50 px.
        int size = (int) (33 * context.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(size, params.width);
        assertEquals(size, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.END, params.gravity);
        assertTrue(overlay.findViewById(R.id.tv_value) instanceof TextView);

        // Removal through the window manager detaches the root once the looper has run.
        DrawOverlay.removeView((WindowManager) context.getSystemService(Context.WINDOW_SERVICE), overlay);
        idle(Duration.ofMillis(50));
        assertFalse(overlay.isAttachedToWindow());
    }

    @Test
    public void kotlinHelperBuildsANotificationChannel() {
        // The helper takes an id, a name and an importance, and returns a channel carrying those
        // values.
        NotificationChannel channel = NetworkApi23ExternalSyntheticApiModelOutline0.createNotificationChannel("bubbles", "Bubbles", NotificationManager.IMPORTANCE_LOW);
        assertEquals("bubbles", channel.getId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }
}
