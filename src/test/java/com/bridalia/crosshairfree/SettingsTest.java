/*
 * Opens Settings from the main screen and checks that the crosshair size bar rescales the preview
 * and saves the factor, and that leaving Settings rebuilds a running crosshair bubble at that
 * factor. setUp stores "trained" so the trainer does not cover the main screen. openFrom builds
 * the intent started by the settings button into a Settings activity and advances the clock 100 ms
 * before any checks.
 */
package com.bridalia.crosshairfree;

import static com.bridalia.crosshairfree.AppHost.app;
import static com.bridalia.crosshairfree.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.bridalia.crosshairfree.bubbles.BubbleLayout;
import com.bridalia.crosshairfree.bubbles.MyBubblesService;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
        prefs.edit().putBoolean("trained", true).apply();
    }

    private static Settings openFrom(MainActivity main) {
        main.findViewById(R.id.settings_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        Settings settings = Robolectric.buildActivity(Settings.class, started).setup().get();
        idle(Duration.ofMillis(100));
        return settings;
    }

    /** A finger put down on the bar and lifted at the given share of its width. */
    private static void slide(IndicatorSeekBar bar, float share) {
        // x is the left padding plus the share of the track between the paddings; for example,
        // padding 20 on each side, width 440 and share 0.4 give 20 + 0.4 × 400 = 180.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time act as a tap that moves the thumb there and
        // releases it, which takes the save-on-release path.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void crosshairBarScalesThePreviewAndSavesOnRelease() {
        Settings settings = openFrom(AppHost.launch(MainActivity.class).get());
        assertEquals(View.GONE, settings.findViewById(R.id.loading_panel).getVisibility());
        IndicatorSeekBar bar = settings.findViewById(R.id.ch_SeekBar);
        // The bar starts at 80, which matches the 0.8 scale factor the next test reads from a new
        // bubble.
        assertEquals(80, bar.getProgress());
        slide(bar, 0.4f);
        // A tolerance of one unit absorbs rounding of the touch position.
        assertEquals(40, bar.getProgress(), 1);
        // Progress becomes a scale by dividing by 100, so 40 gives 0.4, which is applied to the
        // preview and stored as ch_scale_factor.
        float factor = bar.getProgress() / 100f;
        assertEquals(factor, settings.findViewById(R.id.iv_ch).getScaleX(), 0.001);
        assertEquals(factor, prefs.getFloat("ch_scale_factor", 0), 0.001);
        // The other preview group keeps its 0.5 scale, because only the crosshair preview follows
        // the bar.
        assertEquals(0.5f, settings.findViewById(R.id.rl_other).getScaleX(), 0.001);
    }

    @Test
    public void backAfterAChangeRebuildsTheBubblesAtTheNewScale() {
        MyBubblesService service = AppHost.grantOverlay();
        // With crosshair_state and watched set, launching the main screen puts one crosshair
        // bubble in the granted overlay service.
        prefs.edit().putBoolean("crosshair_state", true).putBoolean("watched", true).apply();
        MainActivity main = AppHost.launch(MainActivity.class).get();
        BubbleLayout before = service.getBubbleList().get(0);
        assertEquals(0.8f, before.scale_factor, 0.001);

        Settings settings = openFrom(main);
        slide(settings.findViewById(R.id.ch_SeekBar), 0.4f);
        float factor = prefs.getFloat("ch_scale_factor", 0);
        settings.onBackPressed();
        // Back is followed by 1.5 s of idle time, during which the bubble is removed and added
        // again.
        idle(Duration.ofMillis(1500));

        assertEquals(1, service.getBubbleList().size());
        BubbleLayout after = service.getBubbleList().get(0);
        // A different BubbleLayout instance that is attached shows the bubble was rebuilt and not
        // rescaled in place.
        assertTrue(after != before && after.isAttachedToWindow());
        assertEquals(factor, after.scale_factor, 0.001);
        assertEquals(factor, after.findViewById(R.id.rl).getScaleX(), 0.001);
        // The rebuild leaves crosshair_state on.
        assertTrue(prefs.getBoolean("crosshair_state", false));
    }
}
