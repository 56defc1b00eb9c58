/*
 * Turns telephony signal-strength callbacks into four integers written into the owning
 * CarFinderCameraActivity's signalLevels array, which StartTaskClickListener passes on to
 * background tasks. GSM readings use the strength scale with 99 as unknown. Non-GSM readings
 * prefer EV-DO when its dBm and SNR are usable, then fall back to CDMA dBm and Ec/Io, and
 * otherwise record unknown markers. Each callback overwrites the previous values in place.
 */
package com.tallenia.mms.activity;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Signal Strength Listener.
 **/
final class CarFinderSignalStrengthListener
	extends PhoneStateListener {
	final CarFinderCameraActivity activity;
	CarFinderSignalStrengthListener(CarFinderCameraActivity activity) {
		this.activity = activity;
	}

	/**
	 * Fills activity.signalLevels as four slots: raw reading, level, secondary level and an extra
	 * raw value. Every branch writes all four slots.
	 */
	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		int sigLevel = -1;
		int ecioLevel = -1;
		int snrLevel = -1;
		if(signalStrength.isGsm()) {
			final int gsmStrength = signalStrength.getGsmSignalStrength();
			// 99 is the platform's unknown value, so both levels become -1 while slot 0 still
			// records the raw 99.
			if(gsmStrength == 99) {
				sigLevel = -1;
				ecioLevel = -1;
			} else {
				// Strengths of 12 and above get level 4; below that, thresholds 8, 5 and 3 give 3,
				// 2 and 1, so a reading of 6 yields 2. sigLevel is 0 for every known reading.
				if(gsmStrength < 12) {
					if(gsmStrength >= 8) {
						ecioLevel = 3;
						sigLevel = 0;
					} else if(gsmStrength >= 5) {
						ecioLevel = 2;
						sigLevel = 0;
					} else if(gsmStrength >= 3) {
						ecioLevel = 1;
						sigLevel = 0;
					} else {
						ecioLevel = 0;
						sigLevel = 0;
					}
				} else {
					ecioLevel = 4;
					sigLevel = 0;
				}
			}

			// The array must hold at least four elements.
			activity.signalLevels[0] = gsmStrength;
			activity.signalLevels[1] = sigLevel;
			activity.signalLevels[2] = ecioLevel;
			activity.signalLevels[3] = 99;
		} else {
			int lvlCdma = 0;
			int lvlEvdo = 0;
			final int cdmaDbm = signalStrength.getCdmaDbm();
			final int cdmaEcio = signalStrength.getCdmaEcio();
			final int evdoDbm = signalStrength.getEvdoDbm();
			final int evdoSnr = signalStrength.getEvdoSnr();

			// EV-DO is used only when its dBm is at least -105 and its SNR is positive; otherwise
			// the CDMA readings are tried.
			if(evdoDbm >= -105 && evdoSnr > 0) {
				if(evdoDbm >= -65) {
					lvlEvdo = 4;
				} else if(evdoDbm >= -75) {
					lvlEvdo = 3;
				} else if(evdoDbm >= -90) {
					lvlEvdo = 2;
				} else if(evdoDbm >= -105) {
					lvlEvdo = 1;
				} else {
					lvlEvdo = 0;
				}
				if(evdoSnr >= 7) {
					lvlCdma = 4;
				} else if(evdoSnr >= 5) {
					lvlCdma = 3;
				} else if(evdoSnr >= 3) {
					lvlCdma = 2;
				} else if(evdoSnr > 0) {
					lvlCdma = 1;
				} else {
					lvlCdma = 0;
				}
				// The stored level is the weaker of the two: dBm -80 gives 2 and SNR 6 gives 3, so
				// snrLevel is 2.
				snrLevel = lvlEvdo;
				if(snrLevel >= lvlCdma) {
					snrLevel = lvlCdma;
				}
				lvlEvdo = 2;

				activity.signalLevels[0] = evdoDbm;
				activity.signalLevels[1] = lvlEvdo;
				activity.signalLevels[2] = snrLevel;
				activity.signalLevels[3] = evdoSnr;
			} else if(cdmaDbm >= -100 && cdmaEcio >= -150) {
				if(cdmaDbm >= -75) {
					lvlCdma = 4;
				} else if(cdmaDbm >= -85) {
					lvlCdma = 3;
				} else if(cdmaDbm >= -95) {
					lvlCdma = 2;
				} else if(cdmaDbm >= -100) {
					lvlCdma = 1;
				} else {
					lvlCdma = 0;
				}
				if(cdmaEcio >= -90) {
					lvlEvdo = 4;
				} else if(cdmaEcio >= -110) {
					lvlEvdo = 3;
				} else if(cdmaEcio >= -130) {
					lvlEvdo = 2;
				} else if(cdmaEcio >= -150) {
					lvlEvdo = 1;
				} else {
					lvlEvdo = 0;
				}
				// Again the minimum: dBm -90 gives 2 and Ec/Io -100 gives 3, so snrLevel is 2.
				snrLevel = lvlCdma;
				if(snrLevel >= lvlEvdo) {
					snrLevel = lvlEvdo;
				}

				activity.signalLevels[0] = cdmaDbm;
				activity.signalLevels[1] = 1;
				activity.signalLevels[2] = snrLevel;
				activity.signalLevels[3] = cdmaEcio;
			} else {
				// With no usable reading, the slots take the same markers as a GSM reading of 99.
				activity.signalLevels[0] = 99;
				activity.signalLevels[1] = -1;
				activity.signalLevels[2] = -1;
				activity.signalLevels[3] = 99;
			}
		}
	}
}
