/*
 * Gives the settings activity the same signal reading the panic tab gets. The phone's GSM, EVDO or
 * CDMA report becomes a network type and a 0-4 level in a four-slot signalLevels array. GSM is
 * checked first, then EVDO, then CDMA, and the first network to qualify fills all four slots.
 */
package com.tallenia.mms.activity;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SettingSignalStrengthListener extends PhoneStateListener
{

    // Stores the raw value, the network type (0 GSM, 1 CDMA, 2 EVDO, -1 none),
    // the level (0-4, -1 unknown) and the quality value.
    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        if (signalStrength.isGsm())
        {
            int gsmStrength = signalStrength.getGsmSignalStrength();
            int level;
            // GSM strength runs 0-31, with 99 for unknown; for example 6 fails 12 and 8 but passes
            // 5, giving level 2.
            int gsmLevel = gsmStrength >= 12 ? 4 : gsmStrength >= 8 ? 3 : gsmStrength >= 5 ? 2 : gsmStrength >= 3 ? 1 : 0;
            // The chained ternary grades 99 as 4, so this test replaces it with -1.
            if (gsmStrength == 99)
                level = -1;
            else
                level = gsmLevel;
            preference.signalLevels[0] = gsmStrength;
            // A type of -1 marks an unknown GSM reading; any known reading is type 0.
            preference.signalLevels[1] = gsmStrength == 99 ? -1 : 0;
            preference.signalLevels[2] = level;
            preference.signalLevels[3] = 99;
            return;
        }
        int cdmaDbm = signalStrength.getCdmaDbm();
        int cdmaEcio = signalStrength.getCdmaEcio();
        int evdoDbm = signalStrength.getEvdoDbm();
        int evdoSnr = signalStrength.getEvdoSnr();
        // Because this test returns first, EVDO wins over CDMA when both are valid.
        if (evdoDbm >= -105 && evdoSnr > 0)
        {
            int snrLevel;
            int dbmLevel;
            if (evdoDbm >= -65)
                dbmLevel = 4;
            else
            if (evdoDbm >= -75)
                dbmLevel = 3;
            else
            if (evdoDbm >= -90)
                dbmLevel = 2;
            else
            if (evdoDbm >= -105)
                dbmLevel = 1;
            else
                dbmLevel = 0;
            // SNR is graded on its own scale, separately from power.
            if (evdoSnr >= 7)
                snrLevel = 4;
            else
            if (evdoSnr >= 5)
                snrLevel = 3;
            else
            if (evdoSnr >= 3)
                snrLevel = 2;
            else
            if (evdoSnr > 0)
                snrLevel = 1;
            else
                snrLevel = 0;
            // Keeps the weaker grade: for example -70 dBm grades 3 and an SNR of 7 grades 4, so
            // the level is 3.
            if (dbmLevel < snrLevel)
                snrLevel = dbmLevel;
            preference.signalLevels[0] = evdoDbm;
            preference.signalLevels[1] = 2;
            preference.signalLevels[2] = snrLevel;
            preference.signalLevels[3] = evdoSnr;
            return;
        }
        // Ec/Io is in tenths of a dB, so -150 is -15 dB; both limits must hold.
        if (cdmaDbm >= -100 && cdmaEcio >= -150)
        {
            int ecioLevel;
            int dbmLevel;
            if (cdmaDbm >= -75)
                dbmLevel = 4;
            else
            if (cdmaDbm >= -85)
                dbmLevel = 3;
            else
            if (cdmaDbm >= -95)
                dbmLevel = 2;
            else
            if (cdmaDbm >= -100)
                dbmLevel = 1;
            else
                dbmLevel = 0;
            if (cdmaEcio >= -90)
                ecioLevel = 4;
            else
            if (cdmaEcio >= -110)
                ecioLevel = 3;
            else
            if (cdmaEcio >= -130)
                ecioLevel = 2;
            else
            if (cdmaEcio >= -150)
                ecioLevel = 1;
            else
                ecioLevel = 0;
            // The minimum of the two grades is kept; for example -98 dBm grades 1 and an Ec/Io of
            // -80 grades 4, so the level is 1.
            if (dbmLevel < ecioLevel)
                ecioLevel = dbmLevel;
            preference.signalLevels[0] = cdmaDbm;
            preference.signalLevels[1] = 1;
            preference.signalLevels[2] = ecioLevel;
            preference.signalLevels[3] = cdmaEcio;
            return;
        } else
        {
            // With no network qualifying, all four slots are set to unknown markers.
            preference.signalLevels[0] = 99;
            preference.signalLevels[1] = -1;
            preference.signalLevels[2] = -1;
            preference.signalLevels[3] = 99;
            return;
        }
    }

    /**
     * The activity reference gives the listener the array it writes into.
     */
    SettingSignalStrengthListener(TabSettingPreference activity)
    {
        preference = activity;
    }

    final TabSettingPreference preference;
}
