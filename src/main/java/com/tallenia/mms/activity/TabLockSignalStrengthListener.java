/*
 * Turns each signal strength update into four numbers in the activity's signalLevels array. GSM
 * readings are bucketed by their raw value alone. Otherwise EVDO is tried first, then CDMA, each
 * scoring a level from its dBm reading and one from its quality reading and keeping the lower.
 * When neither is in range, the slots get fixed unknown values.
 */
package com.tallenia.mms.activity;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

// record the signal strength readings when they change
final class TabLockSignalStrengthListener extends PhoneStateListener {

    final TabLockActivity activity;

    TabLockSignalStrengthListener(TabLockActivity activity) {
        this.activity = activity;
    }

    /**
     * Fills signalLevels[0..3] with the raw reading, a network marker, a bar count (0-4, or -1
     * if unknown) and a quality value.
     */
    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        if (signalStrength.isGsm()) {
            int gsmSignalStrength = signalStrength.getGsmSignalStrength();
            int signalDbm = -1;
            int signalBars = -1;

            // 99 is the GSM not-known value, so the marker becomes -1 and the bars stay at -1.
            if (gsmSignalStrength == 99) {
                signalDbm = -1;
            } else if (gsmSignalStrength < 12) {
                signalDbm = 0;
                if (gsmSignalStrength >= 8) {
                    signalBars = 3;
                } else if (gsmSignalStrength >= 5) {
                    signalBars = 2;
                } else if (gsmSignalStrength >= 3) {
                    signalBars = 1;
                } else {
                    signalBars = 0;
                }
            } else {
                // Any reading of 12 or more other than 99, such as 20, gives the full 4 bars.
                signalDbm = 0;
                signalBars = 4;
            }

            // Slot 0 keeps the raw value, and slot 1 is 0 for any known GSM reading.
            activity.signalLevels[0] = gsmSignalStrength;
            activity.signalLevels[1] = signalDbm;
            activity.signalLevels[2] = signalBars;
            // This path has no separate GSM quality value, so slot 3 is fixed at 99.
            activity.signalLevels[3] = 99;

        } else {

            int evdoDbm = signalStrength.getEvdoDbm();
            int evdoEcio = signalStrength.getEvdoSnr();
            int sigLevelEvdo;
            int signalBarsEvdo;

            int cdmaDbm = signalStrength.getCdmaDbm();
            int cdmaEcio = signalStrength.getCdmaEcio();
            int sigLevelDbm;
            int signalBarsDbm;

            // EVDO is used only when its dBm is at least -105 and its SNR is positive. Otherwise
            // the CDMA readings are tried.
            if (evdoDbm >= -105 && evdoEcio > 0) {
                if (evdoDbm >= -65) {
                    sigLevelEvdo = 4;
                } else if (evdoDbm >= -75) {
                    sigLevelEvdo = 3;
                } else if (evdoDbm >= -90) {
                    sigLevelEvdo = 2;
                } else if (evdoDbm >= -105) {
                    sigLevelEvdo = 1;
                } else {
                    sigLevelEvdo = 0;
                }

                // An SNR of 7 or more scores 4, 5 to 6 scores 3, 3 to 4 scores 2 and 1 to 2 scores
                // 1.
                if (evdoEcio >= 7) {
                    signalBarsEvdo = 4;
                } else if (evdoEcio >= 5) {
                    signalBarsEvdo = 3;
                } else if (evdoEcio >= 3) {
                    signalBarsEvdo = 2;
                } else if (evdoEcio > 0) {
                    signalBarsEvdo = 1;
                } else {
                    signalBarsEvdo = 0;
                }

                // The lower score wins: for example, dBm -80 (level 2) with SNR 6 (3) gives 2
                // bars.
                if (sigLevelEvdo < signalBarsEvdo) {
                    signalBarsEvdo = sigLevelEvdo;
                }

                activity.signalLevels[0] = evdoDbm;
                // Marker 2 identifies a reading taken from EVDO.
                activity.signalLevels[1] = 2;
                activity.signalLevels[2] = signalBarsEvdo;
                activity.signalLevels[3] = evdoEcio;

            } else if (cdmaDbm >= -100 && cdmaEcio >= -150) {
                // A CDMA dBm of -75 or more scores 4, down to -85 scores 3, down to -95 scores 2
                // and down to -100 scores 1.
                if (cdmaDbm >= -75) {
                    sigLevelDbm = 4;
                } else if (cdmaDbm >= -85) {
                    sigLevelDbm = 3;
                } else if (cdmaDbm >= -95) {
                    sigLevelDbm = 2;
                } else if (cdmaDbm >= -100) {
                    sigLevelDbm = 1;
                } else {
                    sigLevelDbm = 0;
                }

                // getCdmaEcio reports tenths of a dB, so -90 means -9.0 dB. The cut-offs -90,
                // -110, -130 and -150 give 4 down to 1.
                if (cdmaEcio >= -90) {
                    signalBarsDbm = 4;
                } else if (cdmaEcio >= -110) {
                    signalBarsDbm = 3;
                } else if (cdmaEcio >= -130) {
                    signalBarsDbm = 2;
                } else if (cdmaEcio >= -150) {
                    signalBarsDbm = 1;
                } else {
                    signalBarsDbm = 0;
                }

                // The lower score wins again: for example, dBm -90 (2) with Ec/Io -100 (3) gives 2
                // bars.
                if (sigLevelDbm < signalBarsDbm) {
                    signalBarsDbm = sigLevelDbm;
                }

                activity.signalLevels[0] = cdmaDbm;
                activity.signalLevels[1] = 1;
                activity.signalLevels[2] = signalBarsDbm;
                activity.signalLevels[3] = cdmaEcio;

            } else {
                // Neither CDMA-family reading is usable, so the slots get exactly the values a GSM
                // reading of 99 produces.
                activity.signalLevels[0] = 99;
                activity.signalLevels[1] = -1;
                activity.signalLevels[2] = -1;
                activity.signalLevels[3] = 99;
            }
        }
    }
}
