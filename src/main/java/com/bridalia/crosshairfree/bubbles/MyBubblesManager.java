/*
 * Keeps one shared manager per process that binds to the bubble overlay service and passes calls
 * through to it. Builder fetches the shared instance, stores the init callback and trash layout id
 * on it, and build returns that same object. initialize starts binding; once connected, the
 * connection stores the service, adds the trash view if izinkontrol allows, sets bounded and fires
 * the callback. Most pass-through methods skip the call when the service is still null, while
 * addBubble and removeBubble need bounded to be true.
 */
package com.bridalia.crosshairfree.bubbles;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.txusballesteros.bubbles.OnInitializedCallback;

import java.util.List;

public class MyBubblesManager {

    /**
     * Created on first use by getInstance; every Builder hands back this same object, so setters
     * on a later Builder overwrite the earlier callback and trash id.
     */
    private static MyBubblesManager INSTANCE;

    /**
     * Taken from the first Builder only; contexts passed to later Builders are ignored.
     */
    private Context context;

    private MyBubblesService bubblesService;

    /**
     * Set true only after the service is stored and configured; addBubble and removeBubble
     * silently do nothing while it is false.
     */
    private boolean bounded;

    private OnInitializedCallback listener;

    private int trashLayoutResourceId;

    private ServiceConnection bubbleServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast relies on the bound service returning its BubblesServiceBinder from onBind.
            MyBubblesService.BubblesServiceBinder binder = (MyBubblesService.BubblesServiceBinder) iBinder;
            bubblesService = binder.getService();
            // Runs before bounded is set and before the callback, so the trash view and layout
            // coordinator already exist when the listener adds its first bubble.
            configureBubblesService();
            bounded = true;

            if(listener != null)
                listener.onInitialized();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; bubblesService keeps its old reference, so the
            // null-checking pass-throughs still call it.
            bounded = false;
        }
    };

    private static MyBubblesManager getInstance(Context context){
        if(INSTANCE == null)
            INSTANCE = new MyBubblesManager(context);

        return INSTANCE;
    }

    private MyBubblesManager(Context context){
        this.context = context;
    }

    private void configureBubblesService(){
        // Without overlay permission no trash view and no layout coordinator are created, so later
        // bubbles get a null coordinator.
        if (izinkontrol()) {
            bubblesService.addTrash(trashLayoutResourceId);
        }
    }

    public void initialize(){
        // bindService is asynchronous, so on a first call bubblesService is still null and
        // recyleOnStart runs only if an earlier connection already set it.
        context.bindService(new Intent(context, MyBubblesService.class), bubbleServiceConnection, Context.BIND_AUTO_CREATE);
        if (bubblesService != null) {
            bubblesService.recyleOnStart();
        }
    }
    /**
     * These four getters do not check for null; call them only after the initialization callback
     * has fired.
     */
    public boolean isFpsShowing(){ return bubblesService.isFpsShowing(); }
    public boolean isCrosshairShowing(){
        return bubblesService.isCrosshairShowing();
    }
    public boolean isTempShowing(){
        return bubblesService.isTempShowing();
    }
    public boolean isRamShowing(){
        return bubblesService.isRamShowing();
    }
    public List<BubbleLayout> getBubbleList(){
        // Returns null until the service connects, not an empty list.
        return bubblesService != null ? bubblesService.getBubbleList() : null;
    }
    /**
     * crosshair_iv is only set once a crosshair bubble has been attached, so before that the call
     * does nothing.
     */
    public void setCrossHairImage(int imageResId){
        if(bubblesService != null)
            if(bubblesService.crosshair_iv != null)
                bubblesService.crosshair_iv.setImageResource(imageResId);
    }
    public void recyleOnStart(){
        if(bubblesService != null)
            bubblesService.recyleOnStart();
    }
    public void ShowHideBubbles(boolean show){
        if(bubblesService != null){
            bubblesService.ShowHideBubbles(show); }
    }
    public void updateBubbleSize(float ch_scale_factor, float scale_factor){
        if(bubblesService != null)
            bubblesService.updateBubbleSize(ch_scale_factor, scale_factor);
    }
    public void recycle(){
        // Leaves bounded and bubblesService unchanged, so later calls still reach the old service
        // object.
        context.unbindService(bubbleServiceConnection);
    }

    public void addBubble(BubbleLayout bubble, Context context, int gravity, int x, int y, List<Integer> crosshairs, int crosshair_id){
        if (bounded)
            bubblesService.addBubble(bubble, context, gravity, x, y, crosshairs, crosshair_id);
    }

    public void removeBubble(BubbleLayout bubble){
        if (bounded)
            bubblesService.removeBubble(bubble);
    }

    // Checks whether the app may draw overlays
    public boolean izinkontrol(){
        // From API 23 the overlay right is granted in system settings, so canDrawOverlays is
        // asked; older versions check SYSTEM_ALERT_WINDOW as an ordinary permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return context.checkCallingOrSelfPermission("android.permission.SYSTEM_ALERT_WINDOW") == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static class Builder{

        private MyBubblesManager bubblesManager;

        public Builder(Context context){
            bubblesManager = MyBubblesManager.getInstance(context);
        }

        public Builder setInitializationCallback(OnInitializedCallback listener){
            bubblesManager.listener = listener;
            return this;
        }

        public Builder setTrashLayout(int trashLayoutResourceId){
            bubblesManager.trashLayoutResourceId = trashLayoutResourceId;
            return this;
        }

        public MyBubblesManager build(){
            return bubblesManager;
        }
    }

}
