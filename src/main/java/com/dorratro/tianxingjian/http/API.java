/*
 * Builds one form-parameter map per server operation and posts it through HttpUtils.post to
 * CONFIG.URL_HOST, so every request goes to a single URL and the operation is chosen only by the
 * action and type values. Every method except login first reads the stored user name and key from
 * PreferenceHelper and sends them as user and key. Many also read the stored organisation id or
 * push channel id, so those values must already be saved when the calls run. Optional arguments
 * are added only when present, and date and time arguments are reformatted into fixed text
 * patterns. Methods return nothing; any response reaches the caller only through the
 * TextHttpResponseHandler it passes in.
 */
package com.dorratro.tianxingjian.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.dorratro.tianxingjian.helpers.PreferenceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class API {
	public final static int CODE_SUCCESS = 200;
	public final static int CODE_FAILURE = 300;
	public final static int CODE_NETWORK_ERROR = 500;

	/**
	 * Unlike every other request here, this one reads nothing from PreferenceHelper and sends no
	 * key. The user name goes out twice, under both "username" and "user", with action and type
	 * both set to "login".
	 */
	public static void login(Context context, String userName, String pswd,
			TextHttpResponseHandler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("pswd", pswd);
		params.put("user", userName);
		params.put("action", "login");
		params.put("type", "login");
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Uses action "index" with type "info" and needs only the stored user name and key, not the
	 * organisation id.
	 */
	public static void getBannerInfo(Context context,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("action", "index");
		params.put("user", userName);
		params.put("type", "info");
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Sends the stored organisation id as orgs_id alongside user and key, so the result depends on
	 * which organisation is saved in preferences at call time.
	 */
	public static void getVehicleStatus(Context context,
			TextHttpResponseHandler handler) {
		String orgId = PreferenceHelper.getOrgsId(context);
		String key = PreferenceHelper.getKey(context);
		String userName = PreferenceHelper.getUserName(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("action", "index");
		params.put("orgs_id", orgId);
		params.put("type", "vehicle");
		params.put("user", userName);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Same parameters as getVehicleStatus except type "warn", so both index requests are scoped by
	 * the same stored orgs_id.
	 */
	public static void getWarnsCount(Context context,
			TextHttpResponseHandler handler) {
		String orgId = PreferenceHelper.getOrgsId(context);
		String key = PreferenceHelper.getKey(context);
		String userName = PreferenceHelper.getUserName(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("action", "index");
		params.put("orgs_id", orgId);
		params.put("type", "warn");
		params.put("user", userName);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Requests the top level of the maintain/service-station lookup. getServiceStations then takes
	 * an id from this level and asks for the stations under it.
	 */
	public static void getServiceStateAreas(Context context,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("action", "maintain");
		params.put("type", "serviceOfficeStation");
		params.put("user", userName);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * station_id is sent as "id" without any check, so a null value is stored in the map as it is.
	 */
	public static void getServiceStations(Context context, String station_id,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("action", "maintain");
		params.put("type", "serviceStation");
		params.put("id", station_id);
		params.put("user", userName);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Fetches the list of message types; a type id from this list can be passed to getMessageList
	 * as typeId to filter it.
	 */
	public static void getMessageTypes(Context context,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("action", "information");
		params.put("type", "info_type");
		params.put("user", userName);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	public static void getMessageList(Context context, String typeId,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("action", "information");
		params.put("type", "info_list");
		// A null or empty typeId leaves info_type out of the request entirely rather than sending
		// an empty value.
		if (typeId != null && !typeId.equals("")) {
			params.put("info_type", typeId);
		}
		params.put("user", userName);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * The channel id is read from preferences, where addDevicesToTag stores it, so this request
	 * carries whatever channel was last registered.
	 */
	public static void openUnreadMessage(Context context,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		String channel_id = PreferenceHelper.getChannelId(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("action", "information");
		params.put("type", "info_unread_open");
		params.put("user", userName);
		params.put("channel_id", channel_id);
		// 拼接时间
		Calendar calendar = Calendar.getInstance();
		Date time = calendar.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.getDefault());
		String s_format = simpleDateFormat.format(time);
		params.put("time", s_format);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);

	}

	/**
	 * id is sent as given; it is the only argument that differs between calls for different
	 * messages.
	 */
	public static void getMessageDetail(Context context, String id,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("action", "information");
		params.put("type", "info_detail");
		params.put("id", id);
		params.put("user", userName);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Paged inspect/kanban request: page is sent as its decimal string, so page 2 becomes "2". The
	 * two ordering arguments are sent only when non-empty.
	 */
	public static void getKanBan(Context context, String car_no_order,
			String state_order, String terminalId, int page,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		String orgs_id = PreferenceHelper.getOrgsId(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "inspect");
		params.put("type", "kanban");
		// Exactly one scope is sent: with no terminalId the stored orgs_id is used, otherwise only
		// terminal_id, so the organisation id is left out when a terminal is given.
		if (TextUtils.isEmpty(terminalId)) {
			params.put("orgs_id", orgs_id);
		} else {
			params.put("terminal_id", terminalId);
		}
		if (car_no_order != null && !car_no_order.equals("")) {
			params.put("car_no_order", car_no_order);
		}
		if (state_order != null && !state_order.equals("")) {
			params.put("state_order", state_order);
		}
		params.put("page", page + "");
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * state is sent as its decimal string, for example 1 becomes "1". getTreeCarList sends the
	 * same parameters but with type "list2".
	 */
	public static void getCarList(Context context, int state,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		String orgs_id = PreferenceHelper.getOrgsId(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "inspect");
		params.put("type", "list");
		params.put("orgs_id", orgs_id);
		params.put("state", state + "");
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Sends the same parameters as getCarsLocationInfo: inspect/real_time for one terminal_id.
	 */
	public static void getCarRealTimeInfo(Context context, String terminalId,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "inspect");
		params.put("type", "real_time");
		params.put("terminal_id", terminalId);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * lat and lng are turned into text by string concatenation, which uses Double.toString, so
	 * 39.9 is sent as "39.9". radius is sent as its decimal string.
	 */
	public static void getRangeStation(Context context, double lat, double lng,
			int radius, TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "inspect");
		params.put("type", "serviceStation");
		params.put("lng", lng + "");
		params.put("lat", lat + "");
		params.put("radius", radius + "");
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	@SuppressLint("SimpleDateFormat")
	public static void getCarTrack(Context context, String terminalId,
			Date startTime, Date endTime, TextHttpResponseHandler handler) {
		// No Locale is given, so the pattern uses the device's default locale; the SuppressLint
		// annotation only silences the lint warning about this.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "inspect");
		params.put("type", "history");
		params.put("terminal_id", terminalId);
		// A null startTime leaves fromTime out instead of sending an empty value.
		if (startTime != null) {
			params.put("fromTime", sdf.format(startTime));
		}
		if (endTime != null) {
			// The end Date is copied first so that setting its seconds does not change the
			// caller's object.
			endTime = new Date(endTime.getTime());
			// Forcing seconds to 59 makes the end cover the whole chosen minute: an end of
			// 10:30:00 is sent ending in "103059".
			endTime.setSeconds(59);
			params.put("endTime", sdf.format(endTime));
		}
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Sends the same inspect/real_time parameters as getCarRealTimeInfo for the given terminal_id.
	 */
	public static void getCarsLocationInfo(Context context, String terminalId,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "inspect");
		params.put("type", "real_time");
		params.put("terminal_id", terminalId);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * The caller's type string becomes the maintain sub-operation directly, so this one method
	 * serves every diagnose command the server accepts under action "maintain".
	 */
	public static void remoteDiagnose(Context context, String type,
			String terminalId, TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "maintain");
		params.put("type", type);
		params.put("terminal_id", terminalId);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * The five getMonthly methods build identical maps and differ only in the type value
	 * (org_fuel, org_mileage, org_fuel_add, org_fuel_exception, org_bgl).
	 */
	public static void getMonthlyConsumption(Context context, String date,
			String org_id, String terminal_id, int flag,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "operation");
		// flag 0 sends only orgs_id; any other flag value also adds terminal_id, so the request
		// covers one terminal within that organisation.
		if (flag == 0) {
			params.put("orgs_id", org_id);
		} else {
			params.put("orgs_id", org_id);
			params.put("terminal_id", terminal_id);
		}
		params.put("type", "org_fuel");
		// Only a null date is left out; an empty string is still sent as date.
		if (date != null) {
			params.put("date", date);
		}
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Same parameter rules as getMonthlyConsumption, with type "org_mileage".
	 */
	public static void getMonthlyMileAge(Context context, String date,
			String org_id, String terminal_id, int flag,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "operation");
		if (flag == 0) {
			params.put("orgs_id", org_id);
		} else {
			params.put("orgs_id", org_id);
			params.put("terminal_id", terminal_id);
		}
		params.put("type", "org_mileage");
		if (date != null) {
			params.put("date", date);
		}
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Same parameter rules as getMonthlyConsumption, with type "org_fuel_add".
	 */
	public static void getMonthlyAddQuantity(Context context, String date,
			String org_id, String terminal_id, int flag,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "operation");
		if (flag == 0) {
			params.put("orgs_id", org_id);
		} else {
			params.put("orgs_id", org_id);
			params.put("terminal_id", terminal_id);
		}
		params.put("type", "org_fuel_add");
		if (date != null) {
			params.put("date", date);
		}
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Same parameter rules as getMonthlyConsumption, with type "org_fuel_exception".
	 */
	public static void getMonthlyAbnormalQuantity(Context context, String date,
			String org_id, String terminal_id, int flag,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "operation");
		if (flag == 0) {
			params.put("orgs_id", org_id);
		} else {
			params.put("orgs_id", org_id);
			params.put("terminal_id", terminal_id);
		}
		params.put("type", "org_fuel_exception");
		if (date != null) {
			params.put("date", date);
		}
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Same parameter rules as getMonthlyConsumption, with type "org_bgl".
	 */
	public static void getMonthlyHundredKMConsumption(Context context,
			String date, String org_id, String terminal_id, int flag,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "operation");
		if (flag == 0) {
			params.put("orgs_id", org_id);
		} else {
			params.put("orgs_id", org_id);
			params.put("terminal_id", terminal_id);
		}
		params.put("type", "org_bgl");
		if (date != null) {
			params.put("date", date);
		}
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * terminal_ids is passed through unchanged as terminal_id. When it is empty, the stored
	 * organisation id is read and sent as orgs_id instead.
	 */
	public static void getWarnNumber(Context context, String terminal_ids,
			String s_date, String e_date, TextHttpResponseHandler handler) {

		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "inspect");
		params.put("type", "warn");
		if (TextUtils.isEmpty(terminal_ids)) {
			String org_id = PreferenceHelper.getOrgsId(context);
			params.put("orgs_id", org_id);
		} else {
			params.put("terminal_id", terminal_ids);
		}
		// The date pair is sent only when both strings are non-empty. e_date is checked here but
		// then replaced by the day after s_date whenever s_date parses.
		if (!TextUtils.isEmpty(s_date) && !TextUtils.isEmpty(e_date)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
					Locale.getDefault());
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());

			try {
				// s_date must be in yyyyMMdd form. If it parses, it is resent as yyyy-MM-dd and
				// the end becomes the next day, so the range always spans one day. Calendar.add
				// rolls the month and year over, so the last day of a month gives the first day of
				// the next month as the end.
				Date start = sdf.parse(s_date);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(start);
				s_date = sdf2.format(start);
				calendar.add(Calendar.DATE, 1);
				e_date = sdf2.format(calendar.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			params.put("s_date", s_date);
			params.put("e_date", e_date);
		}
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Same scope and one-day date rules as getWarnNumber, plus a page number sent as a decimal
	 * string.
	 */
	public static void getWarnDetail(Context context, String terminal_ids,
			String alarmid, int page, String s_date, String e_date,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "inspect");
		params.put("type", "warnDetail");
		params.put("page", page + "");
		if (TextUtils.isEmpty(terminal_ids)) {
			String org_id = PreferenceHelper.getOrgsId(context);
			params.put("orgs_id", org_id);
		} else {
			params.put("terminal_id", terminal_ids);
		}
		// As in getWarnNumber, a parsed s_date yields a range from that day to the next day, and
		// the caller's e_date is kept only when parsing fails.
		if (!TextUtils.isEmpty(s_date) && !TextUtils.isEmpty(e_date)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",
					Locale.getDefault());
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());

			try {
				Date start = sdf.parse(s_date);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(start);
				s_date = sdf2.format(start);
				calendar.add(Calendar.DATE, 1);
				e_date = sdf2.format(calendar.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			params.put("s_date", s_date);
			params.put("e_date", e_date);
		}
		// alarmid is put without a check, so it is sent even when null or empty, unlike the
		// optional values above.
		params.put("alarmid", alarmid);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * id is sent as given under maintain/serviceStationDetail.
	 */
	public static void getServiceStationDetail(Context context, String id,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "maintain");
		params.put("type", "serviceStationDetail");
		params.put("id", id);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * The os value is fixed at "1" for every call. Only the stored user and key vary between
	 * calls.
	 */
	public static void getVersion(Context context,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "login");
		params.put("type", "getVersion");
		params.put("os", "1");
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Sends the stored credentials with login/logout. Nothing in preferences is cleared here.
	 */
	public static void logout(Context context, TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "login");
		params.put("type", "logout");
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	public static void addDevicesToTag(Context context, String channelId,
			TextHttpResponseHandler handler) {
		// The channel id is saved before the request is sent, so openUnreadMessage and
		// updatePushEffect read it later even if this request fails.
		PreferenceHelper.saveChannelId(context, channelId);
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "push");
		params.put("type", "addDevicesToTag");
		// The stored organisation id is used as the tag, so the device is grouped under the
		// organisation saved at call time.
		params.put("tag", PreferenceHelper.getOrgsId(context));
		params.put("channel_id", channelId);
		params.put("device_type", "3");
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Uses the same tag as addDevicesToTag but the channelId passed in; the stored channel id is
	 * left as it is.
	 */
	public static void delDevice(Context context, String channelId,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "push");
		params.put("type", "delDevices");
		params.put("tag", PreferenceHelper.getOrgsId(context));
		params.put("channel_id", channelId);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * The caller's alarmTypes argument is sent as alarm_tip, while alarm_type comes from the
	 * selection stored in preferences.
	 */
	public static void updatePushEffect(Context context, String alarmTypes,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		String channelId = PreferenceHelper.getChannelId(context);
		String checkedAlarmTypes = PreferenceHelper
				.getSelectedAlarmTypes(context);
		// Only one trailing ';' is removed from the stored list, so "a;b;" is sent as "a;b".
		if (checkedAlarmTypes != null && checkedAlarmTypes.endsWith(";")) {
			checkedAlarmTypes = checkedAlarmTypes.substring(0,
					checkedAlarmTypes.length() - 1);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "push");
		params.put("type", "push_customer");
		params.put("channel_id", channelId);
		params.put("alarm_type", checkedAlarmTypes);
		params.put("alarm_tip", alarmTypes);
		// These defaults cover the whole day. They are kept when 24-hour push is on or when no
		// push time is stored.
		String startTime = "00:00:00";
		String endTime = "23:59:59";
		boolean flag = PreferenceHelper.is24HoursAcceptPush(context);
		if (!flag) {
			String acceptTime = PreferenceHelper.getPushTime(context);
			if (acceptTime != null && !acceptTime.equals("")) {
				// The stored push time is expected as two parts joined by '-', for example "08:00
				// - 18:00". At most one leading and one trailing space is removed from each part,
				// so this example yields "08:00" and "18:00".
				startTime = acceptTime.split("-")[0];
				if (startTime.startsWith(" ")) {
					startTime = startTime.substring(1, startTime.length());
				}
				if (startTime.endsWith(" ")) {
					startTime = startTime.substring(0, startTime.length() - 1);
				}
				endTime = acceptTime.split("-")[1];
				if (endTime.startsWith(" ")) {
					endTime = endTime.substring(1, endTime.length());
				}
				if (endTime.endsWith(" ")) {
					endTime = endTime.substring(0, endTime.length() - 1);
				}
				// Seconds are appended to match the HH:mm:ss form of the defaults, so "08:00"
				// becomes "08:00:00" and "18:00" becomes "18:00:00".
				startTime = startTime + ":00";
				endTime = endTime + ":00";
			}
		}
		params.put("start", startTime);
		params.put("over", endTime);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Identical to getCarList except that type is "list2".
	 */
	public static void getTreeCarList(Context context, int state,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		String orgs_id = PreferenceHelper.getOrgsId(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "inspect");
		params.put("type", "list2");
		params.put("orgs_id", orgs_id);
		params.put("state", state + "");
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}

	/**
	 * Takes the channel id as an argument instead of reading the stored one, unlike
	 * openUnreadMessage.
	 */
	public static void getInfomationNumber(Context context, String channelId,
			TextHttpResponseHandler handler) {
		String userName = PreferenceHelper.getUserName(context);
		String key = PreferenceHelper.getKey(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user", userName);
		params.put("key", key);
		params.put("action", "information");
		params.put("type", "info_unread");
		params.put("channel_id", channelId);
		String url = CONFIG.URL_HOST;
		HttpUtils.post(context, url, params, handler);
	}
}
