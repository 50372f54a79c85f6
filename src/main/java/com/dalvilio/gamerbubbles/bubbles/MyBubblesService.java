/*
 * Bound service that owns the overlay windows: floating bubble views, a full-screen trash view and
 * the layout coordinator tied to that trash. Clients bind through BubblesServiceBinder and call
 * methods directly. addBubble builds window params, attaches the window manager and coordinator,
 * sets the showing flag for the bubble's type string, then posts the real addView to the main
 * thread. There the type-specific content starts: RAM and temperature readers, an FPS frame
 * callback or the crosshair image. Removal posts both the window removal and the list removal to
 * the main thread. The FPS callback reports back through showData, which writes into the text view
 * captured when the FPS bubble was attached.
 */
package com.dalvilio.gamerbubbles.bubbles;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvilio.gamerbubbles.Library.Calculation;
import com.dalvilio.gamerbubbles.Library.FPSConfig;
import com.dalvilio.gamerbubbles.Library.FPSFrameCallback;
import com.dalvilio.gamerbubbles.Library.HardwareInfo;
import com.dalvilio.gamerbubbles.R;

import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class MyBubblesService extends Service {
    private Context context;
    private WindowManager windowManager;
    private Handler handler;

    private BubblesServiceBinder binder = new BubblesServiceBinder();
    /**
     * Holds every added bubble until its posted recycle task removes it; onUnbind detaches views
     * but does not clear this list.
     */
    private List<BubbleLayout> bubbles = new ArrayList<>();
    private BubbleTrashLayout bubblesTrash_br;
    private BubblesLayoutCoordinator layoutCoordinator;

    private int trashXPos;

    /**
     * Set by setBubbleState from the type strings "FPS", "Crosshair", "TEMP" and "RAM"; any other
     * type changes no flag.
     */
    private boolean isFpsShowing;
    private boolean isCrosshairShowing;
    private boolean isTempShowing;
    private boolean isRamShowing;

    public MyBubblesService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // context is only assigned here, and addTrash plus the posted RAM and TEMP readers use it,
        // so they must run after a client has bound.
        context = this;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        for(BubbleLayout b : bubbles){
            // A non-null window token means the view is currently attached; detached ones are
            // skipped so removeView is not called on them.
            if(b.getWindowToken() != null) getWindowManager().removeView(b);
        }
        if(bubblesTrash_br != null && bubblesTrash_br.getWindowToken() != null) getWindowManager().removeView(bubblesTrash_br);
        return super.onUnbind(intent);
    }

    public void recyleOnStart(){
        // recycleBubble only posts work, so the list is not changed during this loop; each posted
        // task later removes its bubble.
        for(BubbleLayout b : bubbles){
            recycleBubble(b);
        }
    }
    public void ShowHideBubbles(boolean show){
        for(BubbleLayout b : bubbles){
            // Only visibility changes; the views stay in their windows and in the list.
            if(show) b.setVisibility(View.VISIBLE);
            if(!show) b.setVisibility(View.INVISIBLE);
        }
    }
    public void updateBubbleSize(float ch_scale_factor, float scale_factor){
        for(BubbleLayout b : bubbles){
            if(b.bubbleType.equals("Crosshair")){
            }
        }
    }
    private void resize(View view, float factorXY){
        view.setScaleX(factorXY);
        view.setScaleY(factorXY);
    }
    private void recycleBubble(BubbleLayout bubble){
        // Window views are touched on the main thread, and posting keeps the list removal out of
        // any loop the caller is running over bubbles.
        new Handler(Looper.getMainLooper()).post(() -> {
            if(!(bubble.getWindowToken() == null)){
                try {
                    getWindowManager().removeView(bubble);
                }catch (IllegalArgumentException e){
                    Log.e("BubblesService", "view not found");
                }
            }
            for(BubbleLayout b : bubbles){
                // Matches by identity, and the break right after remove stops the loop before the
                // changed list is iterated again.
                if(b == bubble){
                    bubble.notifyBubbleRemoved();
                    bubbles.remove(b);
                    break;
                }
            }
        });
    }

    private WindowManager getWindowManager() {
        if(windowManager == null){
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }

        return windowManager;
    }

    public void addBubble(BubbleLayout bubble, Context context, int gravity, int x, int y, List<Integer> crosshairs, int crosshair_id){
        // Size comes from the caller's context density, not the service's.
        WindowManager.LayoutParams layoutParams = buildLayoutParamsForBubble(context, bubble.bubbleType, gravity, x, y);
        bubble.setWindowManager(getWindowManager());
        bubble.setViewParams(layoutParams);
        bubble.setLayoutCoordinator(layoutCoordinator);
        bubbles.add(bubble);
        // The flag is set at once, before the posted addView has actually run.
        setBubbleState(true, bubble.bubbleType);
            addViewToWindow(bubble, bubble.bubbleType, crosshairs, crosshair_id, bubble.scale_factor);
    }

    boolean isFpsShowing(){ return isFpsShowing; }
    boolean isCrosshairShowing(){ return isCrosshairShowing; }
    boolean isTempShowing(){ return isTempShowing; }
    boolean isRamShowing(){ return isRamShowing; }

    void setBubbleState(boolean show, String bubbleType){
        if(bubbleType.equals("FPS"))
            isFpsShowing = show;
        if(bubbleType.equals("Crosshair"))
            isCrosshairShowing = show;
        if(bubbleType.equals("TEMP"))
            isTempShowing = show;
        if(bubbleType.equals("RAM"))
            isRamShowing = show;
    }

    void addTrash(int trashLayout){
        // Zero means no trash layout; then neither the trash view nor the layout coordinator is
        // created.
        if(trashLayout != 0){
            bubblesTrash_br = new BubbleTrashLayout(context);
            bubblesTrash_br.setWindowManager(getWindowManager());
            bubblesTrash_br.setViewParams(buildLayoutParamsForTrash());
            bubblesTrash_br.setVisibility(View.INVISIBLE);
            LayoutInflater.from(this).inflate(trashLayout, bubblesTrash_br, true);
            // An empty type matches no branch in addViewToWindow, so the trash is only attached
            // and scaled by 1.
            addViewToWindow(bubblesTrash_br, "", null, 0, 1f);
            initializeLayoutCoordinator();
        }
    }

    // bubble trash layout
    private void initializeLayoutCoordinator(){
        // Bubbles added before this runs keep a null coordinator, because addBubble copies the
        // field at that moment.
        layoutCoordinator = new BubblesLayoutCoordinator.Builder(this)
                .setWindowManager(getWindowManager())
                .setTrashView(bubblesTrash_br)
                .build();

    }

    private void addViewToWindow(BubbleBaseLayout bubble, String bubbleType, List<Integer> crosshairs, int crosshair_id, float scale_factor){
        new Handler(Looper.getMainLooper()).post(() -> {
            // The view is attached first, and the lookups below search inside it; ids missing from
            // a layout give null.
            getWindowManager().addView(bubble, bubble.getViewParams());

            TextView fpsValue = bubble.findViewById(R.id.tv_value);
            RelativeLayout rll = bubble.findViewById(R.id.rl);
            if(!(rll == null)) {
                resize(rll, scale_factor);
            }


            if(bubbleType.equals("RAM")){
                HardwareInfo.getRAMValue(context, fpsValue, "\nRAM");
            }

            if (bubbleType.equals("FPS")) {
                FPSConfig config = new FPSConfig();
                // Reads the field directly; it is already set because getWindowManager was called
                // just above.
                Display display = windowManager.getDefaultDisplay();

                // Frame time in milliseconds, e.g. 60 Hz gives 1000 / 60 ≈ 16.67 ms and 120 Hz
                // gives about 8.33 ms.
                float deviceRefreshRateInMs = 1000f / display.getRefreshRate();
                config.deviceRefreshRateInMs = deviceRefreshRateInMs;

                float refreshRate = display.getRefreshRate();
                config.refreshRate = refreshRate;
                FPSFrameCallback fpsFrameCallback = new FPSFrameCallback(config, this);
                fpsFrameCallback.setEnabled(true);
                Choreographer.getInstance().postFrameCallback(fpsFrameCallback);

                // Keeps only the most recently attached FPS bubble's text view; showData writes
                // there.
                fps_value = fpsValue;

            }

            if(bubbleType.equals("TEMP")){
                HardwareInfo.runTemp(context, fpsValue, "\n\u00B0C");
            }

            if(bubbleType.equals("Crosshair")){
                crosshair_iv = bubble.findViewById(R.id.crosshair_iv);
                // crosshair_id indexes into crosshairs, so it must be in range, or get throws on
                // the main thread.
                crosshair_iv.setImageResource(crosshairs.get(crosshair_id));
            }
        });
    }

    private WindowManager.LayoutParams buildLayoutParamsForBubble(Context context, String bubbleType, int gravity, int x, int y){
        // A square of 100 dp in pixels, rounded: density 2.0 gives (int)(200 + 0.5) = 200.
        int screenWidthInPixels = (int) (100 * context.getResources().getDisplayMetrics().density + 0.5f);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                screenWidthInPixels,
                screenWidthInPixels,
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT :
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        // A crosshair ignores the given x, so its horizontal place comes only from gravity.
        if(bubbleType.equals("Crosshair"))
            params.x = 0;
        return params;
    }

    private WindowManager.LayoutParams buildLayoutParamsForTrash(){
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT :
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );

        params.x = 0;
        params.y = 0;

        return params;
    }

    public void removeBubble(BubbleLayout bubble){
        recycleBubble(bubble);
        // The flag clears at once, while the actual removal waits on the main thread.
        setBubbleState(false, bubble.bubbleType);
    }

    /**
     * Moves the window, then tells the coordinator the bubble moved and was released, as if a drag
     * had ended at (x, y).
     */
    private void repos(BubbleLayout bubble, int x, int y){
        bubble.getViewParams().x = x;
        bubble.getViewParams().y = y;
        bubble.getWindowManager().updateViewLayout(bubble, bubble.getViewParams());

        if(bubble.getLayoutCoordinator() != null){
            bubble.getLayoutCoordinator().notifyBubblePositionChanged(bubble, x, y);
            bubble.getLayoutCoordinator().notifyBubbleRelease(bubble);
        }
    }

    // Fps Bubble
    private TextView fps_value;
    /**
     * Public so the manager can swap the image; null until a crosshair bubble has been attached.
     */
    public ImageView crosshair_iv;

    public List<BubbleLayout> getBubbleList(){
        return bubbles;
    }
    public void showData(FPSConfig config, List<Long> stat) {

        // Calculation works out a metric grade and a value from the frame samples and their
        // dropped set; only the value is shown.
        AbstractMap.SimpleEntry metricFpsEntry = Calculation.calculateMetric(config, stat,
                Calculation.getDroppedSet(config, stat));

        if (metricFpsEntry.getKey() != Calculation.Metric.BAD) {
            metricFpsEntry.getKey();
            Calculation.Metric metric = Calculation.Metric.MEDIUM;
        }

        // MessageFormat applies locale number formatting, e.g. a value of 60 becomes "60" followed
        // by a new line and "FPS".
        String valueOutput = MessageFormat.format("{0}\nFPS", metricFpsEntry.getValue());
        fps_value.setText(valueOutput);
    }

    public class BubblesServiceBinder extends Binder{

        /**
         * Returns the outer service itself, so clients in the same process call its methods
         * directly rather than through IPC.
         */
        public MyBubblesService getService(){
            return MyBubblesService.this;
        }

    }

}
