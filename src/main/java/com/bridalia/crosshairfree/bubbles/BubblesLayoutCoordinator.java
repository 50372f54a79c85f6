package com.bridalia.crosshairfree.bubbles;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows the trash while a bubble is dragged and, when the bubble is let go over the trash,
 * has the service remove it.
 */
public class BubblesLayoutCoordinator {
    private final MyBubblesService bubblesService;
    private WindowManager windowManager;
    private BubbleTrashLayout trashView;

    private BubblesLayoutCoordinator(MyBubblesService bubblesService) {
        this.bubblesService = bubblesService;
    }

    public void notifyBubblePositionChanged(BubbleLayout bubble, int x, int y) {
        if (trashView != null) {
            trashView.setVisibility(View.VISIBLE);
        }
    }

    public void notifyBubbleRelease(BubbleLayout bubble) {
        if (trashView != null) {
            trashView.setVisibility(View.INVISIBLE);
            if (checkIfBubbleIsOverTrash(bubble)) {
                bubblesService.removeBubble(bubble);
            }
        }
    }

    /**
     * The trash window fills the screen, so its content's bounds are screen coordinates. The
     * bubble's window is placed the way the window manager places it: by gravity, x and y.
     */
    private boolean checkIfBubbleIsOverTrash(BubbleLayout bubble) {
        View trashContent = trashView.getChildAt(0);
        if (trashContent == null) return false;
        WindowManager.LayoutParams params = bubble.getViewParams();
        Rect screen = new Rect(0, 0, trashView.getWidth(), trashView.getHeight());
        Rect bubbleRect = new Rect();
        Gravity.apply(params.gravity, bubble.getWidth(), bubble.getHeight(), screen, params.x, params.y, bubbleRect);
        Rect trashRect = new Rect(trashContent.getLeft(), trashContent.getTop(), trashContent.getRight(), trashContent.getBottom());
        return trashRect.contains(bubbleRect.centerX(), bubbleRect.centerY());
    }

    public static class Builder {
        private final BubblesLayoutCoordinator layoutCoordinator;

        public Builder(MyBubblesService service) {
            layoutCoordinator = new BubblesLayoutCoordinator(service);
        }

        public Builder setWindowManager(WindowManager windowManager) {
            layoutCoordinator.windowManager = windowManager;
            return this;
        }

        public Builder setTrashView(BubbleTrashLayout trashView) {
            layoutCoordinator.trashView = trashView;
            return this;
        }

        public BubblesLayoutCoordinator build() {
            return layoutCoordinator;
        }
    }
}
