/*
 * Holds app-wide state for one process: session, network, ECU, offline and data flags, a result
 * code, a token string and a four-entry signal-level array, each read or written through final
 * accessors. As the Application subclass, it is the single instance that activities reach through
 * getApplication(), so a value set on one screen is seen by the others.
 */
package com.tallenia.mms.activity;

import android.app.Application;

public class AppBean extends Application
{
	private boolean sessionActive;
	private boolean networkReady;
	private boolean updateNeeded;
	private boolean wifiChecked;
	private boolean ecuConnected;
	private boolean offline;
	private boolean dataLoaded;
	private int resultCode;
	private String token;
	private int[] signalLevels;
	private boolean loggedIn;
	private boolean refreshPending;
	private boolean autoLogin;

	/**
	 * dataLoaded, loggedIn, refreshPending and autoLogin are not assigned here, so they start at
	 * Java's default of false.
	 */
	public AppBean() {
		sessionActive = false;
		networkReady = false;
		updateNeeded = false;
		wifiChecked = false;
		resultCode = 0;
		token = "";
		// Always four entries. getSignalLevels returns this same array, so anything a caller writes
		// into it changes the shared state.
		signalLevels = new int[4];
		ecuConnected = false;
		offline = false;
	}

	public final void setResultCode(int proc_result)
	{
		this.resultCode = proc_result;
	}

	public final void setToken(String tok)
	{
		// Stores the given reference with no check. LoginActivity resets it to an empty string in
		// onCreate and stores the entered password here once a login run completes every step.
		this.token = tok;
	}

	public final void setDataLoaded(boolean val)
	{
		dataLoaded = val;
	}

	public final boolean getDataLoaded()
	{
		return dataLoaded;
	}

	public final void setSessionActive(boolean active)
	{
		sessionActive = active;
	}

	public final boolean getSessionActive()
	{
		return sessionActive;
	}

	public final void setNetworkReady(boolean val)
	{
		networkReady = val;
	}

	public final boolean getNetworkReady()
	{
		return networkReady;
	}

	public final void setWifiChecked(boolean val)
	{
		wifiChecked = val;
	}

	public final boolean getWifiChecked()
	{
		return wifiChecked;
	}

	public final void setUpdateNeeded(boolean val)
	{
		updateNeeded = val;
	}

	public final boolean getUpdateNeeded()
	{
		return updateNeeded;
	}

	public final int getResultCode()
	{
		return resultCode;
	}

	public final void setEcuConnected(boolean connected)
	{
		ecuConnected = connected;
	}

	public final String getToken()
	{
		return token;
	}

	public final void setOffline(boolean offline)
	{
		this.offline = offline;
	}

	public final int[] getSignalLevels()
	{
		return signalLevels;
	}

	public final boolean getEcuConnected()
	{
		return ecuConnected;
	}

	public final boolean getOffline()
	{
		return offline;
	}

	public final void setLoggedIn(boolean val)
	{
		loggedIn = val;
	}

	public final void setRefreshPending(boolean val)
	{
		refreshPending = val;
	}

	public final void setAutoLogin(boolean val)
	{
		autoLogin = val;
	}

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
