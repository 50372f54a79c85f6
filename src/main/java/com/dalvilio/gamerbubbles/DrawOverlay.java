/*
 * Puts an inflated layout on screen as a square overlay window above other apps, and removes such
 * a window, posting each WindowManager call to the main looper so callers may run on any thread.
 */
package com.dalvilio.gamerbubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class DrawOverlay {

    public static void addView(Context context,int layoutid,int sizedp,int gravity) {
        WindowManager windowManager;
        View crossair;
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to nearest: 48 dp at density 2.625 gives 126.0 + 0.5,
        // truncated to 126.
        int layout_paramsSize = (int) (sizedp * density + 0.5f);
        // The window type follows the API level, with TYPE_APPLICATION_OVERLAY from API 26; the
        // flags leave key focus and outside touches with the apps below.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                layout_paramsSize, layout_paramsSize,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
                        : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        params.gravity = gravity;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        crossair = layoutInflater.inflate(layoutid, null);
        // The tag lets callers find the view again, since addView returns nothing.
        crossair.setTag("OverlayWindow");
        TextView tv=crossair.findViewById(R.id.tv_value);
        // Window changes must happen on the main thread
        new Handler(Looper.getMainLooper()).post(() -> {
            windowManager.addView(crossair, params);
        });

    }
    public static void removeView(WindowManager wm,View view) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only an attached view is removed, because removing an unattached view makes
            // WindowManager throw.
            if (view.getWindowToken() != null)
            wm.removeView(view);
        });
    }
}
