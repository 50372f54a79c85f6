/*
 * Lets the user resize a crosshair preview and a second preview layout with two seek bars, while
 * showing Unity banner and interstitial ads. onCreate raises a loading panel, loads a bottom
 * banner and, unless MainActivity.settingAdsShowed is set, requests an interstitial through
 * loadListener, which shows it through showListener. The panel hides when the interstitial loads,
 * fails to load or completes, or when the banner loads while MainActivity.showAd is false. Scales
 * apply live and are saved when a drag ends; back then has MainActivity rebuild or refresh its
 * bubbles.
 */
package com.bridalia.crosshairfree;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class Settings extends BaseActivity implements BannerView.IListener, IUnityAdsInitializationListener {
    Context context;
    /**
     * Hides BaseActivity's loading_panel; every use in this class means this field.
     */
    RelativeLayout loading_panel;
    public String unityGameID = "YOUR_UNITY_GAME_ID";
    public String surfacingId = "banner";
    public String adUnitId = "runCodes";
    Boolean testMode = true;
    /**
     * Set by either seek bar while dragging; onBackPressed uses it to choose a full bubble
     * rebuild.
     */
    private boolean resetBubbles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_settings);
        loading_panel = findViewById(R.id.loading_panel);
        loading_panel.bringToFront();
        loadBanner();
        // The static flag is set once an interstitial starts or fails to show, so later visits
        // skip the ad and drop the panel at once.
        if(!MainActivity.settingAdsShowed)
        {
            DisplayInterstitialAd();
        }else{
            loading_panel.setVisibility(View.GONE);
        }

        IndicatorSeekBar ch_seekBar = findViewById(R.id.ch_SeekBar);
        IndicatorSeekBar other_seekBar = findViewById(R.id.other_SeekBar);

        ImageView iv_ch = findViewById(R.id.iv_ch);
        RelativeLayout rl_other = findViewById(R.id.rl_other);

        // Seek bars work in percent: a factor of 0.8 shows as progress 80.
        ch_seekBar.setProgress(ch_scale_factor * 100);
        other_seekBar.setProgress(scale_factor * 100);

        setScale(iv_ch, ch_scale_factor);
        setScale(rl_other, scale_factor);


        ch_seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Progress 45 gives scale 0.45 on the preview at once; the field follows every
                // move but is saved only in onStopTrackingTouch.
                ch_scale_factor = seekParams.progressFloat / 100f;
                setScale(iv_ch, ch_scale_factor);
                resetBubbles=true;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Saving once per drag avoids a preference write on every seek event.
                saveFloadPref("ch_scale_factor", seekBar.getProgressFloat() / 100f);
            }
        });
        other_seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                scale_factor = seekParams.progressFloat / 100f;
                setScale(rl_other, scale_factor);
                resetBubbles=true;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                saveFloadPref("scale_factor", seekBar.getProgressFloat() / 100f);
            }
        });

    }
    private void loadBanner() {
        // A 320x50 banner centred in bannerContainer; this activity receives its BannerView
        // events.
        BannerView bottomBanner = new BannerView(this, surfacingId, new UnityBannerSize(320, 50));
        bottomBanner.setListener(this);

        RelativeLayout bannerContainer = findViewById(R.id.bannerContainer);
        bannerContainer.addView(bottomBanner);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bottomBanner.setLayoutParams(params);
        bottomBanner.load();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first; the calls below act on MainActivity through its
        // static getInstance.
        super.onBackPressed();
        // After a scale change, MainActivity rebuilds its bubbles so they use the new factors.
        if(resetBubbles) {
            if (MainActivity.getInstance() != null) {
                MainActivity.getInstance().initializeBubblesManager();
            }
        }else{
            // Otherwise, 200 ms later, MainActivity runs recyleOnStart when the interstitial was
            // already handled, or gets ShowHideBubbles(true).
            Handler handler = new Handler();
            if(MainActivity.settingAdsShowed){
                handler.postDelayed(() -> {
                    MainActivity.getInstance().recyleOnStart();
                }, 200); // 200 milliseconds delay (adjust as needed)
            }else{
                handler.postDelayed(() -> {
                    MainActivity.getInstance().ShowHideBubbles(true);
                }, 200); // 200 milliseconds delay (adjust as needed)
            }
        }

    }

    private void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);

    }
    /**
     * Interstitial load listener, kept separate from BaseActivity's inherited callbacks, which
     * DisplayInterstitialAd therefore does not reach.
     */
    private final IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            loading_panel.setVisibility(View.GONE);
            // The ad is shown as soon as it loads, with its results going to showListener.
            UnityAds.show((Activity)context, adUnitId,new UnityAdsShowOptions(), showListener);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
            loading_panel.setVisibility(View.GONE);
        }
    };
    private final IUnityAdsShowListener showListener = new IUnityAdsShowListener() {

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
            // A failed show still sets the flag, so later visits do not request the interstitial
            // again; a failed load leaves it unset.
            MainActivity.settingAdsShowed = true;
        }
        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
            MainActivity.settingAdsShowed = true;
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
            loading_panel.setVisibility(View.GONE);
            // When the ad ends, the panel goes and MainActivity's ShowHideBubbles is called with
            // false.
            MainActivity.getInstance().ShowHideBubbles(false);
            MainActivity.settingAdsShowed = true;
        }
    };
    @Override
    public void onBannerLoaded(BannerView bannerView) {
        // When showAd is set, it is cleared and the panel stays up for the interstitial callbacks
        // to hide; otherwise the banner load hides it.
        if(MainActivity.showAd){
            MainActivity.showAd = false;
        }else{
            loading_panel.setVisibility(View.GONE);
        }
    }

    @Override public void onBannerClick(BannerView bannerView) {
    }
    @Override
    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
    }

    @Override
    public void onBannerLeftApplication(BannerView bannerView) {
    }



    @Override
    public void onInitializationComplete() {
        // Initialization reported to this listener triggers a fresh interstitial load.
        DisplayInterstitialAd();
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        Log.e("UnityAdsExample", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }
    public void DisplayInterstitialAd() {
        UnityAds.load(adUnitId, loadListener);
    }
}
