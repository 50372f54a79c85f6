package com.bridalia.crosshairfree.bubbles;

import android.content.Context;

/**
 * The full-screen window that the trash layout is inflated into. It stays invisible until a
 * bubble is dragged; BubblesLayoutCoordinator shows and hides it.
 */
public class BubbleTrashLayout extends BubbleBaseLayout {

    public BubbleTrashLayout(Context context) {
        super(context);
    }
}
