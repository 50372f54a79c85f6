package com.bridalia.crosshairfree.library;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.TextView;

/**
 * Writes the device's memory in use and its temperature into a TextView, followed by a suffix,
 * and keeps them current once a second while the view is shown.
 */
public class HardwareInfo {
    private static final long UPDATE_MS = 1000;

    /**
     * Memory in use (total less available) in MB, for example "1843 MB".
     */
    public static void getRAMValue(Context context, TextView textView, String suffix) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        repeat(textView, () -> {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long usedMb = (memoryInfo.totalMem - memoryInfo.availMem) / (1024 * 1024);
            return usedMb + " MB" + suffix;
        });
    }

    /**
     * The battery temperature in degrees Celsius, from the sticky battery broadcast, which gives
     * it in tenths of a degree: 315 is shown as "31.5".
     */
    public static void runTemp(Context context, TextView textView, String suffix) {
        Context appContext = context.getApplicationContext();
        repeat(textView, () -> {
            Intent battery = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int tenths = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            return tenths / 10f + suffix;
        });
    }

    private interface Reading {
        String read();
    }

    /**
     * View.postDelayed runs only while the view is attached, so a removed bubble stops updating.
     */
    private static void repeat(TextView textView, Reading reading) {
        textView.setText(reading.read());
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                textView.setText(reading.read());
                textView.postDelayed(this, UPDATE_MS);
            }
        }, UPDATE_MS);
    }
}
