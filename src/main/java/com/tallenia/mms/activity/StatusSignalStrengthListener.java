/*
 * Phone-state listener for the status tab. It condenses each signal update into the activity's
 * signalLevels array, which the refresh button passes to every new RemoteStatusTask. Checks run
 * GSM first, then EVDO, then CDMA, and each branch returns after writing all four slots, so a
 * later branch never overwrites an earlier one. For EVDO and CDMA, the strength and quality levels
 * are worked out separately and the weaker one is stored.
 */
package com.tallenia.mms.activity;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class StatusSignalStrengthListener extends PhoneStateListener
  {
    final TabStatusActivity activity;

    StatusSignalStrengthListener(TabStatusActivity status)
    {
      this.activity = status;
    }

    // Stores raw value, network type (0 GSM, 1 CDMA, 2 EVDO, -1 none), level 0-4 and quality value
    @Override
    public final void onSignalStrengthsChanged(SignalStrength signal)
    {
      // Same mapping as the start tab's listener, but the four values go into signalLevels.
      if (signal.isGsm())
      {
        int asu = signal.getGsmSignalStrength();
        int networkType;
        int level;
        // The value 99 from the GSM getter means unknown strength, so that value is stored with
        // type and level -1.
        if (asu != 99)
        {
          networkType = 0;
          // For example, asu 4 passes only the ">= 3" test, giving level 1; asu 2 falls through to
          // level 0.
          if (asu >= 12)
            level = 4;
          else if (asu >= 8)
            level = 3;
          else if (asu >= 5)
            level = 2;
          else if (asu >= 3)
            level = 1;
          else
            level = 0;
        }
        else
        {
          networkType = -1;
          level = -1;
        }
        this.activity.signalLevels[0] = asu;
        this.activity.signalLevels[1] = networkType;
        this.activity.signalLevels[2] = level;
        // No quality value exists for GSM, so slot 3 is filled with 99.
        this.activity.signalLevels[3] = 99;
        return;
      }
      int cdmaDbm = signal.getCdmaDbm();
      int cdmaEcio = signal.getCdmaEcio();
      int evdoDbm = signal.getEvdoDbm();
      int evdoSnr = signal.getEvdoSnr();
      // EVDO takes priority only when both its dBm is at least -105 and its SNR is above zero.
      if ((evdoDbm >= -105) && (evdoSnr > 0))
      {
        int dbmLevel;
        int snrLevel;
        if (evdoDbm >= -65)
          dbmLevel = 4;
        else if (evdoDbm >= -75)
          dbmLevel = 3;
        else if (evdoDbm >= -90)
          dbmLevel = 2;
        else if (evdoDbm >= -105)
          dbmLevel = 1;
        else
          dbmLevel = 0;
        if (evdoSnr >= 7)
          snrLevel = 4;
        else if (evdoSnr >= 5)
          snrLevel = 3;
        else if (evdoSnr >= 3)
          snrLevel = 2;
        else if (evdoSnr > 0)
          snrLevel = 1;
        else
          snrLevel = 0;
        // For example, evdoDbm -95 gives 1 and SNR 6 gives 3, so the stored level is 1.
        if (dbmLevel < snrLevel)
          snrLevel = dbmLevel;
        this.activity.signalLevels[0] = evdoDbm;
        this.activity.signalLevels[1] = 2;
        this.activity.signalLevels[2] = snrLevel;
        this.activity.signalLevels[3] = evdoSnr;
        return;
      }
      // This branch is reached only when EVDO failed its test.
      if ((cdmaDbm >= -100) && (cdmaEcio >= -150))
      {
        int dbmLevel;
        int ecioLevel;
        if (cdmaDbm >= -75)
          dbmLevel = 4;
        else if (cdmaDbm >= -85)
          dbmLevel = 3;
        else if (cdmaDbm >= -95)
          dbmLevel = 2;
        else if (cdmaDbm >= -100)
          dbmLevel = 1;
        else
          dbmLevel = 0;
        if (cdmaEcio >= -90)
          ecioLevel = 4;
        else if (cdmaEcio >= -110)
          ecioLevel = 3;
        else if (cdmaEcio >= -130)
          ecioLevel = 2;
        else if (cdmaEcio >= -150)
          ecioLevel = 1;
        else
          ecioLevel = 0;
        // For example, cdmaDbm -80 gives 3 and Ec/Io -140 gives 1, so the stored level is 1.
        if (dbmLevel < ecioLevel)
          ecioLevel = dbmLevel;
        this.activity.signalLevels[0] = cdmaDbm;
        this.activity.signalLevels[1] = 1;
        this.activity.signalLevels[2] = ecioLevel;
        this.activity.signalLevels[3] = cdmaEcio;
        return;
      }
      // Neither EVDO nor CDMA qualified, so the slots get 99 and -1.
      this.activity.signalLevels[0] = 99;
      this.activity.signalLevels[1] = -1;
      this.activity.signalLevels[2] = -1;
      this.activity.signalLevels[3] = 99;
    }
  }
