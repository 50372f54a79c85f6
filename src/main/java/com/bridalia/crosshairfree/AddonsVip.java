package com.bridalia.crosshairfree;

import android.os.Bundle;

/**
 * The VIP add-ons screen that the main screen's buy button opens.
 */
public class AddonsVip extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addons_vip);
    }
}
