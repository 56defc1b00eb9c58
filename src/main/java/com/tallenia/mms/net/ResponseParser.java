/*
 * Reads server XML replies with a fresh pull parser for each call, walking the whole string's
 * events in document order. parseResult yields the success flag or the error code. parseEventState
 * and parseFactorialCode each pull one value and stop at the first one that qualifies.
 * parseAndSaveVehicleStatus collects every element whose name is a registered SettingsStore key
 * and writes them all in a single save. XML and parsing errors are rethrown to the caller
 * unchanged.
 */
package com.tallenia.mms.net;

import android.content.Context;
import android.util.Xml;

import com.tallenia.mms.R;
import com.tallenia.mms.util.SettingsStore;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResponseParser {

	/**
	 * parse response
	 * err code : CMI-xxxx
	 */
	protected static String parseResult(final String response) throws Exception {
		// Returns null when a result element's text is exactly success, and returns the text of a
		// code element if that is met first. When neither decides, it returns an empty string. For
		// example, <result>ng</result><code>E1</code> yields E1, and a reply with neither element
		// yields an empty string.
		int eventType;
		String result = "";
		try {
			final XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new StringReader(response));
			} catch (final XmlPullParserException e) {
				throw e;
			}

			try {
				eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						final String currentTag = parser.getName();
						if (currentTag.equals("result")) {
							// Advancing here consumes the text event, so the next() at the bottom
							// of the loop skips the event after it, usually the closing tag.
							eventType = parser.next();
							if ((eventType == XmlPullParser.TEXT) && 
									parser.getText().equals("success")) {
								return null;
							}
							break;
						}
						else if (currentTag.equals("code")) {
							eventType = parser.next();
							if (eventType == XmlPullParser.TEXT) {
								result = parser.getText();
								return result;
							}
							break;
						}
						break;

					case XmlPullParser.END_TAG:
						break;

					case XmlPullParser.TEXT:
						break;

					case XmlPullParser.END_DOCUMENT:
						break;
					}

					eventType = parser.next();
				}
			}
			catch (final Exception e) {
				throw e;
			}
		}
		catch (final Throwable e){
			throw e;

		}
		return result;
	}

	/**
	 * レスポンスを解析し、登録済みキーの値をSettingsStoreに保存する
	 */
    protected static boolean parseAndSaveVehicleStatus(final Context context, final String response) throws Exception {
        int eventType;
        String tag;

        try {
	        final XmlPullParser parser = Xml.newPullParser();
	        try {
	        		parser.setInput(new StringReader(response));
	        }
	        catch (final XmlPullParserException e){
	        		throw e;
	        }

	        //レスポンスを解析し、必要な部分をSettingsStoreに格納
	        try {
				final SettingsStore store = SettingsStore.getInstance();
				store.init(context);

				// Values are gathered here and written in one save after the loop, so an exception
				// thrown midway stores nothing from this response.
				final HashMap<String, String> items = new HashMap<String, String>();
				// updateTime に値があったかどうか
				boolean uidvalidFlag = false;

				eventType = parser.getEventType();

				final ArrayList<String> DebugLogT = store.getKeys();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;

						case XmlPullParser.START_TAG:
							tag = parser.getName();

							//タグが関心事として登録されていたら次の要素を取得
							if (DebugLogT.indexOf(tag) >= 0) {
								eventType = parser.next();
							}
							else {
								break;
							}

							//---- この下は要素が取得できたときの処理を記述する ------

							if (eventType == XmlPullParser.TEXT) {
								// A repeated tag overwrites the earlier entry. For
								// <latitude>1</latitude><latitude>2</latitude> the map ends with
								// latitude=2.
								final String saveText = parser.getText();
								items.put(tag, saveText);
								if (tag.equals(context.getString(R.string.key_updateTime))
										&& (saveText.length() != 0)) {
									uidvalidFlag = true;
								}
								break;
							}
							// 値の無い緯度・経度は空文字で保存する
							if ((uidvalidFlag == true) && (eventType == XmlPullParser.END_TAG)) {
								// An element with no text reaches here as END_TAG. It is saved as
								// an empty string only for latitude and longitude, and only if a
								// non-empty updateTime appeared earlier in the document. Any other
								// empty registered element is left out of the map.
								if ((tag.equals(context.getString(R.string.key_latitude)))
										|| (tag.equals(context.getString(R.string.key_longitude))) ) {
									items.put(tag, "");
									break;
								}
							}
							break;

						case XmlPullParser.TEXT:
							break;

						case XmlPullParser.END_TAG:
							break;

						case XmlPullParser.END_DOCUMENT:
							break;

						default:
							break;

					}
					eventType = parser.next();
				}
				store.save(items);
			}
			catch (final Exception e) {
				throw e;
			}
		}
		catch (final Throwable e) {
			throw e;
		}
        // Returns true whenever it returns normally; every failure surfaces as an exception
        // instead.
        return true;
    }

	/**
	 * eventState または eventErrorCode を取得する
	 */
	protected static String parseEventState(final String response) throws Exception {
		// Returns the eventState text when it parses to 0, 1 or 9999, or otherwise the text of the
		// first eventErrorCode. Any other eventState value is skipped and scanning continues, and
		// null comes back when nothing qualifies.
		int eventType;
		String tag;
		String result = null;
		try {
			final XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new StringReader(response));
			}
			catch (final XmlPullParserException e){
				throw e;
			}

			try {
				eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						if (tag.equals("eventState")) {
							eventType = parser.next();
							if (eventType == XmlPullParser.TEXT) {
								result = parser.getText();
								// Non-numeric eventState text makes parseInt throw
								// NumberFormatException, which the handlers below pass on to the
								// caller.
								final int errorCode = Integer.parseInt(result);
								if (errorCode == 0 || errorCode == 1) {
									return result;
								}
								else if (errorCode == 9999) {
									return result;
								}
							}
							break;
						}
						else if (tag.equals("eventErrorCode")) {
							eventType = parser.next();
							if (eventType == XmlPullParser.TEXT) {
								result = parser.getText();
								return result;
							}
							break;
						}
						break;

					case XmlPullParser.END_TAG:
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.END_DOCUMENT:
					default:
						break;
					}

					eventType = parser.next();
				}
			}
			catch (final Exception e) {
				throw e;
			}
		}
		catch (final Throwable e){
			throw e;
		}
		return null;
	}

	/**
	 * factorialCode を取得する（タグはあるが値が無い場合は空文字）
	 */
	protected static String parseFactorialCode(final String response) throws Exception {
		// Returns the text of the first factorialCode that has text. An empty factorialCode sets
		// the result to an empty string while scanning continues, and null is returned only when
		// the tag never appears.
		int eventType;
		String tag;
		String result = null;
		try {
			final XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new StringReader(response));
			}
			catch (final XmlPullParserException e){
				throw e;
			}

			try {
				eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						if (tag.equals("factorialCode")) {
							eventType = parser.next();
							if (eventType == XmlPullParser.TEXT) {
								result = parser.getText();
								return result;
							}
							result = "";

						}
						break;

					case XmlPullParser.END_TAG:
					case XmlPullParser.TEXT:
						break;

					case XmlPullParser.END_DOCUMENT:
					default:
						break;
					}

					eventType = parser.next();
				}
			}
			catch (final Exception e) {
				throw e;
			}
		}
		catch (final Throwable e){
			throw e;
		}
		return result;
	}
}
