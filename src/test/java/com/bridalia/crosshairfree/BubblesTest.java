/*
 * Drives MainActivity and the real MyBubblesService under Robolectric through clicks, switch
 * changes and synthetic touches, then checks the bubbles, toasts and saved preferences. Each test
 * starts as a new process with "trained" saved as true. Most tests grant the overlay before launch
 * so that the bubble manager can bind the service. Bubbles appear only once "watched" is true:
 * either it is saved before launch, or the run button is clicked while at least one bubble state
 * is on.
 */
package com.bridalia.crosshairfree;

import static com.bridalia.crosshairfree.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridalia.crosshairfree.bubbles.BubbleLayout;
import com.bridalia.crosshairfree.bubbles.MyBubblesManager;
import com.bridalia.crosshairfree.bubbles.MyBubblesService;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BubblesTest {
    /**
     * Default preferences, where the app keeps bubble states, positions and the crosshair number;
     * tests write them before launch to set the starting state.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Runs first so that static state left by an earlier test cannot leak into this one.
        AppHost.newProcess();
        prefs = PreferenceManager.getDefaultSharedPreferences(AppHost.app());
        prefs.edit().putBoolean("trained", true).apply();
    }

    /**
     * Saves each given state as on, launches, clicks the run button and waits;
     * runUnlocksTheBubblesThatAreOn shows that this adds one bubble for each state that is on.
     */
    private MainActivity unlockedWith(String... states) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String state : states) editor.putBoolean(state, true);
        editor.apply();
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        activity.findViewById(R.id.showAdButton).performClick();
        idle(Duration.ofMillis(500));
        return activity;
    }

    /**
     * BubbleLayout uses only the differences between events, so the absolute point is arbitrary as
     * long as it stays the same within a gesture.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A single MOVE jumps the whole offset, so any offset beyond the touch slop counts as a drag;
     * the idle lets posted work finish.
     */
    private static void drag(BubbleLayout bubble, int dx, int dy) {
        touch(bubble, MotionEvent.ACTION_DOWN, 50, 50);
        touch(bubble, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy);
        touch(bubble, MotionEvent.ACTION_UP, 50 + dx, 50 + dy);
        idle(Duration.ofMillis(500));
    }

    /**
     * Fails if any listed bubble has no window.
     */
    private static List<BubbleLayout> shown(MyBubblesService service) {
        for (BubbleLayout bubble : service.getBubbleList()) assertTrue(bubble.isAttachedToWindow());
        return service.getBubbleList();
    }

    @Test
    public void overlayPermissionIsAskedForByACardAndEnablesTheSwitches() {
        // Without the overlay permission the switches start disabled.
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        SwitchButton ram = activity.findViewById(R.id.switch_rammeter);
        assertFalse(ram.isEnabled());

        activity.findViewById(R.id.ram_cv).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());

        AppHost.grantOverlay();
        // Returning RESULT_OK from the settings screen, with the permission now granted, enables
        // the switches and turns on only the RAM state the card belongs to.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        idle(Duration.ofMillis(1000));
        assertTrue(ram.isEnabled());
        assertTrue(prefs.getBoolean("ram_state", false));
        assertFalse(prefs.getBoolean("temp_state", false));
        assertTrue(ram.isChecked());
    }

    @Test
    public void runUnlocksTheBubblesThatAreOn() {
        MyBubblesService service = AppHost.grantOverlay();
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        activity.findViewById(R.id.showAdButton).performClick();
        idle(Duration.ofMillis(500));
        // With no bubble state on, the run button only shows this toast.
        assertEquals("Please turn on at least one bubble below", ShadowToast.getTextOfLatestToast());
        activity.finish();

        // A second launch with two states on gives two bubbles, saves "watched" and hides
        // buttonLL.
        activity = unlockedWith("fps_state", "temp_state");
        assertEquals(2, shown(service).size());
        assertTrue(prefs.getBoolean("watched", false));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonLL).getVisibility());
    }

    @Test
    public void switchesAddAndRemoveBubblesOnlyOnceUnlocked() {
        MyBubblesService service = AppHost.grantOverlay();
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        SwitchButton ram = activity.findViewById(R.id.switch_rammeter);
        // Before "watched", turning the switch on only saves its state and adds no bubble.
        ram.setChecked(true);
        idle(Duration.ofMillis(500));
        assertTrue(prefs.getBoolean("ram_state", false));
        assertTrue(service.getBubbleList().isEmpty());
        activity.finish();

        // ram_state is reset so that on the next launch setChecked(true) is a real change.
        prefs.edit().putBoolean("ram_state", false).putBoolean("watched", true).apply();
        activity = AppHost.launch(MainActivity.class).get();
        ram = activity.findViewById(R.id.switch_rammeter);
        ram.setChecked(true);
        idle(Duration.ofMillis(500));
        BubbleLayout bubble = shown(service).get(0);
        assertEquals("RAM", bubble.bubbleType);
        // Turning the switch off removes the bubble, detaches its window and saves the state as
        // off.
        ram.setChecked(false);
        idle(Duration.ofMillis(500));
        assertTrue(service.getBubbleList().isEmpty());
        assertFalse(bubble.isAttachedToWindow());
        assertFalse(prefs.getBoolean("ram_state", true));
    }

    @Test
    public void crosshairArrowsStepAroundTheListAndChangeTheBubble() {
        MyBubblesService service = AppHost.grantOverlay();
        prefs.edit().putBoolean("crosshair_state", true).putBoolean("watched", true).apply();
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        assertEquals("Crosshair", shown(service).get(0).bubbleType);
        assertTrue(new MyBubblesManager.Builder(activity).build().isCrosshairShowing());
        ImageView preview = activity.findViewById(R.id.iv_ch);

        // Left from the starting crosshair lands on index 4, and two rights step through 0 to 1,
        // so the list wraps at the low end; each index i shows ic_ch(i+1).
        int[] expected = {R.drawable.ic_ch5, R.drawable.ic_ch1, R.drawable.ic_ch2};
        int[] saved = {4, 0, 1};
        int[] arrows = {R.id.ch_button_left, R.id.ch_button_right, R.id.ch_button_right};
        for (int i = 0; i < arrows.length; i++) {
            activity.findViewById(arrows[i]).performClick();
            assertEquals(saved[i], prefs.getInt("crosshair_no", -1));
            assertEquals(expected[i], shadowOf(preview.getDrawable()).getCreatedFromResId());
            assertEquals(expected[i], shadowOf(service.crosshair_iv.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void bubbleGesturesMoveTapAndTrash() throws Exception {
        MyBubblesService service = AppHost.grantOverlay();
        MainActivity activity = unlockedWith("fps_state");
        BubbleLayout bubble = shown(service).get(0);

        // A down and up with no move is a click, and the FPS bubble's click toasts its name.
        touch(bubble, MotionEvent.ACTION_DOWN, 50, 50);
        touch(bubble, MotionEvent.ACTION_UP, 50, 50);
        assertEquals("FPS Meter", ShadowToast.getTextOfLatestToast());

        int startX = bubble.getViewParams().x;
        int startY = bubble.getViewParams().y;
        drag(bubble, 100, 200);
        // The position saved after the drag is the start plus the offsets.
        assertEquals(startX + 100, prefs.getInt("fps_pos_x", -1));
        assertEquals(startY + 200, prefs.getInt("fps_pos_y", -1));
        assertTrue(bubble.isAttachedToWindow());

        // The trash window is read through its private field; its first child is the content that
        // the coordinator tests the bubble's centre against.
        Field trashField = MyBubblesService.class.getDeclaredField("bubblesTrash_br");
        trashField.setAccessible(true);
        View trash = ((ViewGroup) trashField.get(service)).getChildAt(0);
        // Puts the bubble's centre on the trash content's centre: trash 440..640 with a bubble 100
        // wide gives x = 490, centre 540.
        int x = (trash.getLeft() + trash.getRight() - bubble.getWidth()) / 2;
        int y = (trash.getTop() + trash.getBottom() - bubble.getHeight()) / 2;
        // Offsets are taken from where the first drag left the bubble, start plus 100 and 200.
        drag(bubble, x - startX - 100, y - startY - 200);
        // A release over the trash removes the bubble, detaches its window, turns its switch off
        // and saves fps_state as off.
        assertFalse(bubble.isAttachedToWindow());
        assertTrue(service.getBubbleList().isEmpty());
        assertFalse(((SwitchButton) activity.findViewById(R.id.switch_fpsmeter)).isChecked());
        assertFalse(prefs.getBoolean("fps_state", true));
    }
}
