/*
 * Hosts the main screen where the user picks which floating overlay bubbles (FPS, crosshair,
 * temperature, RAM, nickname) to show, and cycles through crosshair images taken from drawables
 * whose names contain ic_ch. On/off flags and bubble positions live in shared preferences. Before
 * the rewarded-ad flow calls Activate, the switches only record choices; Activate adds the chosen
 * bubbles and persists the watched flag. Bubbles go through MyBubblesManager, which is built only
 * once izinkontrolOverlay returns true, either at start-up or in the permission result handlers.
 * The activity also runs a Play in-app update check, a launch-counting rate popup, sharing and a
 * first-run tutorial overlay.
 */
package com.bridalia.crosshairfree;

import static com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.bridalia.crosshairfree.bubbles.BubbleLayout;
import com.bridalia.crosshairfree.bubbles.MyBubblesManager;
import com.bridalia.crosshairfree.generator.activities.NicknameGenerator;
import com.bridalia.crosshairfree.library.HardwareInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.suke.widget.SwitchButton;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the Unity Ads load and show listeners itself, so the callbacks at the end of the
 * class are what finally call Activate.
 */
public class MainActivity extends BaseActivity implements IUnityAdsShowListener, IUnityAdsLoadListener {
    /**
     * Request code passed to startUpdateFlowForResult and matched in onActivityResult, where a
     * non-OK outcome is logged.
     */
    private static final int RC_APP_UPDATE = 11;
    /**
     * Assigned in onCreate, so getInstance returns null until the first activity has been created.
     */
    private static MainActivity instance;
    private ImageView iv_ch;
    private PopupWindow popup_rate;
    private Context context;
    private ImageView ch_button_right;
    private ImageView ch_button_left;
    /**
     * Drawable resource ids whose field names contain ic_ch; crosshair_no is an index into this
     * list.
     */
    private List<Integer> chList;
    private LinearLayout buttonLL;
    private TextView ll_tv;
    //AD
    public final String unityGameID = "YOUR_UNITY_GAME_ID";
    public final String rewardedVideoID = "rewardedVideo";
    /**
     * Persisted under the watched key; once true, Activate does nothing on later calls and the
     * switch listeners add bubbles directly.
     */
    private boolean watched; //to hide the ad buttons
    private View v_ana;
    private SwitchButton switch_fpsmeter;
    private SwitchButton switch_crosshair;
    private SwitchButton switch_temp;
    private SwitchButton switch_rammeter;
    private SwitchButton switch_nickname;
    /**
     * Cached result of izinkontrolOverlay; initializeBubblesManager only builds the manager while
     * this is true.
     */
    private boolean overlayPermission;
    /**
     * Stays null until initializeBubblesManager runs with overlayPermission true, which is why
     * every use below checks it first.
     */
    public MyBubblesManager bubblesManager;
    /**
     * Records which card asked for permission: 0 FPS, 1 crosshair, 2 temperature, 3 RAM, 4
     * nickname; the permission result handlers use it to save that bubble as on.
     */
    private int buttonNo;
    private boolean trained;
    private RelativeLayout trainerRl;
    public static boolean nickNameAdsShowed;
    public static boolean settingAdsShowed;
    public static boolean showAd;
    public static boolean resetBubbles;
    /**
     * Set afresh on each arrow click so that a normal step and the wrap-around step cannot both
     * run in the same click.
     */
    private boolean changeImage;
    private AppUpdateManager mAppUpdateManager;
    /**
     * In-memory copies of each bubble's saved flag and position, reread from preferences before
     * they are used.
     */
    int crosshair_no;
    int crosshair_pos_x;
    int crosshair_pos_y;
    boolean crosshair_state;
    int fps_pos_x;
    int fps_pos_y;
    boolean fps_state;
    int nick_pos_x;
    int nick_pos_y;
    boolean nick_state;
    int ram_pos_x;
    int ram_pos_y;
    boolean ram_state;
    int temp_pos_x;
    int temp_pos_y;
    boolean temp_state;
    /**
     * Default position for the temperature, RAM and nickname bubbles when no position has been
     * saved yet.
     */
    final int posDefY = 200;
    final int posDefX = 200;

    @Override
    public void onResume() {
        super.onResume();
        mAppUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    // If an in-app update is already running, resume the update.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        try {
                            mAppUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    IMMEDIATE,
                                    this,
                                    RC_APP_UPDATE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        if(trainerRl != null) {
            trainerRl.setVisibility(View.GONE);
            savePrefBool("trained", true);
            trained = true;
        }

        if(trained){
            super.onBackPressed();
        }
    }

