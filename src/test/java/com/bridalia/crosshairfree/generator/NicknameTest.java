/*
 * Walks the nickname section from the main screen: the menu, the random, custom and special
 * generators, favourites and the editor. It checks generated names, their styled font rows, the
 * row popup actions and how the section treats running bubbles. Each screen is reached as a user
 * would reach it: a click records a started intent, open() builds that intent into a real activity
 * and idles 50 ms, and rows() lays a list out so every row can be read. The main field holds the
 * main screen launched in a test, and openMenu reuses it, so every menu in a test starts from the
 * same activity whose switches the test may flip.
 */
package com.bridalia.crosshairfree.generator;

import static com.bridalia.crosshairfree.AppHost.app;
import static com.bridalia.crosshairfree.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bridalia.crosshairfree.AppHost;
import com.bridalia.crosshairfree.MainActivity;
import com.bridalia.crosshairfree.R;
import com.bridalia.crosshairfree.bubbles.BubbleLayout;
import com.bridalia.crosshairfree.bubbles.MyBubblesService;
import com.bridalia.crosshairfree.generator.activities.CustomGenerator;
import com.bridalia.crosshairfree.generator.activities.FavoriteNicks;
import com.bridalia.crosshairfree.generator.activities.NickEditor;
import com.bridalia.crosshairfree.generator.activities.NicknameGenerator;
import com.bridalia.crosshairfree.generator.activities.RandomGenerator;
import com.bridalia.crosshairfree.generator.activities.SpecialGenerator;
import com.bridalia.crosshairfree.generator.core.Chars;
import com.google.android.material.tabs.TabLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.suke.widget.SwitchButton;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NicknameTest {
    private SharedPreferences prefs;
    /**
     * Set by openMenu or directly by a test, and null until then.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        prefs = PreferenceManager.getDefaultSharedPreferences(app());
        prefs.edit().putBoolean("trained", true).apply();
    }

    private NicknameGenerator openMenu() {
        // Launches the main screen only once per test, so later menus come from the same activity.
        if (main == null) main = AppHost.launch(MainActivity.class).get();
        main.findViewById(R.id.button_nickname).performClick();
        NicknameGenerator menu = (NicknameGenerator) open(main, null);
        idle(Duration.ofMillis(100));
        return menu;
    }

    /** Builds the activity that the given one started last; its class must match when given. */
    private static Activity open(Activity from, Class<? extends Activity> expected) {
        // If nothing was started the intent is null, and the next line throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component, so the test builds exactly the activity
            // the app asked for.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (expected != null) assertEquals(expected, type);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(Duration.ofMillis(50));
            return activity;
        } catch (ClassNotFoundException e) {
            // A class name in the intent that fails to load fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    private static Activity openFromMenu(NicknameGenerator menu, int button, Class<? extends Activity> expected) {
        menu.findViewById(button).performClick();
        return open(menu, expected);
    }

    private static List<String> rows(Activity activity, int recycler) {
        RecyclerView list = activity.findViewById(recycler);
        // An exact 480 × 100000 px size gives the list room to lay out every item, so
        // findViewByPosition returns a view for each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 100000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row's root view must be a TextView for this cast to hold.
            rows.add(((TextView) list.getLayoutManager().findViewByPosition(i)).getText().toString());
        }
        return rows;
    }

    private static PopupWindow rowPopup(Activity activity, int recycler, int row) {
        // Called only for its layout pass, so that the row to click exists as a view.
        rows(activity, recycler);
        RecyclerView list = activity.findViewById(recycler);
        list.getLayoutManager().findViewByPosition(row).performClick();
        // The row click shows a popup, which is read back as the application's latest popup.
        return shadowOf((android.app.Application) app()).getLatestPopupWindow();
    }

    /**
     * Builds the expected styling of a name: each upper-cased letter picks a row of
     * Chars.letter_variants by its place in the lookup string, and style picks the column; a
     * character missing from that string gives index -1 and an ArrayIndexOutOfBoundsException.
     */
    private static String styled(String name, int style) {
        Chars chars = new Chars();
        StringBuilder word = new StringBuilder();
        for (char letter : name.toUpperCase().toCharArray()) {
            word.append(chars.letter_variants["ABCDEFGHIJKLMNOPRQSTUVWXYZ".indexOf(letter)][style]);
        }
        return word.toString();
    }

    private static List<String> trainingNames(String key) throws Exception {
        List<String> names = new ArrayList<>();
        // Training names are read from assets/names/<key>.txt as UTF-8, one name per line.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(app().getAssets().open("names/" + key + ".txt"), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) names.add(line);
        }
        return names;
    }

    @Test
    public void menuOpensEachScreenAndHidesTheBubblesMeanwhile() {
        // A menu brought back in a new process, before any main screen.
        Robolectric.buildActivity(NicknameGenerator.class).setup();
        // The overlay is granted and fps_state and watched are stored, so the main screen starts
        // one bubble to watch.
        MyBubblesService service = AppHost.grantOverlay();
        prefs.edit().putBoolean("fps_state", true).putBoolean("watched", true).apply();
        main = AppHost.launch(MainActivity.class).get();
        BubbleLayout bubble = service.getBubbleList().get(0);
        NicknameGenerator menu = openMenu();
        // While the menu is open the bubble is invisible, and the menu's loading panel is already
        // gone.
        assertEquals(View.INVISIBLE, bubble.getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.loading_panel).getVisibility());

        // Each button must open its own screen class, which open() asserts.
        openFromMenu(menu, R.id.custom_nickname, CustomGenerator.class);
        openFromMenu(menu, R.id.random_nickname, RandomGenerator.class);
        openFromMenu(menu, R.id.special_nicknames, SpecialGenerator.class);
        openFromMenu(menu, R.id.button_favs, FavoriteNicks.class);

        menu.onBackPressed();
        // After back and 300 ms of idle time the bubble is visible again.
        idle(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, bubble.getVisibility());
    }

    @Test
    public void randomNameHasTheBarsLengthFromTheChosenRace() throws Exception {
        Activity random = openFromMenu(openMenu(), R.id.random_nickname, RandomGenerator.class);
        MaterialSpinner race = random.findViewById(R.id.race_spinner);
        race.expand();
        ListView races = race.getListView();
        // Position 3 of the race list is chosen, and the assertions below check the name against
        // the orcs_latin training names.
        races.performItemClick(races.getAdapter().getView(3, null, races), 3, 3);
        ((IndicatorSeekBar) random.findViewById(R.id.nickname_SeekBar)).setProgress(8f);
        // Generate builds a name whose length is the bar's progress, set to 8 on the line above.
        random.findViewById(R.id.button_generate).performClick();

        String name = ((TextView) random.findViewById(R.id.text_view_nickname)).getText().toString();
        assertEquals(8, name.length());
        assertTrue(Character.isUpperCase(name.charAt(0)));
        // The names are joined with spaces so that a leading space marks the start of a name: the
        // first letter must begin some training name, and each adjacent pair of letters must occur
        // somewhere in the joined text.
        String orcs = String.join(" ", trainingNames("orcs_latin"));
        assertTrue(name, (" " + orcs).contains(" " + name.substring(0, 1).toLowerCase()));
        for (int i = 1; i < name.length(); i++) {
            assertTrue(name, orcs.contains(name.substring(i - 1, i + 1).toLowerCase()));
        }
        List<String> rows = rows(random, R.id.fonts_recycler_view);
        // The font list shows the name in 48 styles, and the first and last rows are checked
        // against styled().
        assertEquals(48, rows.size());
        assertEquals(styled(name, 0), rows.get(0));
        assertEquals(styled(name, 47), rows.get(47));

        ((TabLayout) random.findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting tab 1 gives a Cyrillic name, shown as a single row with no font variants.
        name = ((TextView) random.findViewById(R.id.text_view_nickname)).getText().toString();
        assertEquals(Arrays.asList(name), rows(random, R.id.fonts_recycler_view));
        assertTrue(name, Character.UnicodeBlock.of(name.charAt(0)) == Character.UnicodeBlock.CYRILLIC);
    }

    @Test
    public void customNameFillsTheStyledRowsWithTheDecorations() {
        Activity custom = openFromMenu(openMenu(), R.id.custom_nickname, CustomGenerator.class);
        // The default decorations are the first entries of the left and right spinner arrays.
        String left = app().getResources().getStringArray(R.array.l_spinner)[0];
        String right = app().getResources().getStringArray(R.array.r_spinner)[0];
        ((EditText) custom.findViewById(R.id.et_nickname)).setText("Rq");
        // Setting the text refreshes the rows without any button press.
        List<String> rows = rows(custom, R.id.fonts_recycler_view);
        assertEquals(48, rows.size());
        assertEquals(left + styled("Rq", 0) + right, rows.get(0));
        // The same row is also compared with a fixed string, so styled() and the letter table
        // cannot drift together unnoticed.
        assertEquals(left + "\uD835\uDC11\uD835\uDC10" + right, rows.get(0));
    }

    @Test
    public void specialRowsCopyToTheNickBubbleAndGoToFavourites() throws Exception {
        MyBubblesService service = AppHost.grantOverlay();
        // nick_state and watched make the main screen start a nickname bubble.
        prefs.edit().putBoolean("nick_state", true).putBoolean("watched", true).apply();
        NicknameGenerator menu = openMenu();
        Activity special = openFromMenu(menu, R.id.special_nicknames, SpecialGenerator.class);
        String[] ready = app().getResources().getStringArray(R.array.special_nicknames);
        // The special list shows the special_nicknames array in order.
        assertEquals(Arrays.asList(ready), rows(special, R.id.recycler_view));

        // Copy on row 2 puts that name on the clipboard and into saved_nick, which the bubble
        // displays.
        rowPopup(special, R.id.recycler_view, 2).getContentView().findViewById(R.id.copy_ll).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ready[2], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(ready[2], prefs.getString("saved_nick", null));
        // The bubble polls on a Timer thread, which runs on the real clock.
        Thread.sleep(1100);
        idle(Duration.ofMillis(100));
        TextView nick = service.getBubbleList().get(0).findViewById(R.id.tv_value);
        assertEquals(ready[2], nick.getText().toString());
        ((SwitchButton) main.findViewById(R.id.switch_nickname)).setChecked(false);
        // Once the nickname switch on the main screen is off, a new saved_nick written afterwards
        // must not reach the bubble's text.
        idle(Duration.ofMillis(500));
        prefs.edit().putString("saved_nick", ready[1]).apply();
        Thread.sleep(1100);
        idle(Duration.ofMillis(100));
        assertEquals(ready[2], nick.getText().toString());

        // Favourite on the same row adds the name to the Favs string set, which the favourites
        // screen lists.
        rowPopup(special, R.id.recycler_view, 2).getContentView().findViewById(R.id.fav_ll).performClick();
        Activity favourites = openFromMenu(menu, R.id.button_favs, FavoriteNicks.class);
        assertEquals(Arrays.asList(ready[2]), rows(favourites, R.id.recycler_view));
        // Delete asks for confirmation, and the positive button removes the row and leaves Favs
        // empty rather than absent.
        rowPopup(favourites, R.id.recycler_view, 0).getContentView().findViewById(R.id.delete_ll).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));
        assertEquals(0, ((RecyclerView) favourites.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(prefs.getStringSet("Favs", null).isEmpty());
    }

    @Test
    public void editorInsertsAtTheCursorAndPreviewFollows() {
        Activity special = openFromMenu(openMenu(), R.id.special_nicknames, SpecialGenerator.class);
        // Edit on row 0 starts the editor with that name already in its field.
        rowPopup(special, R.id.recycler_view, 0).getContentView().findViewById(R.id.edit_ll).performClick();
        Activity editor = open(special, NickEditor.class);
        EditText field = editor.findViewById(R.id.et_nickname);
        String ready = app().getResources().getStringArray(R.array.special_nicknames)[0];
        assertEquals(ready, field.getText().toString());

        field.setText("Ab");
        // The cursor sits between A and b, so button_add_l inserts its two characters there.
        field.setSelection(1);
        editor.findViewById(R.id.button_add_l).performClick();
        assertEquals("A\u0f3a\u06ddb", field.getText().toString());
        GridView grid = editor.findViewById(R.id.gridView);
        field.setSelection(0);
        // A grid tap with no view inserts item 0 at the cursor, which is position 0 here.
        grid.performItemClick(null, 0, 0);
        assertEquals(grid.getAdapter().getItem(0) + "A\u0f3a\u06ddb", field.getText().toString());
        ArrayAdapter<String> symbols = (ArrayAdapter<String>) grid.getAdapter();
        // Grid entries are whole characters: a surrogate pair is listed, and its low half on its
        // own is not.
        assertTrue(symbols.getPosition("\ud83d\ude2d") >= 0);
        assertEquals(-1, symbols.getPosition("\ude2d"));
        // The preview text matches the field after these edits.
        assertEquals(field.getText().toString(), ((TextView) editor.findViewById(R.id.tv_nickName)).getText().toString());
    }
}
