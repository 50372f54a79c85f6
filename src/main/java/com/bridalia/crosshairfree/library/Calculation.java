package com.bridalia.crosshairfree.library;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a sample of frame times (nanoseconds) into a frame rate and a verdict on it.
 */
public class Calculation {

    public enum Metric {GOOD, MEDIUM, BAD}

    /**
     * For each interval between two collected frames, the frames the display had time for but
     * that were not drawn: an interval of three periods holds two dropped frames.
     */
    public static List<Integer> getDroppedSet(FPSConfig config, List<Long> frames) {
        List<Integer> dropped = new ArrayList<>();
        for (int i = 1; i < frames.size(); i++) {
            float intervalMs = (frames.get(i) - frames.get(i - 1)) / 1_000_000f;
            dropped.add(Math.max(0, Math.round(intervalMs / config.deviceRefreshRateInMs) - 1));
        }
        return dropped;
    }

    /**
     * The rate is the display's refresh rate times the share of frames that were drawn. More
     * dropped frames than the yellow share make it MEDIUM, more than the red share BAD.
     */
    public static AbstractMap.SimpleEntry<Metric, Long> calculateMetric(FPSConfig config, List<Long> frames, List<Integer> dropped) {
        int drawn = dropped.size();
        int droppedCount = 0;
        for (int d : dropped) droppedCount += d;
        int expected = Math.max(1, drawn + droppedCount);
        long fps = Math.round(config.refreshRate * drawn / expected);
        float droppedShare = (float) droppedCount / expected;
        Metric metric = Metric.GOOD;
        if (droppedShare > config.redFlagPercentage) metric = Metric.BAD;
        else if (droppedShare > config.yellowFlagPercentage) metric = Metric.MEDIUM;
        return new AbstractMap.SimpleEntry<>(metric, fps);
    }
}
