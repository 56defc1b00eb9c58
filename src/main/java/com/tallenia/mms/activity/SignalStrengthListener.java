/*
 * Phone state listener that turns each signal strength update into four numbers in the login
 * screen's signalLevels array. GSM readings map the ASU value to 0 to 4 bars. CDMA readings prefer
 * EVDO when its dBm is at least -105 and its SNR is positive, and otherwise use 1X when dBm and
 * Ec/Io are in range. For EVDO and 1X, the bar count is the lower of two scales: one from dBm and
 * one from SNR or Ec/Io. Any other reading is stored as unknown.
 */
package com.tallenia.mms.activity;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**通信レベル取得用リスナ*/
final class SignalStrengthListener extends PhoneStateListener {

    /**Outer Class*/
    final LoginActivity parent;

    /**
     * Constructor
     * @param parent 親
     */
    SignalStrengthListener(LoginActivity parent) {
        this.parent = parent;
    }

    /*
     * (non-Javadoc)
     * @see android.telephony.PhoneStateListener#onSignalStrengthsChanged(android.telephony.SignalStrength)
     */
    @Override
    public final void onSignalStrengthsChanged(
            SignalStrength signalStrength) {

        // Writes four values to parent.signalLevels, which needs length 4 or more: [0] strength, [1] mode
        // (-1 unknown, 0 GSM, 1 CDMA 1X, 2 EVDO), [2] bars 0 to 4 or -1, [3] quality.
        int signalIndicator;
        int mode;
        int strengthValue;
        int qualityValue;
        if (signalStrength.isGsm()) {
            strengthValue = signalStrength.getGsmSignalStrength();
            // The platform reports 99 when GSM strength is unknown. That value maps to mode -1 and
            // bars -1, and 99 is still stored as the strength.
            if (strengthValue == 99) {
                // 不明
                mode = -1;
                signalIndicator = -1;
            } else {
                mode = 0;
                // The ASU thresholds are: 12 or more gives 4 bars, 8 to 11 gives 3, 5 to 7 gives
                // 2, 3 to 4 gives 1, and below 3 gives 0. For example, ASU 9 stores [9, 0, 3, 99].
                if (strengthValue >= 12) {
                    signalIndicator = 4;
                } else if (strengthValue >= 8) {
                    signalIndicator = 3;
                } else if (strengthValue >= 5) {
                    signalIndicator = 2;
                } else if (strengthValue >= 3) {
                    signalIndicator = 1;
                } else {
                    signalIndicator = 0;
                }
            }
            // No quality reading is taken for GSM, so slot 3 is always 99 on this path.
            qualityValue = 99;
            this.parent.signalLevels[0] = strengthValue;
            this.parent.signalLevels[1] = mode;
            this.parent.signalLevels[2] = signalIndicator;
            this.parent.signalLevels[3] = qualityValue;

        } else {
            strengthValue = signalStrength.getCdmaDbm();
            qualityValue = signalStrength.getCdmaEcio();
            int evdoDbm = signalStrength.getEvdoDbm();
            int evdoSnr = signalStrength.getEvdoSnr();

            // This branch needs dBm at least -105 and SNR above 0, so inside it both scales below
            // give at least 1 bar.
            if (evdoDbm >= -105 && evdoSnr > 0) {
                // EVDOの値が有効ならEVDOを優先
                mode = 2;
                // dBmからアンテナマーク数判定
                if (evdoDbm >= -65) {
                    // 強
                    signalIndicator = 4;
                } else if (evdoDbm >= -75) {
                    // 中強
                    signalIndicator = 3;
                } else if (evdoDbm >= -90) {
                    // 中
                    signalIndicator = 2;
                } else if (evdoDbm >= -105) {
                    // 中弱
                    signalIndicator = 1;
                } else {
                    // 弱
                    signalIndicator = 0;
                }
                // ＳＮＲからアンテナマーク数判定（dBmより少ない方を反映）
                int dbmIndicator = signalIndicator;
                // Example: dBm -80 gives 2 bars and SNR 6 gives 3, so the lower value, 2, is kept.
                if (evdoSnr >= 7) {
                    // 強
                    signalIndicator = 4;
                } else if (evdoSnr >= 5) {
                    // 中強
                    signalIndicator = 3;
                } else if (evdoSnr >= 3) {
                    // 中
                    signalIndicator = 2;
                } else if (evdoSnr > 0) {
                    // 中弱
                    signalIndicator = 1;
                } else {
                    signalIndicator = 0;
                }
                // dBmかSNR小さい方の値を反映
                if (dbmIndicator < signalIndicator) {
                    signalIndicator = dbmIndicator;
                }
                // mode=2はEVDO、strengthValueにdBm、qualityValueにＳＮＲ
                strengthValue = evdoDbm;
                // Slots 0 and 3 take the EVDO dBm and SNR, replacing the CDMA dBm and Ec/Io read
                // above.
                qualityValue = evdoSnr;
                this.parent.signalLevels[0] = strengthValue;
                this.parent.signalLevels[1] = mode;
                this.parent.signalLevels[2] = signalIndicator;
                this.parent.signalLevels[3] = qualityValue;

            } else {
                // EVDOが使えない場合は1X
                if (strengthValue >= -100 && qualityValue >= -150) {
                    // 1X is used when CDMA dBm is at least -100 and Ec/Io is at least -150. The
                    // platform gives Ec/Io in tenths of a dB, so -150 means -15 dB.
                    mode = 1;
                    if (strengthValue >= -75) {
                        // 強
                        signalIndicator = 4;
                    } else if (strengthValue >= -85) {
                        // 中強
                        signalIndicator = 3;
                    } else if (strengthValue >= -95) {
                        // 中
                        signalIndicator = 2;
                    } else if (strengthValue >= -100) {
                        // 中弱
                        signalIndicator = 1;
                    } else {
                        // 弱
                        signalIndicator = 0;
                    }
                    // Ecioからアンテナマーク数判定（dBmより少ない方を反映）
                    int dbmIndicator = signalIndicator;
                    // Example: dBm -90 gives 2 bars and Ec/Io -100 gives 3, so [-90, 1, 2, -100]
                    // is stored.
                    if (qualityValue >= -90) {
                        // 強
                        signalIndicator = 4;
                    } else if (qualityValue >= -110) {
                        // 中強
                        signalIndicator = 3;
                    } else if (qualityValue >= -130) {
                        // 中
                        signalIndicator = 2;
                    } else if (qualityValue >= -150) {
                        // 中弱
                        signalIndicator = 1;
                    } else {
                        signalIndicator = 0;
                    }
                    // dBmかEcio小さい方の値を反映
                    if (dbmIndicator < signalIndicator) {
                        signalIndicator = dbmIndicator;
                    }

                    // mode=1はCDMA 1X、strengthValueにdBm、qualityValueにEcio
                    this.parent.signalLevels[0] = strengthValue;
                    this.parent.signalLevels[1] = mode;
                    this.parent.signalLevels[2] = signalIndicator;
                    this.parent.signalLevels[3] = qualityValue;

                } else {
                    // When neither CDMA path applies, the raw readings are replaced by 99 in slots
                    // 0 and 3, the same values the GSM unknown case stores.
                    mode = -1;
                    // それ以外は不明とする
                    signalIndicator = -1;
                    strengthValue = 99;
                    qualityValue = 99;
                    this.parent.signalLevels[0] = strengthValue;
                    this.parent.signalLevels[1] = mode;
                    this.parent.signalLevels[2] = signalIndicator;
                    this.parent.signalLevels[3] = qualityValue;
                }
            }
        }
    }
}
