/*
 * Base activity, extended by Settings, that opens default SharedPreferences in onCreate, shows an
 * Up button titled with the activity's manifest label, and loads the two preview scale factors. It
 * wraps preference reads and writes, starts Unity Ads loads that report to its own listener
 * methods, and checks or requests the draw-over-other-apps permission according to the Android
 * version. Subclasses must call super.onCreate before using any preference helper, since all of
 * them read the settings field set there.
 */
package com.bridalia.crosshairfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseActivity extends AppCompatActivity implements IUnityAdsLoadListener, IUnityAdsShowListener {
    private SharedPreferences settings;
    public RelativeLayout loading_panel;
    public Handler handlerX;
    public Runnable my_runnable;
    /**
     * Crosshair scale from key ch_scale_factor, default 0.8; Settings changes it live while its
     * seek bar moves.
     */
    public float ch_scale_factor;
    /**
     * Scale of the other preview, from key scale_factor with default 0.5.
     */
    public float scale_factor;
    public final String TAG = "BaseActivity";
    /**
     * Request code given to startActivityForResult for the overlay-permission screen, so the
     * result can be matched in onActivityResult.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2323;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = PreferenceManager.getDefaultSharedPreferences(this);
        ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title is the manifest label of the concrete subclass, because getComponentName
            // names the running activity.
            setTitle(actionBar);
        }
        // Read after settings is set; a key never saved yields the default, so a first run gives
        // 0.8 and 0.5.
        ch_scale_factor = getFloatFromPrefs("ch_scale_factor", 0.8f);
        scale_factor = getFloatFromPrefs("scale_factor", 0.5f);
    }
    private void setTitle(ActionBar actionBar) {
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(
                    getComponentName(), PackageManager.GET_META_DATA);
            if (actionBar != null) {
                actionBar.setTitle(activityInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            String simpleName = getClass().getSimpleName();
            Log.e(simpleName, "Error while getting activity info. " + e.getMessage(), e);
        }
    }
    public void saveFloadPref(String key,float val){
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, val);
        // apply updates the in-memory values at once and writes to disk in the background; the
        // other save helpers work the same way.
        editor.apply();
    }
    public void saveIntPref(String key,int val){
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, val);
        editor.apply();
    }
    public void savePrefBool(String key,boolean val){
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }
    public int getIntFromPrefs(String key, int defaultValue) {
        return settings.getInt(key, defaultValue);
    }
    public float getFloatFromPrefs(String key, float defaultValue) {
        return settings.getFloat(key, defaultValue);
    }
    public boolean getBoolFromSharedPrefs(String key) {
        return settings.getBoolean(key, false);
    }
    /**
     * A missing key gives null, as in MyRecyclerAdapter.
     */
    public List<String> getStringList(String key) {
        Set<String> set = settings.getStringSet(key, null);
        if (set != null) return new ArrayList<>(set);
        else return null;
    }
    public void saveStringSet(String key, Collection<String> list) {
        SharedPreferences.Editor editor = settings.edit();
        // The HashSet copy drops duplicates and order, so getStringList may list the items in a
        // different order than they were given.
        editor.putStringSet(key, new HashSet<>(list));
        editor.apply();
    }
    public void HidePanel(RelativeLayout panel) {
        panel.setVisibility(View.GONE);
    }
    /**
     * The load result comes back to this activity's IUnityAdsLoadListener methods.
     */
    public void LoadInterstitial(String placementId) {
        UnityAds.load(placementId, this);
    }
    /**
     * These callbacks take no action here; loads begun by LoadInterstitial report to them, and
     * subclasses can override them.
     */
    @Override
    public void onUnityAdsAdLoaded(String placementId) {
    }
    @Override
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
    }
    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
    }
    @Override
    public void onUnityAdsShowStart(String placementId) {
    }
    @Override
    public void onUnityAdsShowClick(String placementId) {
    }
    @Override
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Up goes through onBackPressed so subclass back handling, such as Settings updating
        // MainActivity, also runs.
        onBackPressed();
        return true;
    }
    public boolean izinkontrolOverlay(){
        // Fully qualified because the Settings class in this package hides the simple name. From
        // API 23 the special overlay setting decides; earlier, the plain permission check does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return android.provider.Settings.canDrawOverlays(this);
        } else {
            int result = checkCallingOrSelfPermission("android.permission.SYSTEM_ALERT_WINDOW");
            return result == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
    }
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Nothing happens when permission is already granted; otherwise the system page for
            // this package opens and its result returns with code 2323.
            if (!android.provider.Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent,ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        } else {
            // Below API 23 the runtime permission request is used, with request code 1.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.SYSTEM_ALERT_WINDOW"}, 1);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
