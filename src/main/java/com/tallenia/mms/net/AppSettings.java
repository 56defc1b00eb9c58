package com.tallenia.mms.net;

/**
 * Display modes of the car finder's direction overlay.
 */
public final class AppSettings {

    public static final int OVERLAY_HIDDEN_MODE = 1;
    public static final int OVERLAY_DISABLED_MODE = 2;

    /** The overlay mode in use; 0 is the normal mode. */
    public static int spotMode = 0;

    private AppSettings() {
    }
}
