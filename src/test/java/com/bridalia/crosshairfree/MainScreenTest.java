/*
 * Drives the main screen through Robolectric and checks what the user sees and what gets stored:
 * the first-launch trainer, the rate panel tied to the launch counter, sharing, and the VIP
 * screen. setUp calls AppHost.newProcess() before each test, and the tests rely on the trainer
 * flag and the rate counter starting unset after it, since the panel is expected only on the third
 * launch. Clipboard, popup and toast state are read back through Robolectric shadows, not through
 * the activities.
 */
package com.bridalia.crosshairfree;

import static com.bridalia.crosshairfree.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The store link that both the rate fallback and the share action put on the clipboard.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.bridalia.crosshairfree";

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /**
     * Returns the text of the first item of the primary clip, and throws NullPointerException when
     * nothing has been copied.
     */
    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Returns the most recent popup shown anywhere in the app, or null if none has been shown, so
     * the rate panel can be found without a handle from the activity.
     */
    private static PopupWindow ratePanel() {
        return shadowOf((android.app.Application) app()).getLatestPopupWindow();
    }

    @Test
    public void launcherStartShowsTheMainScreen() {
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        // On a fresh start the trainer overlay is visible because no "trained" flag is stored yet.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trainerRl).getVisibility());
        assertEquals(R.drawable.ic_ch1, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.iv_ch)).getDrawable()).getCreatedFromResId());
        assertTrue(((TextView) activity.findViewById(R.id.ram_tv_main)).getText().toString().endsWith(" MB"));
        // There is no assertion here because parseFloat throws, and so fails the test, unless the
        // temperature text is a plain number.
        Float.parseFloat(((TextView) activity.findViewById(R.id.temp_tv_main)).getText().toString());
        // All five feature switches must be visible yet disabled on the main screen.
        int[] switches = {R.id.switch_fpsmeter, R.id.switch_crosshair, R.id.switch_rammeter, R.id.switch_temp, R.id.switch_nickname};
        for (int id : switches) {
            SwitchButton button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertFalse(button.isEnabled());
        }
        assertTrue(activity.findViewById(R.id.showAdButton).isShown());
    }

    @Test
    public void trainerIsDismissedBySkipOrBackForGood() {
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        ViewGroup trainer = activity.findViewById(R.id.trainerRl);
        // Child 1 of the trainer layout is the skip control.
        trainer.getChildAt(1).performClick();
        assertEquals(View.GONE, trainer.getVisibility());
        // A second launch finds the trainer gone as well, so skipping stored the choice and did
        // not only hide the view.
        assertEquals(View.GONE, AppHost.launch(MainActivity.class).get().findViewById(R.id.trainerRl).getVisibility());

        // Clearing the default preferences brings the trainer back, so the back-button path can be
        // checked on its own.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().apply();
        activity = AppHost.launch(MainActivity.class).get();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.trainerRl).getVisibility());
        // Back both hides the trainer and stores "trained" = true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("trained", false));
    }

    @Test
    public void ratePanelComesOnTheThirdLaunch() {
        // The rater keeps its own "apprater" preferences file, holding launch_count and
        // dontshowagain.
        SharedPreferences rater = app().getSharedPreferences("apprater", 0);
        AppHost.launch(MainActivity.class);
        AppHost.launch(MainActivity.class);
        // Two launches leave no popup, and the third launch reaches the threshold.
        assertNull(ratePanel());
        AppHost.launch(MainActivity.class);
        PopupWindow panel = ratePanel();
        assertTrue(panel.isShowing());

        panel.getContentView().findViewById(R.id.remind).performClick();
        assertFalse(panel.isShowing());
        // "Remind" closes the panel and resets launch_count to 0, which restarts the three-launch
        // wait.
        assertEquals(0, rater.getLong("launch_count", -1));

        // Setting the counter to 2 makes the next launch count as the third without two more
        // launches.
        rater.edit().putLong("launch_count", 2).apply();
        AppHost.launch(MainActivity.class);
        // With activity checking on, startActivity throws when no activity resolves the intent, so
        // the rate button takes its fallback: a toast and the link copied.
        shadowOf((android.app.Application) app()).checkActivities(true);
        ratePanel().getContentView().findViewById(R.id.rate).performClick();
        assertEquals("Play store or webview not found! Link copied!", ShadowToast.getTextOfLatestToast());
        assertEquals(LINK, clipboard());
        assertTrue(rater.getBoolean("dontshowagain", false));
        // Once dontshowagain is set, another launch leaves launch_count at 3, so counting has
        // stopped.
        AppHost.launch(MainActivity.class);
        assertEquals(3, rater.getLong("launch_count", -1));

        // The flags are wiped but the counter is kept at 2, which shows the panel once more so the
        // test can check that "no" also sets dontshowagain.
        rater.edit().clear().putLong("launch_count", 2).apply();
        AppHost.launch(MainActivity.class);
        ratePanel().getContentView().findViewById(R.id.no).performClick();
        assertTrue(rater.getBoolean("dontshowagain", false));
    }

    @Test
    public void shareOffersTheLinkAndCopiesIt() {
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        activity.findViewById(R.id.button_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT carries the full message, while the clipboard
        // gets only the link with its two trailing newlines.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Cool tools for gamers!\n\n" + LINK + "\n\n", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(LINK + "\n\n", clipboard());
        assertEquals("URL copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyOpensTheVipScreen() {
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        activity.findViewById(R.id.buy_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddonsVip.class.getName(), started.getComponent().getClassName());
        // The started intent is built into a real AddonsVip activity so its action bar title can
        // be checked.
        AddonsVip vip = Robolectric.buildActivity(AddonsVip.class, started).setup().get();
        assertEquals(app().getString(R.string.title_vip), vip.getSupportActionBar().getTitle());
    }
}
