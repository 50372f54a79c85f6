/*
 * Turns raw touches on an overlay bubble into window moves, clicks and releases. ACTION_DOWN
 * records the window's x and y and the raw touch point. ACTION_MOVE, once past the touch slop,
 * shifts the window by the finger's offset and reports the new place to the coordinator. ACTION_UP
 * either clicks, or snaps the window to a wall and then tells the drag listener and the
 * coordinator. The window manager must be set whenever the params are, because moves call it
 * without a check.
 */
package com.bridalia.crosshairfree.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * An overlay bubble: the root of each bubble layout. A drag moves its window, a touch that does
 * not move is a click, and a release over the trash removes it (see BubblesLayoutCoordinator).
 */
public class BubbleLayout extends BubbleBaseLayout {
    public String bubbleType;
    public float scale_factor;
    private OnBubbleRemoveListener onBubbleRemoveListener;
    private OnBubbleClickListener onBubbleClickListener;
    private OnBubbleDragListener onBubbleDragListener;
    /**
     * Whether a drag's release snaps the window to the left or right edge; a horizontally centred
     * gravity never snaps.
     */
    private boolean shouldStickToWall = true;
    /**
     * How far a finger must move, in pixels from the device's ViewConfiguration, before a touch
     * counts as a drag instead of a click.
     */
    private final int touchSlop;
    /**
     * Window place and raw touch point at ACTION_DOWN; each move is measured from these, not from
     * the move before, so truncation does not add up.
     */
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    /**
     * Stays set until the next ACTION_DOWN, so a finger that comes back to its start still ends as
     * a drag.
     */
    private boolean moved;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnBubbleRemoveListener(OnBubbleRemoveListener listener) {
        onBubbleRemoveListener = listener;
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        onBubbleClickListener = listener;
    }

    public void setOnBubbleDragListener(OnBubbleDragListener listener) {
        onBubbleDragListener = listener;
    }

    public void setShouldStickToWall(boolean shouldStick) {
        shouldStickToWall = shouldStick;
    }

    /**
     * Only tells the listener; it does not take the window off the screen.
     */
    public void notifyBubbleRemoved() {
        if (onBubbleRemoveListener != null) {
            onBubbleRemoveListener.onBubbleRemoved(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WindowManager.LayoutParams params = getViewParams();
        // Before the params are set there is no window to move, so the touch gets plain
        // FrameLayout handling.
        if (params == null) return super.onTouchEvent(event);
        // With an END gravity x counts from the right edge, so a drag to the right lowers it.
        int horizontal = Gravity.getAbsoluteGravity(params.gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int direction = horizontal == Gravity.RIGHT ? -1 : 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = params.x;
                initialY = params.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                moved = false;
                // Returning true claims the gesture, so the MOVE and UP events that follow come to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - initialTouchX;
                float dy = event.getRawY() - initialTouchY;
                // Example: with a slop of 8 px, a move of dx 5, dy 3 leaves the window still; once
                // passed, the check is skipped for the rest of the gesture.
                if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) return true;
                moved = true;
                // Example: initialX 100, dx 40.7 and direction 1 give x = 140; with RIGHT gravity
                // the same drag gives 60.
                params.x = initialX + direction * (int) dx;
                params.y = initialY + (int) dy;
                getWindowManager().updateViewLayout(this, params);
                if (getLayoutCoordinator() != null) {
                    getLayoutCoordinator().notifyBubblePositionChanged(this, params.x, params.y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A touch that never passed the slop is a click: no snap, no drag listener and no
                // coordinator call.
                if (!moved) {
                    if (onBubbleClickListener != null) onBubbleClickListener.onBubbleClick(this);
                    return true;
                }
                if (shouldStickToWall && horizontal != Gravity.CENTER_HORIZONTAL) {
                    // Snaps to the side the bubble was dragged from or to, whichever is nearer.
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Example: screen 1080 px, bubble 100 px: x 400 has its centre at 450, under
                    // 540, so it goes to 0; x 600 goes to 980. With END gravity 0 is the right
                    // edge.
                    params.x = params.x + getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - getWidth();
                    getWindowManager().updateViewLayout(this, params);
                }
                // The drag listener gets the place after any snap; the coordinator runs last
                // because it may remove the bubble.
                if (onBubbleDragListener != null) onBubbleDragListener.onBubbleDrag(this, params.x, params.y);
                if (getLayoutCoordinator() != null) getLayoutCoordinator().notifyBubbleRelease(this);
                return true;
        }
        // Other actions, such as ACTION_CANCEL, leave the window where the last move put it.
        return super.onTouchEvent(event);
    }

    public interface OnBubbleRemoveListener {
        void onBubbleRemoved(BubbleLayout bubble);
    }

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }

    public interface OnBubbleDragListener {
        void onBubbleDrag(BubbleLayout bubble, int x, int y);
    }
}
