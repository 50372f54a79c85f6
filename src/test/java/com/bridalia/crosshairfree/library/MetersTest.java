/*
 * Checks the RAM and temperature meters on the main screen, the frame-rate calculation, and the
 * live figures shown in the FPS and RAM bubbles. Memory is set through the shadow ActivityManager
 * and temperature through a sticky battery broadcast, so values the app reads from the system can
 * change mid-test and be picked up on a later refresh. Frame timestamps are built by frames() and
 * passed straight to Calculation, with no rendering involved.
 */
package com.bridalia.crosshairfree.library;

import static com.bridalia.crosshairfree.AppHost.app;
import static com.bridalia.crosshairfree.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.bridalia.crosshairfree.AppHost;
import com.bridalia.crosshairfree.MainActivity;
import com.bridalia.crosshairfree.R;
import com.bridalia.crosshairfree.bubbles.MyBubblesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MetersTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /**
     * Sets total and available memory in megabytes, converted to bytes; the screen is expected to
     * show total minus available, so 4096 and 1024 give "3072 MB".
     */
    private static void memoryInUse(long totalMb, long availableMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMb * 1024 * 1024;
        info.availMem = availableMb * 1024 * 1024;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    @Test
    public void mainScreenShowsMemoryInUseAndTemperatureAndKeepsThemCurrent() {
        memoryInUse(4096, 1024);
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 is shown as "31.5".
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        TextView ram = activity.findViewById(R.id.ram_tv_main);
        TextView temp = activity.findViewById(R.id.temp_tv_main);
        assertEquals("3072 MB", ram.getText().toString());
        assertEquals("31.5", temp.getText().toString());

        memoryInUse(4096, 2048);
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 402));
        // After 1.1 s of idle time both meters show the new values without a relaunch.
        idle(Duration.ofMillis(1100));
        assertEquals("2048 MB", ram.getText().toString());
        assertEquals("40.2", temp.getText().toString());
    }

    /**
     * Builds timestamps in nanoseconds starting at 1 s, where each period is counted in sixtieths
     * of a second; 1 adds 16,666,666 ns, and n periods give n + 1 timestamps.
     */
    private static List<Long> frames(float... periods) {
        List<Long> frames = new ArrayList<>();
        long time = 1_000_000_000L;
        frames.add(time);
        for (float p : periods) {
            time += (long) (p * 1_000_000_000L / 60);
            frames.add(time);
        }
        return frames;
    }

    /**
     * Counts dropped frames and computes the metric with a default FPSConfig, then checks both the
     * verdict and the frame rate.
     */
    private static void assertMetric(Calculation.Metric metric, long fps, List<Long> frames) {
        FPSConfig config = new FPSConfig();
        AbstractMap.SimpleEntry<Calculation.Metric, Long> result = Calculation.calculateMetric(config, frames, Calculation.getDroppedSet(config, frames));
        assertEquals(metric, result.getKey());
        assertEquals(fps, (long) result.getValue());
    }

    @Test
    public void frameRateAndVerdictFollowTheDroppedFrames() {
        float[] onTime = new float[20];
        java.util.Arrays.fill(onTime, 1);
        // Twenty on-time intervals give 60 and GOOD.
        assertMetric(Calculation.Metric.GOOD, 60, frames(onTime));
        onTime[3] = 2;
        onTime[9] = 2;
        // With two of the twenty intervals doubled, 20 intervals span 22 periods, which gives 55
        // and MEDIUM.
        assertMetric(Calculation.Metric.MEDIUM, 55, frames(onTime));
        // Ten intervals of three periods each span 30 periods, which gives 20 and BAD.
        assertMetric(Calculation.Metric.BAD, 20, frames(3, 3, 3, 3, 3, 3, 3, 3, 3, 3));
        // There is one entry per interval: 1.1 periods counts no dropped frame, 2.9 counts two,
        // and 2 counts one.
        assertEquals(List.of(0, 2, 1), Calculation.getDroppedSet(new FPSConfig(), frames(1.1f, 2.9f, 2)));
    }

    @Test
    public void bubblesShowLiveFigures() {
        MyBubblesService service = AppHost.grantOverlay();
        memoryInUse(2048, 1024);
        // fps_state, ram_state and trained lead to two bubbles once the ad button is pressed, with
        // FPS first and RAM second.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("fps_state", true).putBoolean("ram_state", true).putBoolean("trained", true).apply();
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        activity.findViewById(R.id.showAdButton).performClick();
        // After 1.6 s of idle time both bubbles exist and show a reading.
        idle(Duration.ofMillis(1600));
        assertEquals(2, service.getBubbleList().size());
        TextView fps = service.getBubbleList().get(0).findViewById(R.id.tv_value);
        TextView ram = service.getBubbleList().get(1).findViewById(R.id.tv_value);
        // The FPS reading is accepted anywhere from 56 to 60.
        assertTrue(fps.getText().toString(), fps.getText().toString().matches("(5[6-9]|60)\nFPS"));
        // 2048 total minus 1024 available gives 1024 MB.
        assertEquals("1024 MB\nRAM", ram.getText().toString());
    }
}
