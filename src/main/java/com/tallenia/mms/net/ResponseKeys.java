package com.tallenia.mms.net;

/**
 * A static class that defines common tags and keys that are used in communications BETWEEN THE MMS SERVER.
 * <p>
 * xmlレスポンス()内に含まれ得るタグ名を指定しておく
 * </p>
 */
public final class ResponseKeys {

	/** Tag names in the xml response. */
	public final static String[] tags = {
		"tag1", "tag2", "tag3", "tag4", "tag5"
	};

	/**
	 * Store key names indicating vehicle status, etc.
	 */
	public final static String[] statusKeys = {
		"authResult",
		"authInfo",
		"authEngineStart",
		"authDoorLock",
		"authDoorUnlock",
		"authCarLocation",
		"authPanicAlarm",
		"country",
		"conModuleId",
		"ssu",
		"resEcuName",
		"resEcuMakerName",
		"resEcuNickName",
		"images",
		"engineStart",
		"engineStop",
		"doorLock",
		"doorUnlock",
		"carLocation",
		"panicAlarm",
		"expirationDate",
		"updateTime",
		"remainderTime",
		"totalRemainderTime",
		"engineState",
		"canStopEngine",
		"acMode",
		"defoggerState",
		"ignState",
		"fuelAlert",
		"speedState",
		"alermState",
		"doorState",
		"driverDoorState",
		"doorOpclState",
		"hoodState",
		"panicAlarmState",
		"hazardHornState",
		"exteriorTemp",
		"interiorTemp",
		"geofencing",
		"speedAlert",
		"maxSpeed",
		"errorCode",
		"latitude",
		"longitude",
		"altitude",
		"accuracy",
		"satNum",
		"year",
		"month",
		"day",
		"hour",
		"min",
		"sec",
		"gpsStatus",
		"gmsStatus",
		"signalLevel",
		"engineStartType",
	};
}
