package com.bridalia.crosshairfree.library;

import android.view.Choreographer;

import com.bridalia.crosshairfree.bubbles.MyBubblesService;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the times of the frames that Choreographer draws and, after each sample time, hands
 * them to the service. It posts itself again for the next frame while enabled.
 */
public class FPSFrameCallback implements Choreographer.FrameCallback {
    private final FPSConfig config;
    private final MyBubblesService service;
    private final List<Long> frames = new ArrayList<>();
    private boolean enabled = true;
    private long startSampleTimeInNs;

    public FPSFrameCallback(FPSConfig config, MyBubblesService service) {
        this.config = config;
        this.service = service;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!enabled) {
            frames.clear();
            startSampleTimeInNs = 0;
            return;
        }
        if (startSampleTimeInNs == 0) {
            startSampleTimeInNs = frameTimeNanos;
        } else if (frameTimeNanos - startSampleTimeInNs > config.sampleTimeInMs * 1_000_000L) {
            frames.add(frameTimeNanos);
            service.showData(config, new ArrayList<>(frames));
            frames.clear();
            startSampleTimeInNs = frameTimeNanos;
        }
        frames.add(frameTimeNanos);
        Choreographer.getInstance().postFrameCallback(this);
    }
}
