/*
 * Turns the phone's signal reports into a network type and a 0-4 level and writes them into the
 * panic activity's four-slot signalLevels array. Each callback overwrites all four slots. GSM is
 * tested first, then EVDO, then CDMA, and the first network that passes its test supplies every
 * value.
 */
package com.tallenia.mms.activity;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class PanicSignalStrengthListener extends PhoneStateListener
{

    PanicSignalStrengthListener(TabPanicActivity tabPanicActivity)
    {
        activity = tabPanicActivity;
    }

    // Stores the raw value, the network type (0 GSM, 1 CDMA, 2 EVDO, -1 none),
    // the level (0-4, -1 unknown) and the quality value.
    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
        if (signalStrength.isGsm())
        {
            int gsmStrength = signalStrength.getGsmSignalStrength();
            int level;
            // GSM strength is in the 0-31 range with 99 for unknown; for example 10 fails 12 but
            // passes 8, giving level 3.
            int gsmLevel = gsmStrength >= 12 ? 4 : gsmStrength >= 8 ? 3 : gsmStrength >= 5 ? 2 : gsmStrength >= 3 ? 1 : 0;
            // The ternary above gives 4 for 99, so unknown has to be overridden to -1 here.
            if (gsmStrength == 99)
                level = -1;
            else
                level = gsmLevel;
            activity.signalLevels[0] = gsmStrength;
            activity.signalLevels[1] = gsmStrength == 99 ? -1 : 0;
            activity.signalLevels[2] = level;
            // GSM gives no quality figure, so the fourth slot is filled with 99.
            activity.signalLevels[3] = 99;
            return;
        }
        int cdmaDbm = signalStrength.getCdmaDbm();
        int cdmaEcio = signalStrength.getCdmaEcio();
        int evdoDbm = signalStrength.getEvdoDbm();
        int evdoSnr = signalStrength.getEvdoSnr();
        // EVDO takes priority over CDMA when both qualify, because its test comes first and
        // returns.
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
            // The signal-to-noise figure is graded separately from the power in dBm.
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
            // The lower of the two grades is kept; for example -80 dBm grades 2 and an SNR of 6
            // grades 3, so the level is 2.
            if (dbmLevel < snrLevel)
                snrLevel = dbmLevel;
            activity.signalLevels[0] = evdoDbm;
            activity.signalLevels[1] = 2;
            activity.signalLevels[2] = snrLevel;
            activity.signalLevels[3] = evdoSnr;
            return;
        }
        // CDMA is used only if its power is at least -100 dBm and its Ec/Io at least -150, which
        // the Android API reports in tenths of a dB.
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
            // The weaker grade wins: -90 dBm grades 2 and an Ec/Io of -100 grades 3, giving level
            // 2.
            if (dbmLevel < ecioLevel)
                ecioLevel = dbmLevel;
            activity.signalLevels[0] = cdmaDbm;
            activity.signalLevels[1] = 1;
            activity.signalLevels[2] = ecioLevel;
            activity.signalLevels[3] = cdmaEcio;
            return;
        } else
        {
            // With no usable network, the raw and quality slots get 99 and the type and level get
            // -1.
            activity.signalLevels[0] = 99;
            activity.signalLevels[1] = -1;
            activity.signalLevels[2] = -1;
            activity.signalLevels[3] = 99;
            return;
        }
    }

    final TabPanicActivity activity;
}
