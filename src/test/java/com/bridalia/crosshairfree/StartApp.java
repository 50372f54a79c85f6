/*
 * Runs by hand and asserts nothing: it launches the main screen, prints the visible texts
 * depth-first and renders the whole window into a PNG. Native graphics mode makes Robolectric draw
 * real pixels, so root.draw fills the bitmap with the actual layout.
 */
package com.bridalia.crosshairfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, prints the texts shown on the main screen and saves a
 * picture of it to target/main-screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launch(MainActivity.class).get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Shown on " + activity.getClass().getName() + ":");
        print(root);
        // The bitmap takes the decor view's laid-out size, which must be non-zero for createBitmap
        // to succeed.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }

    /**
     * Skips a view that is not shown together with its whole subtree, and flattens newlines inside
     * a text to spaces so each text prints on one line.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
