/*
 * A menu screen that opens the custom, random, special and favorites screens. Once per process it
 * also tries to show a Unity interstitial while a loading panel covers the screen. The static
 * MainActivity.nickNameAdsShowed flag limits the attempt: it is set when the ad starts or fails to
 * show, and onCreate skips the ad once it is set. A delayed runnable hides the panel after ten
 * seconds unless a load or load-failure callback cancels it first. Bubbles in MainActivity are
 * hidden on open and shown again on back.
 */
package com.bridalia.crosshairfree.generator.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridalia.crosshairfree.BaseActivity;
import com.bridalia.crosshairfree.MainActivity;
import com.bridalia.crosshairfree.R;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

public class NicknameGenerator extends BaseActivity {

    Context context;
    Button random_nickname;
    Button custom_nickname;
    Button special_nicknames;
    LinearLayout button_favs;
            //инициализируем экран onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_nickname_generator);
        //скрываем пузыри при открытии генератора ников
        if (MainActivity.getInstance() != null)
            MainActivity.getInstance().ShowHideBubbles(false);

        custom_nickname = findViewById(R.id.custom_nickname);
        random_nickname = findViewById(R.id.random_nickname);
        special_nicknames = findViewById(R.id.special_nicknames);
        button_favs = findViewById(R.id.button_favs);
                //добавляем обработчик нажатий
        custom_nickname.setOnClickListener(view -> {
                    //при нажатии запускаем активити
            startActivity(new Intent(NicknameGenerator.this, CustomGenerator.class));
        });
        random_nickname.setOnClickListener(view -> {
                    //при нажатии запускаем активити
            startActivity(new Intent(NicknameGenerator.this, RandomGenerator.class));
        });
        special_nicknames.setOnClickListener(view ->
                //при нажатии запускаем активити
                startActivity(new Intent(NicknameGenerator.this, SpecialGenerator.class))
        );
        //при нажатии
        button_favs.setOnClickListener(view ->
                //запускаем активити
                startActivity(new Intent(NicknameGenerator.this, FavoriteNicks.class))
        );

        loading_panel = findViewById(R.id.loading_panel);
        loading_panel.setVisibility(View.INVISIBLE);
        // Once the flag is set, the panel stays invisible and no load is requested.
        if (MainActivity.nickNameAdsShowed)
            return;
        loading_panel.setVisibility(View.VISIBLE);
        loading_panel.bringToFront();

        // If no load callback arrives within 10000 ms, this runnable hides the panel so the menu
        // is not left covered. Both load callbacks below cancel it with removeCallbacks.
        handlerX = new Handler();
        my_runnable = () -> HidePanel(loading_panel);
        handlerX.postDelayed(my_runnable, 10000);
        LoadInterstitial("nicknameInterstitial");
    }

    /**
     * The bubbles hidden in onCreate come back 200 ms after leaving. The instance is checked now
     * but fetched again inside the delayed task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (MainActivity.getInstance()!=null)
            new Handler().postDelayed(() -> MainActivity.getInstance().ShowHideBubbles(true), 200);
    }

    @Override
    public void onUnityAdsAdLoaded(final String placementId) {
        // Only this placement is handled. The panel hides one second later, the ten-second
        // fallback is cancelled, and this activity gets the show callbacks.
        if (placementId.equals("nicknameInterstitial")) {
            new Handler().postDelayed(() -> loading_panel.setVisibility(View.GONE), 1000);
            handlerX.removeCallbacks(my_runnable);
            UnityAds.show(this, placementId, new UnityAdsShowOptions(), this);
        }
    }

    @Override
    public void onUnityAdsFailedToLoad (String placementId, UnityAds.UnityAdsLoadError error, String message) {
        // On a load failure the panel hides at once and the flag stays unset, so the next visit
        // tries again.
        if (placementId.equals("nicknameInterstitial")) {
            loading_panel.setVisibility(View.GONE);
            handlerX.removeCallbacks(my_runnable);
        }
    }

    @Override
    public void onUnityAdsShowStart(String placementId) {
        // The flag is set here and again on show failure, so a show attempt is not repeated while
        // the process lives.
        MainActivity.nickNameAdsShowed = true;
    }

    @Override
    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
        MainActivity.nickNameAdsShowed = true;
    }
}
