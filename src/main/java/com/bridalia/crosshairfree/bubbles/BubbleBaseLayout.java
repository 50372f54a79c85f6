package com.bridalia.crosshairfree.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view that lives in its own overlay window: it keeps the WindowManager that holds it, the
 * window's layout params and the coordinator that watches bubble drags.
 */
public class BubbleBaseLayout extends FrameLayout {
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private BubblesLayoutCoordinator layoutCoordinator;

    public BubbleBaseLayout(Context context) {
        super(context);
    }

    public BubbleBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public WindowManager.LayoutParams getViewParams() {
        return params;
    }

    public void setViewParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public BubblesLayoutCoordinator getLayoutCoordinator() {
        return layoutCoordinator;
    }

    public void setLayoutCoordinator(BubblesLayoutCoordinator layoutCoordinator) {
        this.layoutCoordinator = layoutCoordinator;
    }
}