    public static MainActivity getInstance(){
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // Passed to UnityAds.initialize as its test-mode flag; both initialization callbacks take
        // no action.
        boolean testMode = true;

        UnityAds.initialize(context, unityGameID, testMode ,new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
            }
        });

        mAppUpdateManager = AppUpdateManagerFactory.create(this);

        // Offers an immediate update only when the store reports one and allows the immediate
        // type; the outcome arrives in onActivityResult under RC_APP_UPDATE.
        mAppUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    // Checks that the platform will allow the specified type of update.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)) {
                        try {
                            mAppUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    IMMEDIATE,
                                    this,
                                    RC_APP_UPDATE);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                });

        LinearLayout button_share = findViewById(R.id.button_share);
        button_share.setOnClickListener(v -> share());

        RelativeLayout buy_button = findViewById(R.id.buy_button);
        buy_button.setOnClickListener(v -> BUY());

        // A saved true hides the ad button row further down, because the bubbles are then already
        // unlocked.
        watched = getBoolFromSharedPrefs("watched");


        LinearLayout showAdButton = findViewById(R.id.showAdButton);
        showAdButton.setOnClickListener(v -> watchAd());
        ll_tv = findViewById(R.id.ll_tv);

        trainerRl = findViewById(R.id.trainerRl);
        // Raised above its siblings so the tutorial overlay covers the screen until it is skipped
        // or back is pressed.
        trainerRl.bringToFront();
        trained = getBoolFromSharedPrefs("trained");
        if(trained){
            trainerRl.setVisibility(View.GONE);
        }


        buttonLL = findViewById(R.id.buttonLL);
        if(watched){
            buttonLL.setVisibility(View.GONE);
        }

        // Must be read before initializeBubblesManager and the switch setup below, since both
        // branch on it.
        overlayPermission = izinkontrolOverlay();
        instance = this;

        TextView ram_state_tv = findViewById(R.id.ram_tv_main);
        TextView temp_state_tv = findViewById(R.id.temp_tv_main);
        HardwareInfo.getRAMValue(context, ram_state_tv, "");
        HardwareInfo.runTemp(context, temp_state_tv, "");

        // Root view used as the anchor for the rate popup and to post app_launched after layout.
        v_ana = findViewById(android.R.id.content).getRootView();
        // Turns the settings icon from 0 to 720 degrees about its centre over 10 seconds, then
        // back in reverse, forever and at constant speed.
        RotateAnimation rotate = new RotateAnimation(
                0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(10000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setInterpolator(new LinearInterpolator());
        ImageView settings_button = findViewById(R.id.settings_button);

        //give nick name
        Button button_nickname = findViewById(R.id.button_nickname);
        button_nickname.setOnClickListener(v -> startActivity(new Intent(context, NicknameGenerator.class)));

        settings_button.startAnimation(rotate);
        settings_button.setOnClickListener(v -> startActivity(new Intent(context, Settings.class)));
        iv_ch = findViewById(R.id.iv_ch);
        ch_button_left = findViewById(R.id.ch_button_left);
        ch_button_right = findViewById(R.id.ch_button_right);

        // Collect all crosshair drawables by their resource name
        Field[] ids = R.drawable.class.getFields();
        chList = new ArrayList<>();
        for (Field id : ids) {
            try {
                if (id.getName().contains("ic_ch")) {
                    // The R.drawable fields are static, so getInt ignores its argument; a field
                    // that cannot be read is skipped by the empty catch.
                    int src_id = id.getInt(ids);
                    chList.add(src_id);
                }
            } catch (Exception e) {
            }
        }

        // FPS and crosshair default to (0, 100) here, while the switch listeners use their own
        // defaults when nothing has been saved.
        fps_pos_x = getIntFromPrefs("fps_pos_x", 0);
        fps_pos_y = getIntFromPrefs("fps_pos_y", 100);
        crosshair_pos_x = getIntFromPrefs("crosshair_pos_x", 0);
        crosshair_pos_y = getIntFromPrefs("crosshair_pos_y", 100);
        crosshair_no = getIntFromPrefs("crosshair_no", 0);
        // Depends on chList having an entry at the saved index; with the default 0 it needs at
        // least one ic_ch drawable, or get throws IndexOutOfBoundsException.
        iv_ch.setImageResource(chList.get(crosshair_no));

        temp_pos_x = getIntFromPrefs("temp_pos_x", posDefX);
        temp_pos_y = getIntFromPrefs("temp_pos_y", posDefY);
        ram_pos_x = getIntFromPrefs("ram_pos_x", posDefX);
        ram_pos_y = getIntFromPrefs("ram_pos_y", posDefY);
        nick_pos_x = getIntFromPrefs("nick_pos_x", posDefX);
        nick_pos_y = getIntFromPrefs("nick_pos_y", posDefY);

        switch_fpsmeter = findViewById(R.id.switch_fpsmeter);
        switch_crosshair = findViewById(R.id.switch_crosshair);
        switch_temp = findViewById(R.id.switch_temp);
        switch_rammeter = findViewById(R.id.switch_rammeter);
        switch_nickname = findViewById(R.id.switch_nickname);
        CardView fps_cv = findViewById(R.id.fps_cv);
        CardView ch_cv = findViewById(R.id.ch_cv);
        CardView ram_cv = findViewById(R.id.ram_cv);
        CardView temp_cv = findViewById(R.id.temp_cv);
        RelativeLayout rl_nick = findViewById(R.id.rl_nickname);

        // Turns off HTTP keep-alive for HttpURLConnection use across the whole process.
        System.setProperty("http.keepAlive", "false");

        // Without the permission the switches are locked and each card instead stores its buttonNo
        // and asks for permission; the result handlers unlock the switches again.
        if (!overlayPermission) {
            switch_fpsmeter.setEnabled(false);
            switch_crosshair.setEnabled(false);
            switch_temp.setEnabled(false);
            switch_rammeter.setEnabled(false);
            switch_nickname.setEnabled(false);
            fps_cv.setOnClickListener(v -> {
                buttonNo = 0;
                requestOverlayPermission();
            });
            ch_cv.setOnClickListener(v -> {
                buttonNo = 1;
                requestOverlayPermission();
            });
            ram_cv.setOnClickListener(v -> {
                buttonNo = 3;
                requestOverlayPermission();
            });
            temp_cv.setOnClickListener(v -> {
                buttonNo = 2;
                requestOverlayPermission();
            });
            rl_nick.setOnClickListener(v -> {
                buttonNo = 4;
                requestOverlayPermission();
            });
        }

        // Does nothing while overlayPermission is false; otherwise builds the manager and
        // schedules the switch setup.
        initializeBubblesManager();
        initCrosshairChanger(chList);
        // Posted so the launch count and the possible rate popup run once the view hierarchy is
        // attached.
        v_ana.post(() -> app_launched(context));

    }

    /**
     * The arrows move crosshair_no through chList with wrap-around, save it, and update the
     * preview and any live crosshair bubble. With 5 entries, right from 3 gives 4. Right from 4
     * fails the first test, so changeImage stays true and the second test wraps to 0. Left from 0
     * jumps to 4 and clears changeImage, so it is not also decremented to 3.
     */
    private void initCrosshairChanger(List<Integer> chList) {
        ch_button_left.setOnClickListener(v -> {
            changeImage = true;
            if (crosshair_no == 0) {
                changeImage = false;
                crosshair_no = chList.size() - 1;
            }

            if (crosshair_no > 0 && changeImage) {
                changeImage = false;
                crosshair_no--;
            }
            saveIntPref("crosshair_no", crosshair_no);
            iv_ch.setImageResource(chList.get(crosshair_no));

            if(bubblesManager != null) {
                bubblesManager.setCrossHairImage(chList.get(crosshair_no));
            }
        });

        ch_button_right.setOnClickListener(v -> {
            changeImage = true;
            if (crosshair_no < chList.size() - 1) {
                changeImage = false;
                crosshair_no++;
            }

            if (crosshair_no == chList.size() - 1 && changeImage) {
                changeImage = false;
                crosshair_no = 0;
            }

            saveIntPref("crosshair_no", crosshair_no);
            iv_ch.setImageResource(chList.get(crosshair_no));

            if(bubblesManager != null) {
                bubblesManager.setCrossHairImage(chList.get(crosshair_no));
            }
        });
    }

    /**
     * Adds one bubble of the given type when state is true; otherwise removes bubbles whose
     * bubbleType equals type; nothing happens while bubblesManager is null. Scale factors are
     * reread on each call (defaults 0.8 for the crosshair, 0.5 for the rest), so settings changes
     * apply to newly added bubbles. list and no carry the crosshair images and index; other types
     * pass null and 0.
     */
    private void addRemoveBubble(boolean state, String type, int id, int gravity, int pos_x, int pos_y, List<Integer> list, int no){
        ch_scale_factor = getFloatFromPrefs("ch_scale_factor", 0.8f);
        scale_factor = getFloatFromPrefs("scale_factor", 0.5f);
        if(bubblesManager != null) {
            if (state) {
                float factor = type.equals("Crosshair") ? ch_scale_factor : scale_factor;
                addNewBubble(context, id, type, factor, gravity, pos_x, pos_y, list, no);
            } else {
                int bubble_count = bubblesManager.getBubbleList().size();
                if (bubblesManager.getBubbleList() != null && bubble_count > 0) {
                    for (int i = 0; i < bubble_count; i++) {
                        if (bubblesManager.getBubbleList().get(i).bubbleType.equals(type)) {
                            bubblesManager.removeBubble(bubblesManager.getBubbleList().get(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlocks the overlay once: it reads the five saved flags, adds each enabled bubble, then
     * persists watched and hides the ad row. It can be reached from the 15-second timeout, a
     * failed load, or a show that completes or fails; the watched guard turns every later call
     * into a no-op.
     */
    public void Activate() {
        if(!watched) {
            fps_state = getBoolFromSharedPrefs("fps_state");
            crosshair_state = getBoolFromSharedPrefs("crosshair_state");
            temp_state = getBoolFromSharedPrefs("temp_state");
            ram_state = getBoolFromSharedPrefs("ram_state");
            nick_state = getBoolFromSharedPrefs("nick_state");

            addRemoveBubble(fps_state, "FPS", R.layout.fps_bubble, Gravity.TOP | Gravity.START, fps_pos_x, fps_pos_y, null, 0);
            addRemoveBubble(crosshair_state, "Crosshair", R.layout.crosshair_bubble, Gravity.TOP | Gravity.CENTER, crosshair_pos_x, crosshair_pos_y, chList, crosshair_no);
            addRemoveBubble(temp_state, "TEMP", R.layout.temp_bubble, Gravity.TOP | Gravity.END, temp_pos_x, temp_pos_y, null, 0);
            addRemoveBubble(ram_state, "RAM", R.layout.ram_bubble, Gravity.TOP | Gravity.START, ram_pos_x, ram_pos_y, null, 0);
            addRemoveBubble(nick_state, "NICK", R.layout.nick_bubble, Gravity.TOP | Gravity.START, nick_pos_x, nick_pos_y, null, 0);

            savePrefBool("watched", true);
            watched = true;
            // INVISIBLE keeps the row's space in the layout, unlike the GONE used in onCreate.
            buttonLL.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * On the first call the listeners are not yet attached when the checked states are applied, so
     * restoring them neither adds bubbles nor writes preferences. Afterwards each switch rereads
     * its saved position, adds its bubble only when watched is true, removes it on uncheck in any
     * case, and saves the new flag. Before the ad is watched a switch therefore only records the
     * choice for Activate.
     */
    public void initSwitchButtons() {
        switch_fpsmeter.setChecked(fps_state);
        switch_crosshair.setChecked(crosshair_state);
        switch_temp.setChecked(temp_state);
        switch_rammeter.setChecked(ram_state);
        switch_nickname.setChecked(nick_state);


        switch_fpsmeter.setOnCheckedChangeListener((view1, isChecked) -> {
            // With nothing saved the FPS bubble starts at (50, 50) here, not at the (0, 100) used
            // in onCreate.
            fps_pos_x = getIntFromPrefs("fps_pos_x", 50);
            fps_pos_y = getIntFromPrefs("fps_pos_y", 50);
            if(isChecked) {
                if (watched) {
                    addRemoveBubble(true, "FPS", R.layout.fps_bubble, Gravity.TOP | Gravity.START, fps_pos_x, fps_pos_y, null, 0);
                }
            } else {
                addRemoveBubble(false, "FPS", R.layout.fps_bubble, Gravity.TOP | Gravity.START, fps_pos_x, fps_pos_y, null, 0);
            }
            savePrefBool("fps_state", isChecked);
        });

        switch_crosshair.setOnCheckedChangeListener((view12, isChecked) -> {
            // With no saved position the crosshair starts 100 px left of the screen's middle; on a
            // display 1080 px wide that gives x = 540 - 100 = 440, with y = 70.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            crosshair_pos_x = getIntFromPrefs("crosshair_pos_x", width/2 - 100);
            crosshair_pos_y = getIntFromPrefs("crosshair_pos_y", 70);

            if(isChecked) {
                if (watched) {
                    addRemoveBubble(true, "Crosshair", R.layout.crosshair_bubble, Gravity.TOP | Gravity.CENTER, crosshair_pos_x, crosshair_pos_y, chList, crosshair_no);
                }
            } else {
                addRemoveBubble(false, "Crosshair", R.layout.crosshair_bubble, Gravity.TOP | Gravity.CENTER, crosshair_pos_x, crosshair_pos_y, chList, crosshair_no);
            }
            savePrefBool("crosshair_state", isChecked);
        });

        switch_temp.setOnCheckedChangeListener((view13, isChecked) -> {
            temp_pos_x = getIntFromPrefs("temp_pos_x", posDefX);
            temp_pos_y = getIntFromPrefs("temp_pos_y", posDefY);
            if(isChecked) {
                if (watched) {
                    addRemoveBubble(true, "TEMP", R.layout.temp_bubble, Gravity.TOP | Gravity.END, temp_pos_x, temp_pos_y, null, 0);
                }
            } else {
                addRemoveBubble(false, "TEMP", R.layout.temp_bubble, Gravity.TOP | Gravity.END, temp_pos_x, temp_pos_y, null, 0);
            }
            savePrefBool("temp_state", isChecked);
        });

        switch_rammeter.setOnCheckedChangeListener((view14, isChecked) -> {
            ram_pos_x = getIntFromPrefs("ram_pos_x", posDefX);
            ram_pos_y = getIntFromPrefs("ram_pos_y", posDefY);
            if(isChecked) {
                if(watched) {
                    addRemoveBubble(true, "RAM", R.layout.ram_bubble, Gravity.TOP | Gravity.START, ram_pos_x, ram_pos_y, null, 0);
                }
            } else {
                addRemoveBubble(false, "RAM", R.layout.ram_bubble, Gravity.TOP | Gravity.START, ram_pos_x, ram_pos_y, null, 0);
            }
            savePrefBool("ram_state", isChecked);
        });

        switch_nickname.setOnCheckedChangeListener((view15, isChecked) -> {
            nick_pos_x = getIntFromPrefs("nick_pos_x", posDefX);
            nick_pos_y = getIntFromPrefs("nick_pos_y", posDefY);
            if(isChecked) {
                if (watched) {
                    addRemoveBubble(true, "NICK", R.layout.nick_bubble, Gravity.TOP | Gravity.START, nick_pos_x, nick_pos_y, null, 0);
                }
            } else {
                addRemoveBubble(false, "NICK", R.layout.nick_bubble, Gravity.TOP | Gravity.START, nick_pos_x, nick_pos_y, null, 0);
            }
            savePrefBool("nick_state", isChecked);
        });

    }

    /**
     * Inflates the bubble layout, tags it with its type and scale, attaches remove, click and drag
     * listeners, and then hands it to bubblesManager with its gravity and start position.
     */
    private void addNewBubble(Context context, int layoutRes, String bubbleType, float scale_factor, int gravity, int x, int y, List<Integer> applist, int no){
        final BubbleLayout bubbleView = (BubbleLayout) LayoutInflater.from(this).inflate(layoutRes, null);
        bubbleView.bubbleType = bubbleType;
        bubbleView.scale_factor = scale_factor;
        // Removing a bubble unchecks its switch; that switch's listener then removes any bubble
        // left of that type and saves its flag as false.
        bubbleView.setOnBubbleRemoveListener(bubbleRemovedX -> {
            if(bubbleRemovedX.bubbleType.equals("FPS")) {
                switch_fpsmeter.setChecked(false);
            }
            if(bubbleRemovedX.bubbleType.equals("Crosshair")) {
                switch_crosshair.setChecked(false);
            }
            if(bubbleRemovedX.bubbleType.equals("TEMP")) {
                switch_temp.setChecked(false);
            }
            if(bubbleRemovedX.bubbleType.equals("RAM")) {
                switch_rammeter.setChecked(false);
            }
            if(bubbleRemovedX.bubbleType.equals("NICK")) {
                switch_nickname.setChecked(false);
            }
        });
        // A tap only shows a short toast with the bubble's name.
        bubbleView.setOnBubbleClickListener(bubbleClickedX -> {
            if(bubbleView.bubbleType.equals("FPS")) {
                Toast.makeText(this.getApplicationContext(),"FPS Meter", Toast.LENGTH_SHORT).show();
            }
            if(bubbleView.bubbleType.equals("Crosshair")) {
                Toast.makeText(this.getApplicationContext(),"Crosshair", Toast.LENGTH_SHORT).show();
            }
            if(bubbleView.bubbleType.equals("TEMP")) {
                Toast.makeText(this.getApplicationContext(),"Temperature", Toast.LENGTH_SHORT).show();
            }
            if(bubbleView.bubbleType.equals("RAM")) {
                Toast.makeText(this.getApplicationContext(),"RAM Meter", Toast.LENGTH_SHORT).show();
            }
            if(bubbleView.bubbleType.equals("NICK")) {
                Toast.makeText(this.getApplicationContext(),"Nickname", Toast.LENGTH_SHORT).show();
            }
        });

        // Each drag report saves the position under that type's keys, which the switch listeners
        // read back the next time the bubble is added.
        bubbleView.setOnBubbleDragListener((bubble, pos_x, pos_y) -> {
            if(bubbleView.bubbleType.equals("FPS")) {
                saveIntPref("fps_pos_x", pos_x);
                saveIntPref("fps_pos_y", pos_y);
            }
            if(bubbleView.bubbleType.equals("Crosshair")) {
                saveIntPref("crosshair_pos_x", pos_x);
                saveIntPref("crosshair_pos_y", pos_y);
            }
            if(bubbleView.bubbleType.equals("TEMP")) {
                saveIntPref("temp_pos_x", pos_x);
                saveIntPref("temp_pos_y", pos_y);
            }
            if(bubbleView.bubbleType.equals("RAM")) {
                saveIntPref("ram_pos_x", pos_x);
                saveIntPref("ram_pos_y", pos_y);
            }
            if(bubbleView.bubbleType.equals("NICK")) {
                saveIntPref("nick_pos_x", pos_x);
                saveIntPref("nick_pos_y", pos_y);
            }
        });
        bubbleView.setShouldStickToWall(false);
        bubblesManager.addBubble(bubbleView, context, gravity, x, y, applist, no);
    }

    /**
     * Builds the manager with the trash layout, initializes it and loads the five saved flags.
     * initSwitchButtons runs 500 ms later on this thread's Handler, after those flags are set.
     */
    public void initializeBubblesManager() {
        if (overlayPermission) {
            bubblesManager = new MyBubblesManager.Builder(this)
                    .setTrashLayout(R.layout.bubble_trash_layout)
                    .build();
            bubblesManager.initialize();

            fps_state = getBoolFromSharedPrefs("fps_state");
            crosshair_state = getBoolFromSharedPrefs("crosshair_state");
            temp_state = getBoolFromSharedPrefs("temp_state");
            ram_state = getBoolFromSharedPrefs("ram_state");
            nick_state = getBoolFromSharedPrefs("nick_state");

            Handler handler = new Handler();
            handler.postDelayed(this::initSwitchButtons, 500);
        }
    }

    public void BUY() {
        startActivity(new Intent(context, AddonsVip.class));
    }

    /**
     * Used by RateUs as a fallback when no app can open the store link.
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Link", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Same effect as the tutorial branch of onBackPressed, but without leaving the screen.
     */
    public void SkipTrainer(View view) {
        trainerRl.setVisibility(View.GONE);
        savePrefBool("trained", true);
        trained = true;
    }

    /**
     * Preferences file and keys for the rate prompt, shared by app_launched and popup_rate.
     */
    private static final String PREFS_NAME = "apprater";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_DONT_SHOW = "dontshowagain";

    /**
     * Skipped when the activity is finishing; showAtLocation is posted to the anchor view so it
     * runs on the UI queue after the current work.
     */
    public void rateNow(View view) {
        PopupWindow popup = popup_rate();
        if (!isFinishing()) {
            // show the popup
            view.post(() -> popup.showAtLocation(view, Gravity.CENTER, 0, 0));
        }
    }

    /**
     * Builds a full-screen focusable popup from the rate panel, with the panel sliding in. Rate
     * and No set the don't-show flag, so app_launched returns early from then on. Remind resets
     * launch_count to 0, so the popup comes back on the third launch after that.
     */
    public PopupWindow popup_rate() {
        // Editor for the rate prompt's preferences file; each button writes through apply, which
        // commits asynchronously.
        final SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
        popup_rate = new PopupWindow(MainActivity.this);
        ViewGroup container = findViewById(R.id.csl);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ratepanel, container, false);
        RelativeLayout rate_rl;
        rate_rl = layout
                .findViewById(R.id.rate_rl);
        Animation animation = getTranslateAnimation(rate_rl);
        rate_rl.startAnimation(animation);

        RelativeLayout button_rate = layout.findViewById(R.id.rate);
        RelativeLayout button_remind = layout.findViewById(R.id.remind);
        RelativeLayout button_no = layout.findViewById(R.id.no);
        popup_rate.setFocusable(true);
        popup_rate.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup_rate.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup_rate.setContentView(layout);
        button_rate.setOnClickListener(v -> {
            RateUs();
            popup_rate.dismiss();

            if (editor != null) {
                editor.putBoolean(PREF_DONT_SHOW, true);
                editor.apply();
            }
        });
        button_remind.setOnClickListener(v -> {
            editor.putLong(PREF_LAUNCH_COUNT, 0);
            editor.apply();
            popup_rate.dismiss();
        });
        button_no.setOnClickListener(v -> {
            // Never show the dialog box again
            if (editor != null) {
                editor.putBoolean(PREF_DONT_SHOW, true);
                editor.apply();
            }
            popup_rate.dismiss();
        });
        return popup_rate;
    }

    private static TranslateAnimation getTranslateAnimation(RelativeLayout rate_rl) {
        // Slides the panel in from 1000 px to the right over 200 ms; at the end it reassigns the
        // panel's own layout params, which requests a fresh layout.
        TranslateAnimation translateAnimation = new TranslateAnimation(1000, 0, 0, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        rate_rl.getLayoutParams();
                rate_rl.setLayoutParams(params);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return translateAnimation;
    }

    /**
     * Opens the store page with ACTION_VIEW; if no activity can handle it, copies the same link
     * and tells the user.
     */
    public void RateUs() {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.bridalia.crosshairfree");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, "Play store or webview not found! Link copied!", Toast.LENGTH_SHORT).show();
            setClipboard(this, "https://play.google.com/store/apps/details?id=com.bridalia.crosshairfree");
        }
    }

    /**
     * Counts launches while the don't-show flag is unset and schedules the rate popup 250 ms later
     * from the third counted launch on. Example: a stored count of 2 becomes 3, is saved, and the
     * popup is scheduled; every later launch also qualifies until Rate or No is pressed.
     */
    public void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, 0);
        if (prefs.getBoolean(PREF_DONT_SHOW, false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Get 'launch_count' from shared preferences
        long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;

        editor.putLong(PREF_LAUNCH_COUNT, launch_count);
        editor.apply();

        // Wait at least how many times the program has been launched before showing the dialog
        if (launch_count >= 3) {
            new Handler().postDelayed(() -> rateNow(v_ana), 250);
        }

    }

    /**
     * This and the next two methods forward to bubblesManager and do nothing before it has been
     * built.
     */
    public void recyleOnStart() {
        if(bubblesManager != null) {
            bubblesManager.recyleOnStart();
        }
    }

    public void ShowHideBubbles(boolean show) {
        if(bubblesManager != null) {
            bubblesManager.ShowHideBubbles(show);
        }
    }

    /**
     * Rereads both scale factors with the same defaults as addRemoveBubble before resizing the
     * live bubbles.
     */
    public void updateBubbleSize(){
        ch_scale_factor = getFloatFromPrefs("ch_scale_factor", 0.8f);
        scale_factor = getFloatFromPrefs("scale_factor", 0.5f);
        if(bubblesManager != null) {
            bubblesManager.updateBubbleSize(ch_scale_factor, scale_factor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (izinkontrolOverlay()) {
                switch_fpsmeter.setEnabled(true);
                switch_crosshair.setEnabled(true);
                switch_temp.setEnabled(true);
                switch_rammeter.setEnabled(true);
                switch_nickname.setEnabled(true);
                if (buttonNo == 0) {
                    savePrefBool("fps_state", true);
                }
                if (buttonNo == 1) {
                    savePrefBool("crosshair_state", true);
                }
                if (buttonNo == 2) {
                    savePrefBool("temp_state", true);
                }
                if (buttonNo == 3) {
                    savePrefBool("ram_state", true);
                }
                if (buttonNo == 4) {
                    savePrefBool("nick_state", true);
                }
                overlayPermission = true;
                initializeBubblesManager();
                if(!watched) {
                    buttonLL.setVisibility(View.VISIBLE);
                }
            }
        }

        if (requestCode == RC_APP_UPDATE) {
            // A non-OK result from the immediate update flow is only logged.
            if (resultCode != RESULT_OK) {
                Log.e(TAG, "onActivityResult: app download failed");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (izinkontrolOverlay()) {
            switch_fpsmeter.setEnabled(true);
            switch_crosshair.setEnabled(true);
            switch_temp.setEnabled(true);
            switch_rammeter.setEnabled(true);
            switch_nickname.setEnabled(true);
            if (buttonNo == 0) {
                savePrefBool("fps_state", true);
            }
            if (buttonNo == 1) {
                savePrefBool("crosshair_state", true);
            }
            if (buttonNo == 2) {
                savePrefBool("temp_state", true);
            }
            if (buttonNo == 3) {
                savePrefBool("ram_state", true);
            }
            if (buttonNo == 4) {
                savePrefBool("nick_state", true);
            }
            overlayPermission = true;
            initializeBubblesManager();
        }
    }

    /**
     * Opens a chooser with a promo text and the store link, and also copies the link to the
     * clipboard with a toast.
     */
    public void share() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));

        String downloadUrl = "https://play.google.com/store/apps/details?id=com.bridalia.crosshairfree";
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Cool tools for gamers!" + "\n\n" + downloadUrl + "\n\n");
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("url", downloadUrl + "\n\n");
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, "URL copied", Toast.LENGTH_SHORT).show();

    }

    /**
     * Flags are reread from preferences because the switch listeners save them without updating
     * these fields.
     */
    public void watchAd() {
        fps_state = getBoolFromSharedPrefs("fps_state");
        crosshair_state = getBoolFromSharedPrefs("crosshair_state");
        temp_state = getBoolFromSharedPrefs("temp_state");
        ram_state = getBoolFromSharedPrefs("ram_state");
        nick_state = getBoolFromSharedPrefs("nick_state");
        // The ad is only offered when at least one bubble is switched on.
        if(!fps_state && !crosshair_state && !ram_state && !nick_state && !temp_state){
            Toast.makeText(this.getApplicationContext(),"Please turn on at least one bubble below", Toast.LENGTH_SHORT).show();
        } else {
            ll_tv.setText(R.string.loading);
            LoadRewarded(rewardedVideoID);
        }
    }

    /**
     * Arms a fallback on handlerX that calls Activate after 15 s, then requests the ad. The load
     * callbacks cancel that fallback, so the bubbles unlock whether or not an ad appears.
     */
    public void LoadRewarded(String placementID) {
        handlerX = new Handler();
        my_runnable = this::Activate;
        // Activate anyway if the ad does not load in time
        handlerX.postDelayed(my_runnable,15000);
        UnityAds.load(placementID, this);
    }

    @Override //IUnityAdsShowListener
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        // A failed show still unlocks the bubbles for this placement.
        if (placementId.equals(rewardedVideoID)) {
            Activate();
        }
    }

    @Override
    public void onUnityAdsShowClick(String placementId) {

    }

    @Override //IUnityAdsShowListener
    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
        Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
        // The completion state is not checked, so any completion for this placement calls
        // Activate.
        if (placementId.equals(rewardedVideoID)) {
            Activate();
        }
    }

    @Override// IUnityAdsShowListener
    public void onUnityAdsShowStart(String placementId) {

    }


    @Override// IUnityAdsLoadListener
    public void onUnityAdsAdLoaded(String placementId) {
        // The ad is shown before the timeout is cancelled; loads for other placements leave the
        // timeout armed.
        if (placementId.equals(rewardedVideoID)) {
            UnityAds.show(this, rewardedVideoID, new UnityAdsShowOptions(), this);
            handlerX.removeCallbacks(my_runnable);
        }
        Log.d("UNITY", placementId + " is Loaded");
    }

    @Override //IUnityAdsLoadListener
    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
        // Cancels the timeout and unlocks at once instead of waiting the full 15 s.
        if (placementId.equals(rewardedVideoID)) {
            handlerX.removeCallbacks(my_runnable);
            Activate();
        }
    }
}
