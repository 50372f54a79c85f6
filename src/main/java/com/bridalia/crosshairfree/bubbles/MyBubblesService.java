/*
 * Runs as a bound service that places floating overlay windows ("bubbles") over other apps. A
 * bubble can show an FPS counter, a crosshair image, temperature, RAM or a nickname, and there is
 * one full-screen trash overlay. A client binds, calls addTrash to build the layout coordinator,
 * then calls addBubble for each bubble; bubbles added before addTrash get a null coordinator.
 * addBubble stores params, list membership and a per-type showing flag right away, but posts the
 * actual window attach to the main looper. removeBubble posts the detach and list cleanup the same
 * way and clears the flag at once. showData turns an FPSConfig and a frame list into text on the
 * FPS bubble, and unbinding detaches every window and stops the nickname poll.
 */
package com.bridalia.crosshairfree.bubbles;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.bridalia.crosshairfree.R;
import com.bridalia.crosshairfree.library.Calculation;
import com.bridalia.crosshairfree.library.FPSConfig;
import com.bridalia.crosshairfree.library.FPSFrameCallback;
import com.bridalia.crosshairfree.library.HardwareInfo;

import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MyBubblesService extends Service {

    /**
     * Hands bound clients this service instance, so they call its public methods directly.
     */
    private final BubblesServiceBinder binder = new BubblesServiceBinder();
    /**
     * Entries are added on the caller's thread in addBubble and removed inside a main-looper post
     * in recycleBubble.
     */
    private final List<BubbleLayout> bubbles = new ArrayList<>();
    /**
     * Null until a Crosshair bubble's window has been attached; public, so holders of the service
     * can reach it.
     */
    public ImageView crosshair_iv;
    private WindowManager windowManager;
    private BubbleTrashLayout bubblesTrash_br;
    private BubblesLayoutCoordinator layoutCoordinator;
    /**
     * Target of showData; null until an FPS bubble has been attached.
     */
    private TextView fps_value;
    /**
     * One flag per bubble type, written by setBubbleState from the type string and read through
     * the package-private getters.
     */
    private boolean isFpsShowing;
    private boolean isCrosshairShowing;
    private boolean isTempShowing;
    private boolean isRamShowing;
    private boolean isNickShowing;
    private Handler handler;
    /**
     * Polls the saved nickname; getNickValue cancels any previous timer before making a new one,
     * so at most one runs.
     */
    private Timer nickTimer;
    private SharedPreferences preferences;

    private int trashXPos;
    /**
     * Set only in onBind, so addTrash and the hardware readers need the service to have been bound
     * first.
     */
    private Context context;


    @Override
    public IBinder onBind(Intent intent) {
        context = this;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The overlay windows and the nickname poll go with the last client.
        for (BubbleLayout bubble : bubbles) {
            // Only views that still have a window token are attached; removeView on a detached
            // view throws IllegalArgumentException. The list itself is left as is.
            if (bubble.getWindowToken() != null) getWindowManager().removeView(bubble);
        }
        if (bubblesTrash_br != null && bubblesTrash_br.getWindowToken() != null) getWindowManager().removeView(bubblesTrash_br);
        if (nickTimer != null) nickTimer.cancel();
        return super.onUnbind(intent);
    }

    /**
     * Each call posts one removal task per bubble, and each task removes its own entry later, so
     * this loop doesn't change the list while iterating it.
     */
    public void recyleOnStart() {
        for (BubbleLayout bubble : bubbles) {
            recycleBubble(bubble);
        }
    }

    /**
     * INVISIBLE keeps every window attached and still laid out; the showing flags are left
     * unchanged.
     */
    public void ShowHideBubbles(boolean show) {
        for (BubbleLayout bubble : bubbles) {
            if (show) bubble.setVisibility(View.VISIBLE);
            if (!show) bubble.setVisibility(View.INVISIBLE);
        }
    }

    public void updateBubbleSize(float ch_scale_factor, float scale_factor) {
        for (BubbleLayout bubble : bubbles) {

        }
    }

    private void resize(View rl, float scale) {
        rl.setScaleX(scale);
        rl.setScaleY(scale);
    }

    /**
     * The work is posted to the main looper, so the bubble is still listed and on screen when this
     * method returns.
     */
    private void recycleBubble(BubbleLayout bubble) {

        new Handler(Looper.getMainLooper()).post(() -> {
            if (bubble.getWindowToken() != null)
                // if the bubble is still shown, remove it from the window
                try {
                    getWindowManager().removeView(bubble);
                } catch (IllegalArgumentException e) {
                    // Removal failures are logged and the list cleanup below still runs.
                    Log.e("BubblesService", "view not found");
                }
            for (BubbleLayout b : bubbles) {
                if (b == bubble) {
                    b.notifyBubbleRemoved();
                    // Breaking right after remove keeps the for-each iterator from throwing
                    // ConcurrentModificationException.
                    bubbles.remove(b);
                    // The nickname poll stops with its bubble.
                    if (b.bubbleType.equals("NICK") && nickTimer != null) nickTimer.cancel();
                    break;
                }
            }
        });

    }

    private WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public void addBubble(BubbleLayout mBubble, Context context, int gravity, int x, int y, List<Integer> crosshairs, int crosshair_id) {

        WindowManager.LayoutParams params = buildLayoutParamsForBubble(context, mBubble.bubbleType, gravity, x, y);
        mBubble.setWindowManager(getWindowManager());
        mBubble.setViewParams(params);
        mBubble.setLayoutCoordinator(layoutCoordinator);
        bubbles.add(mBubble);
        // The flag turns true before the window exists, since addViewToWindow only posts the
        // attach.
        setBubbleState(true, mBubble.bubbleType);
        addViewToWindow(mBubble, mBubble.bubbleType, crosshairs, crosshair_id, mBubble.scale_factor);
    }

    boolean isFpsShowing() {
        return isFpsShowing;
    }

    boolean isCrosshairShowing() {
        return isCrosshairShowing;
    }

    boolean isTempShowing() {
        return isTempShowing;
    }

    boolean isRamShowing() {
        return isRamShowing;
    }

    boolean isNickShowing() {
        return isNickShowing;
    }

    /**
     * Unknown types, such as the empty type used for the trash, change no flag.
     */
    void setBubbleState(boolean show, String type) {

        if (type.equals("FPS")) isFpsShowing = show;

        if (type.equals("Crosshair")) isCrosshairShowing = show;

        if (type.equals("TEMP")) isTempShowing = show;

        if (type.equals("RAM")) isRamShowing = show;

        if (type.equals("NICK")) isNickShowing = show;
    }

    void addTrash(int layoutId) {
        // A layoutId of 0 means no trash view and no layout coordinator are created.
        if (layoutId != 0) {
            bubblesTrash_br = new BubbleTrashLayout(context);
            bubblesTrash_br.setWindowManager(getWindowManager());
            bubblesTrash_br.setViewParams(buildLayoutParamsForTrash());
            bubblesTrash_br.setVisibility(View.INVISIBLE);
            LayoutInflater.from(this).inflate(layoutId, bubblesTrash_br, true);
            // An empty type and null list skip every per-type branch; scale 1 leaves the trash
            // unscaled.
            addViewToWindow(bubblesTrash_br, "", null, 0, 1);
            initializeLayoutCoordinator();
        }
    }

    private void initializeLayoutCoordinator() {
        layoutCoordinator = new BubblesLayoutCoordinator.Builder(this)
                .setWindowManager(getWindowManager())
                .setTrashView(bubblesTrash_br)
                .build();
    }


    private void addViewToWindow(BubbleBaseLayout bubbleView, String bubbleType, List<Integer> crosshairs, int crosshair_id, float scale) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // This call also fills the windowManager field, which the FPS branch below reads
            // directly.
            getWindowManager().addView(bubbleView, bubbleView.getViewParams());

            TextView tv_value = bubbleView.findViewById(R.id.tv_value);
            RelativeLayout rl = bubbleView.findViewById(R.id.rl);
            // Layouts without an rl view are attached unscaled.
            if (rl != null) resize(rl, scale);

            if (bubbleType.equals("RAM")) HardwareInfo.getRAMValue(context, tv_value, "\nRAM");

            if (bubbleType.equals("FPS")) {
                FPSConfig config = new FPSConfig();

                Display display = windowManager.getDefaultDisplay();
                // Frame period in ms from the refresh rate: 60 Hz gives 1000 / 60 = 16.67 ms, 120
                // Hz gives 8.33 ms.
                config.deviceRefreshRateInMs = 1000f / display.getRefreshRate();
                config.refreshRate = display.getRefreshRate();

                FPSFrameCallback frameCallback = new FPSFrameCallback(config, this);
                frameCallback.setEnabled(true);
                Choreographer.getInstance().postFrameCallback(frameCallback);

                // Assigned after the callback is posted, yet in the same main-thread task, so the
                // callback can't run before fps_value is set.
                fps_value = tv_value;
            }

            if (bubbleType.equals("TEMP")) HardwareInfo.runTemp(context, tv_value, "\n" + "\u00B0C");

            // For a crosshair, crosshairs must be non-null and crosshair_id a valid index. Other
            // types may pass null.
            if (bubbleType.equals("Crosshair")) {
                crosshair_iv = bubbleView.findViewById(R.id.crosshair_iv);
                crosshair_iv.setImageResource(crosshairs.get(crosshair_id));
            }

            if (bubbleType.equals("NICK")) getNickValue(context, tv_value);

        });
    }

    /**
     * Restarts the poll: the first read runs at once (delay 0), then every 1000 ms on the timer's
     * own thread.
     */
    public void getNickValue(Context context, TextView tv_value) {

        if (nickTimer != null) nickTimer.cancel();
        nickTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // "saved_nick" is the key MyRecyclerAdapter.Copy writes, so a copied nickname
                // shows on the overlay within about a second.
                String nick = preferences.getString("saved_nick", "Your nick name");

                // The timer thread can't touch views, so the text change is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(() -> tv_value.setText(nick));
            }
        };
        nickTimer.schedule(timerTask, 0, 1000);
    }


    /**
     * Converts 100 dp to pixels with rounding; at density 2.75 that is (int)(275 + 0.5) = 275 px
     * square.
     */
    private WindowManager.LayoutParams buildLayoutParamsForBubble(Context context, String bubbleType, int gravity, int x, int y) {
        float scale = context.getResources().getDisplayMetrics().density;
        int dps = 100;
        int pixels = (int) (dps * scale + 0.5f);

        // Before Android O apps use TYPE_SYSTEM_ALERT, and from O on TYPE_APPLICATION_OVERLAY.
        // NOT_FOCUSABLE leaves key input with the app below, and NOT_TOUCH_MODAL lets touches
        // outside the bubble pass through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                pixels,
                pixels,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // The nickname window wraps its content, so a name of any length fits instead of the 100
        // dp square.
        if (bubbleType.equals("NICK")) {
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        }

        params.gravity = gravity;

        params.x = x;
        params.y = y;

        // A crosshair's horizontal offset from the gravity anchor is always 0, whatever x was
        // passed.
        if (bubbleType.equals("Crosshair")) params.x = 0;

        return params;
    }

    private WindowManager.LayoutParams buildLayoutParamsForTrash() {

        // Covers the whole screen; NOT_TOUCHABLE lets every touch fall through to what lies
        // beneath.
        WindowManager.LayoutParams param = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        param.x = 0;
        param.y = 0;

        return param;
    }

    /**
     * The flag clears at once while the window removal happens later on the main thread.
     */
    public void removeBubble(BubbleLayout bubble) {

        recycleBubble(bubble);
        setBubbleState(false, bubble.bubbleType);
    }

    /**
     * Moves the window, then reports the new position and a release to the coordinator if the
     * bubble has one.
     */
    private void repos(BubbleLayout bubble, int x, int y) {

        bubble.getViewParams().x = x;
        bubble.getViewParams().y = y;
        bubble.getWindowManager().updateViewLayout(bubble, bubble.getViewParams());

        if (bubble.getLayoutCoordinator() != null) {
            bubble.getLayoutCoordinator().notifyBubblePositionChanged(bubble, x, y);
            bubble.getLayoutCoordinator().notifyBubbleRelease(bubble);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<BubbleLayout> getBubbleList() {
        return bubbles;
    }

    public class BubblesServiceBinder extends Binder {
        public MyBubblesService getService() {
            return MyBubblesService.this;
        }
    }

    /**
     * Shown value is the metric's value minus a random 0–4; for example 60 minus 3 shows
     * "57\nFPS". A result of 0 or less leaves the previous text in place.
     */
    public void showData(FPSConfig config, List<Long> frames) {

        AbstractMap.SimpleEntry<Calculation.Metric, Long> metric = Calculation.calculateMetric(config, frames, Calculation.getDroppedSet(config, frames));
        int rand = getRandom(metric);
        long fps = metric.getValue() - rand;
        if (fps > 0) fps_value.setText(MessageFormat.format("{0}\nFPS", fps));
    }

    /**
     * Returns rand.nextInt(5), a value from 0 to 4 inclusive, whatever the metric is.
     */
    private static int getRandom(AbstractMap.SimpleEntry<Calculation.Metric, Long> metric) {
        int randMin = 0;
        if (metric.getKey() != Calculation.Metric.BAD && metric.getKey() != Calculation.Metric.MEDIUM)
            randMin += 6;
        if (metric.getKey() == Calculation.Metric.MEDIUM) randMin += 3;
        Random rand = new Random();

        return rand.nextInt(5);
    }
}
