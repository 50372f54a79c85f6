package com.bridalia.crosshairfree.library;

/**
 * Settings of the frame rate meter. MyBubblesService sets the display's figures.
 */
public class FPSConfig {
    /** Frame period of the display, for example 1000 / 60 Hz = 16.67 ms. */
    public float deviceRefreshRateInMs = 1000f / 60;
    /** Frames a second of the display. */
    public float refreshRate = 60;
    /** How long frames are collected before one rate is computed. */
    public long sampleTimeInMs = 736;
    /** Share of dropped frames above which the rate is MEDIUM, then BAD. */
    public float yellowFlagPercentage = 0.05f;
    public float redFlagPercentage = 0.2f;
}
