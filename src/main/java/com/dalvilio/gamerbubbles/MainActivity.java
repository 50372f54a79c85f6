/*
 * Main screen of an overlay app that lets the user switch on four floating bubbles (FPS,
 * crosshair, temperature, RAM), pick a crosshair image and place the bubbles on screen. onCreate
 * reads the saved switch states, positions and crosshair index from preferences, starts Unity Ads
 * and checks overlay permission. If permission is granted it builds the bubble manager and
 * attaches the switch listeners. The first time, bubbles appear only after the rewarded ad flow
 * calls run(), which sets the persistent "watched" flag; from then on the switches add and remove
 * bubbles directly. The activity also counts launches and shows a rating popup from the third
 * launch on.
 */
package com.dalvilio.gamerbubbles;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bridalia.crosshairfree.AddonsVip;
import com.bridalia.crosshairfree.BaseActivity;
import com.bridalia.crosshairfree.Settings;
import com.bridalia.crosshairfree.bubbles.BubbleLayout;
import com.bridalia.crosshairfree.bubbles.MyBubblesManager;
import com.bridalia.crosshairfree.library.HardwareInfo;
import com.suke.widget.SwitchButton;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements BannerView.IListener, IUnityAdsInitializationListener  {
    /**
     * Saved screen positions for each bubble type, loaded from preferences in onCreate and
     * reloaded by each switch listener before a bubble is added.
     */
    int fps_pos_x;
    int fps_pos_y;
    int crosshair_pos_x;
    int crosshair_pos_y;
    int temp_pos_x;
    int temp_pos_y;
    int ram_pos_x;
    int ram_pos_y;
    /**
     * Not read or written anywhere in this class.
     */
    public static boolean settingAdsShowed;
    public MyBubblesManager bubblesManager;
    /**
     * Mirror the persisted "*_state" booleans; they are re-read from preferences before each use,
     * so preferences remain the source of truth.
     */
    boolean fps_state;
    boolean temp_state;
    boolean crosshair_state;
    boolean ram_state;
    /**
     * Index into chList for the chosen crosshair, persisted as "crosshair_no"; the arrow buttons
     * keep it within 0..chList.size()-1.
     */
    int crosshair_no;
    private ImageView ch_button_left;
    private ImageView ch_button_right;
    private TextView ll_tv;
    private PopupWindow popup_rate;
    /**
     * Set in onCreate so getInstance() returns the most recently created MainActivity, or null
     * before the first onCreate.
     */
    private static MainActivity instance;
    private ImageView iv_ch;
    private View v_ana;
    private List<Integer> chList;
    private boolean changeImage;
    private SwitchButton switch_fpsmeter;
    private SwitchButton switch_crosshair;
    private SwitchButton switch_temp;
    private SwitchButton switch_rammeter;
    private LinearLayout rewardedButton;
    /**
     * Records which card was tapped before the permission request: 0 FPS, 1 crosshair, 2 TEMP, 3
     * RAM; the permission callbacks use it to switch that bubble on.
     */
    private int buttonNo;
    /**
     * Cached result of izinkontrolOverlay(); initializeBubblesManager builds the manager only
     * while it is true, so bubblesManager stays null without it.
     */
    private boolean overlayPermission;
    private LinearLayout buttonLL;
    private RelativeLayout trainerRl;
    private boolean trained;
    /**
     * Persisted as "watched"; until it is true, turning a switch on only saves the state and adds
     * no bubble.
     */
    private boolean watched;
    public static boolean showAd = false;

    private Context context;
    int posDefY = 200;
    int posDefX = 200;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // trainerRl is assigned in onCreate, so this branch runs and sets trained before the check
        // below, meaning one back press both hides the trainer and performs the normal back
        // action.
        if (trainerRl!=null){
            trainerRl.setVisibility(View.GONE);
            savePrefBool("trained",true);
            trained = true;
        }
        if (trained) super.onBackPressed();
    }

    /**
     * Only starts the load; showing happens in loadListener once the placement has loaded.
     */
    public void DisplayRewardedAd(){
        UnityAds.load(adUnitId, loadListener);
    }

    public String unityGameID = "YOUR_UNITY_GAME_ID";
    /**
     * Placement id used both to load and to show the rewarded video.
     */
    public String adUnitId = "rewardedVideo";

    private final IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // context holds this activity, and UnityAds.show needs an Activity to present the ad.
            UnityAds.show((Activity) context, adUnitId, new UnityAdsShowOptions(), showListener);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
            // A failed load still applies the chosen bubbles, so a missing ad does not keep the
            // user from the overlays.
            run();
        }
    };

    private final IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
            // Re-enables the button that watchAd disabled so the user can try again.
            rewardedButton.setEnabled(true);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
            // Only a fully watched ad runs the bubbles; a skipped ad resets the label from
            // "LOADING..." back to "RUN".
            if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                run();
            } else {
                ll_tv.setText("RUN");
            }

            rewardedButton.setEnabled(true);
        }
    };

    public static MainActivity getInstance() {
        return instance;
    }
    public void watchAd(){
        // States are re-read from preferences because switches can change them while bubbles are
        // absent.
        fps_state = getBoolFromSharedPrefs("fps_state");
        crosshair_state = getBoolFromSharedPrefs("crosshair_state");
        temp_state = getBoolFromSharedPrefs("temp_state");
        ram_state = getBoolFromSharedPrefs("ram_state");

        // The ad is requested only when at least one bubble is switched on; otherwise run() would
        // have nothing to show.
        if (fps_state || crosshair_state || ram_state || temp_state){
            ll_tv.setText("LOADING...");
            DisplayRewardedAd();
            // Disabled until a show callback re-enables it, which prevents stacking several load
            // requests.
            rewardedButton.setEnabled(false);
        } else Toast.makeText(getApplicationContext(), "Please turn on atleast one bubble below",
                Toast.LENGTH_SHORT).show();
    }
    //ANA AKTİVİTE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        //REKLAM
        showAd = true;
        // Set before setContentView so other classes reading the static flag see it as soon as
        // this screen exists.
        setContentView(R.layout.activity_main);
        //&&&&&&&&&&&&&&////BAŞLANGIÇ////&&&&&&&&&&&&&&&&&&&&&

        watched = getBoolFromSharedPrefs("watched");

        rewardedButton = findViewById(R.id.showAdButton);
        // Stays usable before Unity Ads initialization finishes; onInitializationComplete also
        // enables it.
        rewardedButton.setOnClickListener(v -> watchAd());

        //REKLAM/////
        UnityAds.initialize(context, unityGameID, true,  this);
        //Unity REKLAM

        loadBanner();
        ll_tv = findViewById(R.id.ll_tv);

        ImageView iv_video = findViewById(R.id.video_iv);
        TextView watchTv = findViewById(R.id.watchTv);

        trainerRl = findViewById(R.id.trainerRl);
        trainerRl.bringToFront();

        //This is the linear layout which has button touch &*buttonClick*&

        buttonLL = findViewById(R.id.buttonLL);
        // Hidden by default; the checks below decide whether it becomes visible.
        buttonLL.setVisibility(View.INVISIBLE);

        trained = getBoolFromSharedPrefs("trained");
        if (trained) trainerRl.setVisibility(View.GONE);

        context = this;
        // The watched if/else below overrides this, so buttonLL ends up visible exactly when the
        // ad has not been watched, whatever the permission result.
        if (izinkontrolOverlay()){
            //If overlay permission is granted and the ad is not watched yet, the button is shown
            if (!watched) buttonLL.setVisibility(View.VISIBLE);
        }
        if (watched){
           buttonLL.setVisibility(View.INVISIBLE);
        } else buttonLL.setVisibility(View.VISIBLE);

        overlayPermission = izinkontrolOverlay();

        instance = this;

        TextView ram_tv_main = findViewById(R.id.ram_tv_main);
        TextView temp_tv_main = findViewById(R.id.temp_tv_main);
        // Fill the two main-screen text views with current RAM and temperature readings.
        HardwareInfo.getRAMValue(context, ram_tv_main,"");
        HardwareInfo.runTemp(context, temp_tv_main,"");

        // Root view used later as the anchor for the rating popup.
        v_ana = findViewById(android.R.id.content).getRootView();

        // Create an Animation
        RotateAnimation animRotate = new RotateAnimation(0.0f, 720.0f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        // Spins the settings icon two full turns (720 degrees) around its centre every 10 seconds,
        // reversing direction each cycle, forever.
        animRotate.setDuration(10000);//10 seconds
        animRotate.setRepeatCount(Animation.INFINITE);
        animRotate.setRepeatMode(Animation.REVERSE);
        animRotate.setInterpolator(new LinearInterpolator());
        ImageView button = findViewById(R.id.settings_button);
        button.startAnimation(animRotate);

        iv_ch = findViewById(R.id.iv_ch);
        ch_button_left = findViewById(R.id.ch_button_left);
        ch_button_right = findViewById(R.id.ch_button_right);

        // Collect all crosshair drawables by name
        Field[] fields = R.drawable.class.getFields();
        chList = new ArrayList<Integer>();

        for (Field field : fields) {
            try {
                if (field.getName().contains("ic_ch")) {
                    // The object argument is ignored because R.drawable fields are static, so this
                    // just reads the resource id.
                    int imageResId = field.getInt(fields);
                    chList.add(imageResId);
                }
            } catch (Exception ignored) { }
        }

        fps_pos_x = getIntFromPrefs("fps_pos_x",0);
        // Without saved values FPS starts at x 0, y 100 (posDefY/2), and temperature and RAM at
        // 200, 200.
        fps_pos_y = getIntFromPrefs("fps_pos_y",posDefY/2);

        crosshair_pos_x = getIntFromPrefs("crosshair_pos_x",0);
        crosshair_pos_y = getIntFromPrefs("crosshair_pos_y",posDefY/2);
        crosshair_no = getIntFromPrefs("crosshair_no",0);
        // Shows the saved crosshair choice on the main screen; the stored index must be valid for
        // chList.
        iv_ch.setImageResource(chList.get(crosshair_no));

        temp_pos_x = getIntFromPrefs("temp_pos_x",posDefX);
        temp_pos_y = getIntFromPrefs("temp_pos_y",posDefY);

        ram_pos_x = getIntFromPrefs("ram_pos_x",posDefX);
        ram_pos_y = getIntFromPrefs("ram_pos_y",posDefY);

        switch_fpsmeter = findViewById(R.id.switch_fpsmeter);
        switch_crosshair = findViewById(R.id.switch_crosshair);
        switch_temp = findViewById(R.id.switch_temp);
        switch_rammeter = findViewById(R.id.switch_rammeter);

        //&&&&&&&&&&&&&&&////RAPORLAR////&&&&&&&&&&&&&&&&&&&&&&&&&&&&&
        CardView fps_cv = findViewById(R.id.fps_cv);
        CardView ch_cv = findViewById(R.id.ch_cv);
        CardView ram_cv = findViewById(R.id.ram_cv);
        CardView temp_cv = findViewById(R.id.temp_cv);

        //&&&&&&&&&&&&&&////BAĞLANTI AYARLARI////&&&&&&&&&&&&&&&&&&&
        System.setProperty("http.keepAlive", "false");

        //&&&&&&&&&&&&&&&////İZİN VERİLMEDİYSE////&&&&&&&&&&&&&&&&&&&&&&&&&
        if (!overlayPermission){
            switch_fpsmeter.setEnabled(false);
            switch_crosshair.setEnabled(false);
            switch_temp.setEnabled(false);
            switch_rammeter.setEnabled(false);
            //Tapping a card asks for the overlay permission and remembers which bubble was chosen
            fps_cv.setOnClickListener(v -> {
                buttonNo=0;
                requestOverlayPermission();
            });
            ch_cv.setOnClickListener(v -> {
                buttonNo=1;
                requestOverlayPermission();
            });
            ram_cv.setOnClickListener(v -> {
                // RAM is 3 and temperature 2 here, matching the buttonNo checks in the permission
                // callbacks.
                buttonNo=3;
                requestOverlayPermission();
            });
            temp_cv.setOnClickListener(v -> {
                buttonNo=2;
                requestOverlayPermission();
            });
        }

        //İZİN VERİLDİYSE
        initializeBubblesManager();
        initCrosshairChanger(chList);

        // Posted so the launch counter and possible rating popup run after the first layout pass,
        // once the root view is attached.
        v_ana.post(() -> app_launched(context));
    }
    private void loadBanner(){
        // A 320x50 Unity banner with placement "banner", centred in bannerContainer; this activity
        // receives its callbacks.
        BannerView bottomBanner = new BannerView(this, "banner", new UnityBannerSize(320, 50));
        bottomBanner.setListener(this);

        RelativeLayout bannerContainer = findViewById(R.id.bannerContainer);
        bannerContainer.addView(bottomBanner);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bottomBanner.setLayoutParams(lp);

        bottomBanner.load();
    }
    private void initCrosshairChanger(List<Integer> chList) {
        // Left arrow steps back with wrap-around; with 5 images, index 3 becomes 2 and index 0
        // becomes 4. changeImage stops the second if from stepping again after the wrap.
        ch_button_left.setOnClickListener(v -> {
            changeImage = true;
            if(crosshair_no == 0) {
                changeImage = false;
                crosshair_no = chList.size() -1;
            }
            if(crosshair_no > 0 && changeImage == true) {
                changeImage = false;
                crosshair_no -= 1;
            }
            // Saves first, then updates both the preview and any crosshair bubble already on
            // screen.
            saveIntPref("crosshair_no", crosshair_no);
            iv_ch.setImageResource(chList.get(crosshair_no));
            if (bubblesManager != null){
                bubblesManager.setCrossHairImage(chList.get(crosshair_no));
            }
        });
        // Right arrow steps forward with wrap-around; with 5 images, 3 becomes 4 because the first
        // if clears changeImage, while 4 skips the first if and resets to 0.
        ch_button_right.setOnClickListener(v -> {
            changeImage = true;
            if(crosshair_no < chList.size()-1) {
                changeImage = false;
                crosshair_no += 1;
            }
            if(crosshair_no == chList.size() -1 && changeImage == true) {
                changeImage = false;
                crosshair_no = 0;
            }
            saveIntPref("crosshair_no", crosshair_no);
            iv_ch.setImageResource(chList.get(crosshair_no));
            if (bubblesManager != null){
                bubblesManager.setCrossHairImage(chList.get(crosshair_no));
            }
        });
    }

    //RUN RUN RUN RUN RUN RUN RUN RUN RUN RUN RUN RUN RUN RUN RUN//

    private void addRemoveBubble(boolean isChecked, String bubbleType, int layoutID, int gravity, int pos_x, int pos_y, List<Integer> chList, int crosshair_no) {

        // Scale factors are re-read from preferences each call (defaults 0.8 for the crosshair,
        // 0.5 for the others) so changes made in settings apply to new bubbles.
        ch_scale_factor = getFloatFromPrefs("ch_scale_factor",0.8f);
        scale_factor = getFloatFromPrefs("scale_factor", 0.5f);
        // No manager means overlay permission is missing, so neither add nor remove is possible.
        if (bubblesManager==null) return;
        if (isChecked) {
            // Only the crosshair uses its own scale; every other type shares scale_factor.
            float existingScaleFactor = bubbleType.equals("Crosshair") ? ch_scale_factor : scale_factor;
            addNewBubble(context, layoutID, bubbleType, existingScaleFactor, gravity, pos_x, pos_y, chList, crosshair_no);
        } else {
            // When switching off, every bubble in the manager's list whose bubbleType matches is
            // removed.
            int bubble_list_size = bubblesManager.getBubbleList().size();

            if (bubblesManager.getBubbleList() == null) return;
            if (bubble_list_size > 0) {
                for (int i = 0; i < bubble_list_size; i++) {
                    if (bubblesManager.getBubbleList().get(i).bubbleType.equals(bubbleType)) {
                        bubblesManager.removeBubble(bubblesManager.getBubbleList().get(i));
                    }
                }
            }
        }
    }
    /**
     * Applies all four saved states at once: types switched on get a bubble and types switched off
     * have theirs removed. It then marks the ad as watched so later switch changes act
     * immediately.
     */
    public void run(){
        fps_state = getBoolFromSharedPrefs("fps_state");
        crosshair_state = getBoolFromSharedPrefs("crosshair_state");
        temp_state = getBoolFromSharedPrefs("temp_state");
        ram_state = getBoolFromSharedPrefs("ram_state");

        // FPS and the other meters pass a null list and index 0; only the crosshair bubble
        // receives chList and crosshair_no.
        addRemoveBubble(fps_state, "FPS", R.layout.fps_bubble, Gravity.START|Gravity.TOP, fps_pos_x, fps_pos_y, null, 0 );
        addRemoveBubble(crosshair_state, "Crosshair", R.layout.crosshair_bubble, Gravity.CENTER_HORIZONTAL|Gravity.TOP, crosshair_pos_x, crosshair_pos_y, chList, crosshair_no );
        addRemoveBubble(temp_state, "TEMP",R.layout.temp_bubble, Gravity.END|Gravity.TOP, temp_pos_x, temp_pos_y, null, 0 );
        addRemoveBubble(ram_state, "RAM",R.layout.ram_bubble, Gravity.START|Gravity.TOP, ram_pos_x, ram_pos_y, null, 0 );

        // Persisting "watched" keeps the ad gate open across restarts and hides the ad button for
        // good.
        savePrefBool("watched",true);
        watched = true;
        buttonLL.setVisibility(View.INVISIBLE);
    }

    public void initSwitchButtons() {
        // Checked states are set before listeners are attached, so restoring them adds no bubbles
        // and rewrites no preferences.
        switch_fpsmeter.setChecked(fps_state);
        switch_crosshair.setChecked(crosshair_state);
        switch_temp.setChecked(temp_state);
        switch_rammeter.setChecked(ram_state);

        switch_fpsmeter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Defaults here are 50, 50 (a quarter of posDefX and posDefY), used only when no
            // position has been saved.
            fps_pos_x = getIntFromPrefs("fps_pos_x", posDefX/4);
            fps_pos_y = getIntFromPrefs("fps_pos_y", posDefY/4);
            if (isChecked){
                // Turning on before the ad is watched only records the choice, which run() applies
                // later; turning off always removes the bubble.
                if (watched) {
                    addRemoveBubble(isChecked, "FPS", R.layout.fps_bubble, Gravity.START | Gravity.TOP, fps_pos_x, fps_pos_y,null, 0 );
                }
            } else addRemoveBubble(isChecked, "FPS", R.layout.fps_bubble, Gravity.START | Gravity.TOP, fps_pos_x, fps_pos_y,null, 0 );
            // Saved whether or not a bubble was added, so watchAd and run see the user's choice.
            savePrefBool("fps_state",isChecked);
        });

        switch_crosshair.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Default x centres the crosshair by width: on a 1080 px wide display it is 1080/2-100
            // = 440, and the default y is 200/4+20 = 70.
            crosshair_pos_x = getIntFromPrefs("crosshair_pos_x",size.x/2-100);
            crosshair_pos_y = getIntFromPrefs("crosshair_pos_y", posDefY/4 + 20);
            if (isChecked){
                if (watched) {
                    addRemoveBubble(isChecked, "Crosshair", R.layout.crosshair_bubble, Gravity.CENTER_HORIZONTAL | Gravity.TOP, crosshair_pos_x, crosshair_pos_y, chList, crosshair_no );
                }
            } else {
                addRemoveBubble(isChecked, "Crosshair", R.layout.crosshair_bubble, Gravity.CENTER_HORIZONTAL | Gravity.TOP, crosshair_pos_x, crosshair_pos_y, chList, crosshair_no );
            }
            savePrefBool("crosshair_state",isChecked);
        });

        switch_temp.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Temperature and RAM keep the same 200, 200 default as onCreate.
            temp_pos_x = getIntFromPrefs("temp_pos_x", posDefX);
            temp_pos_y = getIntFromPrefs("temp_pos_y", posDefY);

            if (isChecked) {
                if (watched) {
                    addRemoveBubble(isChecked,"TEMP", R.layout.temp_bubble, Gravity.END | Gravity.TOP, temp_pos_x, temp_pos_y ,null, 0 );
                }
            } else addRemoveBubble(isChecked,"TEMP", R.layout.temp_bubble, Gravity.END | Gravity.TOP, temp_pos_x, temp_pos_y ,null, 0 );

            savePrefBool("temp_state",isChecked);
        });

        switch_rammeter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ram_pos_x = getIntFromPrefs("ram_pos_x", posDefX);
            ram_pos_y = getIntFromPrefs("ram_pos_y", posDefY);
            if (isChecked){
                if (watched) {
                    addRemoveBubble(isChecked,"RAM", R.layout.ram_bubble, Gravity.START | Gravity.TOP, ram_pos_x, ram_pos_y,null, 0 );
                }
            } else  addRemoveBubble(isChecked,"RAM", R.layout.ram_bubble, Gravity.START | Gravity.TOP, ram_pos_x, ram_pos_y,null, 0 );
            savePrefBool("ram_state",isChecked);
        });
    }

    private void addNewBubble(Context context, int layoutID, String bubbleType, float scale_factor, int gravity, int pos_x, int pos_y, List<Integer> chList, int crosshair_no) {
        // The layout's root must be a BubbleLayout; it is inflated without a parent because the
        // manager places it in its own window.
        final BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(MainActivity.this).inflate(layoutID, null);
        // bubbleType is the key the listeners below, addRemoveBubble and the scale lookup compare
        // against: "FPS", "Crosshair", "TEMP" or "RAM".
        bubbleView.bubbleType = bubbleType;
        bubbleView.scale_factor = scale_factor;

        // Dropping a bubble on the trash unchecks its switch, whose listener removes bubbles of
        // that type and saves the state as false.
        bubbleView.setOnBubbleRemoveListener(bubble -> {
            if (bubble.bubbleType.equals("FPS")) switch_fpsmeter.setChecked(false);
            if (bubble.bubbleType.equals("Crosshair")) switch_crosshair.setChecked(false);
            if (bubble.bubbleType.equals("TEMP")) switch_temp.setChecked(false);
            if (bubble.bubbleType.equals("RAM")) switch_rammeter.setChecked(false);
        });

        bubbleView.setOnBubbleClickListener(bubble -> {
            if (bubbleView.bubbleType.equals("FPS")) Toast.makeText(getApplicationContext(), "FPS Meter",
                    Toast.LENGTH_SHORT).show();
            if (bubbleView.bubbleType.equals("Crosshair")) Toast.makeText(getApplicationContext(), "Crosshair",
                    Toast.LENGTH_SHORT).show();
            if (bubbleView.bubbleType.equals("TEMP")) Toast.makeText(getApplicationContext(), "Temperature",
                    Toast.LENGTH_SHORT).show();
            if (bubbleView.bubbleType.equals("RAM")) Toast.makeText(getApplicationContext(), "RAM Meter",
                    Toast.LENGTH_SHORT).show();
        });

        // Each drag end saves the new position under that type's keys, which the switch listeners
        // and onCreate read the next time the bubble is created.
        bubbleView.setOnBubbleDragListener((bubble, posX, posY) -> {
            if (bubbleView.bubbleType.equals("FPS")){
                saveIntPref("fps_pos_x",posX);
                saveIntPref("fps_pos_y", posY);
            }
            if (bubbleView.bubbleType.equals("Crosshair")){
                saveIntPref("crosshair_pos_x",posX);
                saveIntPref("crosshair_pos_y", posY);
            }
            if (bubbleView.bubbleType.equals("TEMP")){
                saveIntPref("temp_pos_x",posX);
                saveIntPref("temp_pos_y", posY);
            }
            if (bubbleView.bubbleType.equals("RAM")){
                saveIntPref("ram_pos_x",posX);
                saveIntPref("ram_pos_y", posY);
            }
        });

        // Bubbles stay where they are dropped instead of snapping to a screen edge.
        bubbleView.setShouldStickToWall(false);

        bubblesManager.addBubble(bubbleView, context, gravity, pos_x, pos_y, chList, crosshair_no);
    }

    /**
     * Builds the manager with the trash layout used by the drop-to-remove gesture and reloads the
     * four saved states. The switches are wired 500 ms later through a Handler on the calling
     * thread's looper.
     */
    public void initializeBubblesManager() {
        if (overlayPermission){
            bubblesManager = new MyBubblesManager.Builder(this)
                    .setTrashLayout(R.layout.bubble_trash_layout)
                    .build();
            bubblesManager.initialize();
            fps_state = getBoolFromSharedPrefs("fps_state");
            crosshair_state = getBoolFromSharedPrefs("crosshair_state");
            temp_state = getBoolFromSharedPrefs("temp_state");
            ram_state = getBoolFromSharedPrefs("ram_state");

            Handler handler_bubble = new Handler();
            handler_bubble.postDelayed(this::initSwitchButtons, 500);
        }
    }

    public void openVip(View view) {
        Intent intent = new Intent(context, AddonsVip.class);
        startActivity(intent);
    }
    public void settings(View view){
        Intent intent = new Intent(context, Settings.class);
        startActivity(intent);
        // The delayed hide runs after the Settings screen has been started, so bubbles leave the
        // screen while it is open.
        Handler handler = new Handler();
        //hide the bubbles after a short delay
        handler.postDelayed(() -> ShowHideBubbles(false), 200);
    }
    /**
     * Same effect as the back press on the trainer overlay: hide it and remember that it was seen.
     */
    public void SkipTrainer(View view) {
        trainerRl.setVisibility(View.GONE);
        savePrefBool("trained", true);
        trained = true;
    }

    //RATE PANEL//////RATE PANEL//////RATE PANEL
    private void setClipboard(Context context, String text) {
        // Puts the text on the system clipboard under the label "Copied Link"; RateUs uses it when
        // no app can open the store page.
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Link", text);
        clipboard.setPrimaryClip(clip);
    }
    public void rateNow(View view) {
        PopupWindow popup = popup_rate();
        // Showing is posted to the view's queue so the popup opens only once the anchor view can
        // be used, and it is skipped if the activity is closing.
        if (!MainActivity.this.isFinishing()) {
            view.post(() -> popup.showAtLocation(view,
                    Gravity.CENTER, 0, 0));
        }
    }
    public PopupWindow popup_rate() {
        SharedPreferences.Editor editor;
        // The rating flags live in their own "apprater" preferences file, separate from the bubble
        // settings.
        SharedPreferences prefs = getSharedPreferences("apprater", 0);
        editor = prefs.edit();
        popup_rate = new PopupWindow(MainActivity.this);
        ViewGroup viewGroup = findViewById(R.id.csl);
        LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ratepanel, viewGroup, false);
        RelativeLayout layout_rate_rl = layout.findViewById(R.id.rate_rl);
        // Slides the panel in from 1000 px to the right over 200 ms.
        TranslateAnimation moveLefttoRightAnimation = new TranslateAnimation(1000.0f, 0.0f, 0.0f, 0.0f);
        moveLefttoRightAnimation.setDuration(200);
        moveLefttoRightAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_rate_rl.getLayoutParams();
                layout_rate_rl.setLayoutParams(params);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layout_rate_rl.startAnimation(moveLefttoRightAnimation);
        RelativeLayout rate = layout.findViewById(R.id.rate);
        RelativeLayout remind = layout.findViewById(R.id.remind);
        RelativeLayout no = layout.findViewById(R.id.no);
        popup_rate.setFocusable(true);
        // A full-screen, focusable popup so taps outside the panel do not reach the screen below.
        popup_rate.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup_rate.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup_rate.setContentView(layout);
        rate.setOnClickListener(v -> {
            RateUs();
            popup_rate.dismiss();
            // "Rate" and "no" both set dontshowagain, which makes app_launched stop counting and
            // never prompt again.
            if(editor != null) {
                editor.putBoolean("dontshowagain", true);
                editor.apply();
            }
        });
        remind.setOnClickListener(v -> {
            // Resetting the count to 0 brings the prompt back on the third launch after this one.
            editor.putLong("launch_count", 0);
            editor.apply();
            popup_rate.dismiss();
        });
        no.setOnClickListener(v -> {
            if(editor != null) {
                editor.putBoolean("dontshowagain", true);
                editor.apply();
            }
            popup_rate.dismiss();
        });

        return popup_rate;
    }

    public void RateUs() {
        try
        {
            // Opens the app's store page with ACTION_VIEW; if no activity can handle it, the catch
            // copies the same address to the clipboard instead.
            Intent intentRateUs = new Intent(Intent.ACTION_VIEW);
            String appPackageName = "com.bridalia.crosshairfree";
            intentRateUs.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(intentRateUs);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
            Toast.makeText(this, "Play store or webview not found! Link copied!", Toast.LENGTH_SHORT).show();

            String myUrl = "https://play.google.com/store/apps/details?id=" + "com.bridalia.crosshairfree";
            setClipboard(this,myUrl);
        }
    }
    /**
     * Counts launches in "apprater" and, from the third launch on (count >= 3), shows the rating
     * popup 250 ms later. This repeats on every launch until dontshowagain is set: launch 1 stores
     * 1, launch 3 stores 3 and prompts.
     */
    public void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        editor.apply();
        if (launch_count >= 3  ) {
            Handler handler = new Handler();
            handler.postDelayed(() -> rateNow(v_ana), 250);
        }
    }

    /**
     * These three methods forward to the bubble manager and do nothing while it is null, that is,
     * without overlay permission.
     */
    public void recyleOnStart(){
        if (bubblesManager!=null) bubblesManager.recyleOnStart();
    }

    public void ShowHideBubbles(boolean show){
        if (bubblesManager!=null) bubblesManager.ShowHideBubbles(show);
    }

    public void updateBubbleSize(){
        // Rereads both scale factors with the same defaults as addRemoveBubble and pushes them to
        // bubbles already shown.
        ch_scale_factor = getFloatFromPrefs("ch_scale_factor",0.8f);
        scale_factor = getFloatFromPrefs("scale_factor", 0.5f);
        if (bubblesManager!=null) bubblesManager.updateBubbleSize(ch_scale_factor,scale_factor);
    }

    //ekranda izin ist
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay-permission request is handled, and only if permission was actually
        // granted on return.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (izinkontrolOverlay()) {
                switch_fpsmeter.setEnabled(true);
                switch_crosshair.setEnabled(true);
                switch_temp.setEnabled(true);
                switch_rammeter.setEnabled(true);
                // Marks the tapped card's bubble as on, so initializeBubblesManager reads it as
                // checked when it wires the switches.
                if (buttonNo==0) savePrefBool("fps_state",true);
                if (buttonNo==1) savePrefBool("crosshair_state",true);
                if (buttonNo==2) savePrefBool("temp_state",true);
                if (buttonNo==3) savePrefBool("ram_state",true);
                overlayPermission = true;
                initializeBubblesManager();

                // Offers the ad button now that bubbles can be drawn, unless the ad was already
                // watched.
                if (!watched) buttonLL.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Does the same unlocking as onActivityResult for any request code, but leaves the ad
        // button's visibility unchanged.
        if (izinkontrolOverlay()) {
            switch_fpsmeter.setEnabled(true);
            switch_crosshair.setEnabled(true);
            switch_temp.setEnabled(true);
            switch_rammeter.setEnabled(true);
            if (buttonNo==0) savePrefBool("fps_state",true);
            if (buttonNo==1) savePrefBool("crosshair_state",true);
            if (buttonNo==2) savePrefBool("temp_state",true);
            if (buttonNo==3) savePrefBool("ram_state",true);

            overlayPermission = true;
            initializeBubblesManager();
        }
    }

    @Override
    public void onInitializationComplete() {
        // The rewarded button is also enabled here, once the SDK is ready to load ads.
        rewardedButton.setEnabled(true);
    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        // Only logged; the button remains in whatever enabled state it had.
        Log.e("UnityAdsExample", "Unity Ads initialization failed with error: [" + error + "] " + message);
    }

    /**
     * The banner callbacks take no action; the banner simply stays in bannerContainer whatever the
     * load result.
     */
    @Override
    public void onBannerLoaded(BannerView bannerView) {

    }

    @Override
    public void onBannerClick(BannerView bannerView) {

    }

    @Override
    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {

    }

    @Override
    public void onBannerLeftApplication(BannerView bannerView) {

    }
}
