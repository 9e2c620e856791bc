/*
 * Exposes a system multipath engine service to apps through validated calls. Most operations first
 * check the package name and the SDK name and version, then obtain the service binder through
 * ServiceManagerEx, then check any JSON parameter string, and only then make the remote call and
 * return its int result. Failures map to fixed codes: -2 for malformed input, -1 when
 * getEngineService finds no service, and -3 for a RemoteException or a refused probe transaction.
 * The JSON checkers report problems as a message string and signal success with null or the marker
 * "paramCheckFinish", which callers compare against. The class holds no fields, so instances share
 * no state and calls may come in any order.
 */
package app.multipath.engine;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.android.os.ServiceManagerEx;
import com.huawei.b.a.a_2;
import com.huawei.b.a.b_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipathEngineManager {
	
	/**
	 * Returns a fresh instance on every call rather than a cached one; this costs nothing because
	 * the class keeps no state.
	 */
	public static MultipathEngineManager getInstance() {
		return new MultipathEngineManager();
	}

	/**
	 * Resolves the binder by name and converts it through a_2.a_3.a, returning null after logging
	 * when either step yields nothing; every caller checks for null before using the result.
	 */
	public final a_2 getEngineService() {
		a_2 iHiMPEngineManager = null;
		IBinder binder = ServiceManagerEx.getService("HiMPEngineService");
		if (binder == null) {
			Log.e("HiMPEngineManagerMP", "get service failed.");
			return null;
		}
		iHiMPEngineManager = a_2.a_3.a(binder);
		if (iHiMPEngineManager == null) {
			Log.e("HiMPEngineManagerMP", "getService() is null.");
		}
		return iHiMPEngineManager;
	}

	/**
	 * Malformed names are rejected with -2 before the service is contacted, so -1 is only reported
	 * for well-formed input; otherwise the remote result is passed back unchanged.
	 */
	public int getMultipathSupported(String packageName, String sdkName, String sdkVersion) {
		int ret = 0;
		if (!isValidPackageName(packageName) || !isValidSdkInfo(sdkName, sdkVersion)) {
			Log.e("HiMPEngineManagerMP", "getMultipathSupported: Format error");
			return -2;
		}
		a_2 iHiMPEngineManager = getEngineService();
		if (iHiMPEngineManager == null) {
			return -1;
		}
		try {
			ret = iHiMPEngineManager.a(packageName, sdkName, sdkVersion);
		} catch (RemoteException e) {
			Log.e("HiMPEngineManagerMP", "getMultipathSupported RemoteException");
			ret = -3;
		}
		return ret;
	}

	public int enableMultipathPolicy(String packageName,
					String scanParamJson, String appInfoParamJson, b_2 handle, String sdkName, String sdkVesion) {
		int ret = 0;
		if (!isValidPackageName(packageName) || !isValidSdkInfo(sdkName, sdkVesion)) {
			Log.e("HiMPEngineManagerMP", "enableMultipathPolicy: Format error");
			return -2;
		}
		// The service is looked up before the JSON checks, so a missing service returns -1 even
		// when the parameters are also invalid.
		a_2 iHiMPEngineManager = getEngineService();
		if (iHiMPEngineManager == null) {
			return -1;
		}
		// appInfoParamJson goes through the type 1 checker and scanParamJson through the type 2
		// checker; the first failure stops the call with -2.
		String res = checkParamByType(appInfoParamJson, 1);
		if (!"paramCheckFinish".equals(res)) {
			Log.e("HiMPEngineManagerMP", "enableMultipathPolicy: " + res + ", sdk return -2");
			return -2;
		}
		res = checkParamByType(scanParamJson, 2);
		if (!"paramCheckFinish".equals(res)) {
			Log.e("HiMPEngineManagerMP", "enableMultipathPolicy: " + res + ", sdk return -2");
			return -2;
		}

		// A callback is only sent once the probe transaction succeeds, otherwise the call ends
		// with -3; with a null handle the probe is skipped entirely.
		if (handle != null && !isSystemCompatible()) {
			return -3;
		}
		try {
			ret = iHiMPEngineManager.a(packageName, scanParamJson, appInfoParamJson, handle, sdkName, sdkVesion);
		} catch (RemoteException e) {
			Log.e("HiMPEngineManagerMP", "enableMultipathPolicy RemoteException");
			ret = -3;
		}
		return ret;
	}

	// Probes the service with transaction code 14; an unhandled call means an incompatible system.
	public final boolean isSystemCompatible() {
		IBinder service = null;
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		try {
			service = ServiceManagerEx.getService("HiMPEngineService");
			if (service == null) {
				Log.e("HiMPEngineManagerMP", "get service failed.");
				return false;
			}
			data.writeInterfaceToken("com.huawei.systemserver.networkengine.IHiMPEngineManager");
			if (!service.transact(14, data, reply, 0)) {
				Log.e("HiMPEngineManagerMP", "enableMultipathPolicy: system incompatible.");
				return false;
			}
		} catch (RemoteException e) {
			return false;
		} finally {
			data.recycle();
			reply.recycle();
		}
		return true;
	}

	/**
	 * Uses the same -2/-1/-3 scheme as enableMultipathPolicy, but only the cancel JSON is checked,
	 * against the type 2 flow-scale rules, and no probe is made.
	 */
	public int disableMultipathPolicy(String packageName, String cancelParamJson, String sdkName, String sdkVesion) {
		int ret = 0;
		if (!isValidPackageName(packageName) || !isValidSdkInfo(sdkName, sdkVesion)) {
			Log.e("HiMPEngineManagerMP", "disableMultipathPolicy: Format error: packageName");
			return -2;
		}
		a_2 iHiMPEngineManager = getEngineService();
		if (iHiMPEngineManager == null) {
			return -1;
		}
		String res = checkParamByType(cancelParamJson, 2);
		if (!"paramCheckFinish".equals(res)) {
			Log.e("HiMPEngineManagerMP", "disableMultipathPolicy: " + res);
			return -2;
		}
		try {
			ret = iHiMPEngineManager.a(packageName, cancelParamJson, sdkName, sdkVesion);
		} catch (RemoteException e) {
			Log.e("HiMPEngineManagerMP", "disableMultipathPolicy RemoteException: " + e);
			ret = -3;
		}
		return ret;
	}

	public int getMultipathSwitch(String packageName) {
		int appSwitch = 0;
		if (!isValidPackageName(packageName)) {
			Log.e("HiMPEngineManagerMP", "getMultipathSwitch: Format error: packageName");
			return -2;
		}
		// Only the package name is checked above, and the binder is looked up directly rather than
		// via getEngineService, so a missing service yields -3 here instead of -1.
		IBinder service = ServiceManagerEx.getService("HiMPEngineService");
		if (service == null) {
			Log.e("HiMPEngineManagerMP", "get service failed.");
			return -3;
		}
		a_2 iHiMPEngineManager = null;
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		try {
			// The service must handle transaction code 13 before the switch can be queried.
			data.writeInterfaceToken("com.huawei.systemserver.networkengine.IHiMPEngineManager");
			data.writeString(packageName);
			if (!service.transact(13, data, reply, 0)) {
				Log.e("HiMPEngineManagerMP", "getMultipathSwitch: no such method.");
				return -3;
			} else {
				// Conversion happens only after the probe transaction was accepted; nothing is
				// read from the reply.
				iHiMPEngineManager = a_2.a_3.a(service);
			}
		} catch (RemoteException e) {
			Log.e("HiMPEngineManagerMP", "getService RemoteException");
			return -3;
		} finally {
			data.recycle();
			reply.recycle();
		}
		if (iHiMPEngineManager == null) {
			Log.e("HiMPEngineManagerMP", "getService() is null.");
			return -3;
		}
		try {
			appSwitch = iHiMPEngineManager.a(packageName);
		} catch (RemoteException e2) {
			Log.e("HiMPEngineManagerMP", "getMultipathOpened RemoteException");
			appSwitch = -3;
		}
		return appSwitch;
	}

	/**
	 * Returns nothing, so a caller cannot tell a rejected argument, a missing service and a failed
	 * remote call apart; each case is only logged.
	 */
	public void updateMultipathAppBandWidth(String packageName, int bandWidth, String sdkName, String sdkVesion) {
		if (!isValidPackageName(packageName) || !isValidSdkInfo(sdkName, sdkVesion)) {
			Log.e("HiMPEngineManagerMP", "updateMultipathAppBandWidth: Format error");
			return;
		}
		// Zero is accepted; only a negative bandwidth is rejected.
		if (bandWidth < 0) {
			Log.e("HiMPEngineManagerMP", "updateMultipathAppBandWidth: Format error");
			return;
		}
		a_2 iHiMPEngineManager = getEngineService();
		if (iHiMPEngineManager == null) {
			return;
		}
		try {
			iHiMPEngineManager.f(packageName, bandWidth, sdkName, sdkVesion);
		} catch (RemoteException e) {
			Log.e("HiMPEngineManagerMP", "updateMultipathAppBandWidth RemoteException");
		}
	}

	/**
	 * Unlike the bandwidth update, reconnectTimes is forwarded without a range check; the same
	 * holds for appRtt below.
	 */
	public void updateMultipathAppReconnectTimes(String packageName, int reconnectTimes, String sdkName, String sdkVesion) {
		if (!isValidPackageName(packageName) || !isValidSdkInfo(sdkName, sdkVesion)) {
			Log.e("HiMPEngineManagerMP", "updateMultipathAppReconnectTimes: Format error");
			return;
		}
		a_2 iHiMPEngineManager = getEngineService();
		if (iHiMPEngineManager == null) {
			return;
		}
		try {
			iHiMPEngineManager.c(packageName, reconnectTimes, sdkName, sdkVesion);
		} catch (RemoteException e) {
			Log.e("HiMPEngineManagerMP", "updateMultipathAppReconnectTimes RemoteException");
		}
	}

	public void updateMultipathAppRtt(String packageName, int appRtt, String sdkName, String sdkVesion) {
		if (!isValidPackageName(packageName) || !isValidSdkInfo(sdkName, sdkVesion)) {
			Log.e("HiMPEngineManagerMP", "updateMultipathAppRtt: Format error");
			return;
		}
		a_2 iHiMPEngineManager = getEngineService();
		if (iHiMPEngineManager == null) {
			return;
		}
		try {
			iHiMPEngineManager.e(packageName, appRtt, sdkName, sdkVesion);
		} catch (RemoteException e) {
			Log.e("HiMPEngineManagerMP", "updateMultipathAppRtt RemoteException");
		}
	}

	public final boolean isValidSdkInfo(String sdkName, String sdkVesion) {
		// Both tokens must pass; one log line covers a failure of either.
		if (isValidSdkToken(sdkName) && isValidSdkToken(sdkVesion)) {
			return true;
		}
		Log.e("HiMPEngineManagerMP", "Bad method to access API!");
		return false;
	}

	public final boolean isValidSdkToken(String token) {
		// The whole string must be 1 to 16 letters, digits or underscores: "v1_2" passes, while
		// "1.0.3" fails on the dots and an empty string fails the length.
		return token != null && token.matches("^[a-zA-Z0-9_]{1,16}$");
	}

	public final boolean isValidPackageName(String packageName) {
		if (packageName == null) {
			return false;
		}
		// Dot-separated segments, each starting with at least one letter and continuing with
		// letters, digits or underscores: "com.example.app" passes, while "com..app", "1app" and
		// "app." fail.
		String pattern = "^[a-zA-Z]+[0-9a-zA-Z_]*(\\.[a-zA-Z]+[0-9a-zA-Z_]*)*$";
		return packageName.matches(pattern);
	}

	/**
	 * Dispatches on type: 1 for the policy JSON, 2 for the flow-scale JSON, 3 for the app list;
	 * any other type passes without inspection.
	 */
	public final String checkParamByType(String param, int type) {
		String res = null;
		JSONObject json = null;
		switch (type) {
		case 1:
			res = checkMultipathParam(param);
			if (res != null) {
				return res;
			}
			break;
		case 2:
			// Null and unparsable input are rejected here because checkFlowScaleParam takes an
			// already parsed object.
			if (param == null) {
				return "Format error: \"flowScaleParamJson\"";
			}
			try {
				json = new JSONObject(param);
			} catch (JSONException e) {
				return "Format error: \"flowScaleParamJson\"";
			}
			res = checkFlowScaleParam(json);
			if (res != null) {
				return res;
			}
			break;
		case 3:
			// checkAppListParam returns "paramCheckFinish" itself on success, so this branch
			// returns on every path with the same string the fall-through would give.
			res = checkAppListParam(param);
			if (res != null) {
				return res;
			}
			break;
		default:
			break;
		}
		return "paramCheckFinish";
	}

	/**
	 * Requires multipath_policy_type in 1..3, while multipath_scenario_flag is optional but must
	 * be 0..2 when present. Example: {"multipath_policy_type":2,"multipath_param_rtt":-5} passes
	 * the type check and then returns "Illegal multipath_param_rtt: -5".
	 */
	public final String checkMultipathParam(String scanParamJson) {
		JSONObject json = null;
		if (scanParamJson == null) {
			return "Format error: \"multipathparam\"";
		}
		try {
			json = new JSONObject(scanParamJson);
		} catch (JSONException e) {
			return "Format error: \"multipathparam\"";
		}
		if (!json.has("multipath_policy_type")) {
			return "No value for \"multipath_policy_type\"";
		}
		int policyType = 0;
		try {
			policyType = json.getInt("multipath_policy_type");
		} catch (JSONException e) {
			return "Format error: \"multipath_policy_type\"";
		}
		if (policyType != 1 && policyType != 2 && policyType != 3) {
			return "Illegal \"multipath_policy_type\": " + policyType;
		}

		if (json.has("multipath_scenario_flag")) {
			int scenarioFlag = 0;
			try {
				scenarioFlag = json.getInt("multipath_scenario_flag");
			} catch (JSONException e) {
				return "Format error: \"multipath_scenario_flag\"";
			}
			if (scenarioFlag != 0 && scenarioFlag != 1 && scenarioFlag != 2) {
				return "Illegal \"multipath_scenario_flag\": " + scenarioFlag;
			}
		}

		String res = checkPositiveIntParam(json, "multipath_param_rtt");
		if (res != null) {
			return res;
		}
		res = checkPositiveIntParam(json, "multipath_param_bandwidth");
		if (res != null) {
			return res;
		}
		return null;
	}

	/**
	 * Requires multipath_flow_scale of 1 or 2 and multipath_flow_type of 1..3; the optional
	 * carrier, deploy type and group fields are checked last and each must be zero or more.
	 */
	public final String checkFlowScaleParam(JSONObject json) {
		if (!json.has("multipath_flow_scale")) {
			return "No value for \"multipath_flow_scale\"";
		}
		int flowScale = 0;
		try {
			flowScale = json.getInt("multipath_flow_scale");
		} catch (JSONException e) {
			return "Format error: \"multipath_flow_scale\"";
		}
		if (flowScale != 1 && flowScale != 2) {
			return "Illegal \"multipath_flow_scale\": " + flowScale;
		}
		if (!json.has("multipath_flow_type")) {
			return "No value for \"multipath_flow_type\"";
		}
		int flowType = 0;
		try {
			flowType = json.getInt("multipath_flow_type");
		} catch (JSONException e) {
			return "Format error: \"multipath_flow_type\"";
		}
		if (flowType != 1 && flowType != 2 && flowType != 3) {
			return "Illegal \"multipath_flow_type\": " + flowType;
		}
		String res = null;
		// Only scale 2 brings in the address and port rules; with scale 1 those fields are
		// ignored.
		if (flowScale == 2) {
			res = checkIpAddressParam(json, flowType);
			if (res != null) {
				return res;
			}
		}
		res = checkPositiveIntParam(json, "multipath_ip_carrier");
		if (res != null) {
			return res;
		}
		res = checkPositiveIntParam(json, "multipath_ip_deploytype");
		if (res != null) {
			return res;
		}
		res = checkPositiveIntParam(json, "multipath_ip_group");
		if (res != null) {
			return res;
		}
		return null;
	}

	public final String checkIpAddressParam(JSONObject json, int flowType) {
		// Flow type 3 is rejected before the address is read.
		if (flowType == 3) {
			return "Illegal for \"multipath_flow_scale\": MP_ENABLETYPE_IPPORT and \"multipath_flow_type\": MP_PROTOCOLTYPE_TCPUDP";
		}
		if (!json.has("multipath_ip_address")) {
			return "No value for \"multipath_ip_address\"";
		}
		String ipAddress = null;
		try {
			ipAddress = json.getString("multipath_ip_address");
		} catch (JSONException e) {
			return "Format error: \"multipath_ip_address\"";
		}
		if (!ipAddress
				.matches("^((2[0-4]\\d|25[0-5]|[1-9]?\\d|1\\d{2})\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)$")) {
			return "Illegal \"multipath_ip_address\"";
		}
		if (json.has("multipath_ip_port") == false) {
			return "No value for \"multipath_ip_port\"";
		}
		String ipPort = null;
		try {
			ipPort = json.getString("multipath_ip_port");
		} catch (JSONException e) {
			return "Format error: \"multipath_ip_port\"";
		}
		// A comma-separated list of ports or start:end ranges with no spaces: "80,8000:8080"
		// passes, while "80," and "80-90" fail; the numbers themselves are not range-checked.
		if (!ipPort.matches("^((\\d+)|(\\d+:\\d+))((,(\\d+))|(,(\\d+:\\d+)))*$")) {
			return "Illegal \"multipath_ip_port\"";
		}
		return null;
	}

	/**
	 * An absent field yields null, not an error; a present one must read as an int of zero or
	 * more, so 0 passes and -1 gives "Illegal <field>: -1".
	 */
	public final String checkPositiveIntParam(JSONObject json, String field) {
		if (!json.has(field)) {
			return null;
		}
		int value = 0;
		try {
			value = json.getInt(field);
		} catch (JSONException e) {
			return "Format error: " + field;
		}
		if (value > -1) {
			return null;
		}
		return "Illegal " + field + ": " + value;
	}

	/**
	 * multipath_user_id is required and must be readable as a string; multipath_app_list is
	 * optional, an empty array passes, and the first failing entry's message is returned as is.
	 */
	public final String checkAppListParam(String appListParamJson) {
		if (appListParamJson == null) {
			return "Format error: \"appListParamJson\"";
		}
		try {
			JSONObject jsonObject = new JSONObject(appListParamJson);
			if (jsonObject.has("multipath_user_id")) {
				try {
					jsonObject.getString("multipath_user_id");
				} catch (JSONException e) {
					return "Format error: \"multipath_user_id\"";
				}
			} else {
				return "No value for \"multipath_user_id\"";
			}

			if (jsonObject.has("multipath_app_list")) {
				try {
					// The inner catch turns a non-array list or a non-object element into a single
					// list-level format error before the outer catch can report the whole
					// document.
					JSONArray jsonArray = jsonObject.getJSONArray("multipath_app_list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject app = jsonArray.getJSONObject(i);
						String result = checkAppParam(app);
						if (!"paramCheckFinish".equals(result)) {
							return result;
						}
					}
				} catch (JSONException e) {
					return "Format error: \"multipath_app_list\"";
				}
			}
		} catch (JSONException e) {
			return "Format error: \"appListParamJson\"";
		}
		return "paramCheckFinish";
	}

	/**
	 * Every entry needs all three fields: a package name passing isValidPackageName, a switch
	 * value of 0..3, and a parsable switch time.
	 */
	public final String checkAppParam(JSONObject app) {
		if (app == null) {
			return "Format error: \"multipath_app_list\"";
		}
		if (app.has("multipath_app_pkgname")) {
			try {
				String pkgName = app.getString("multipath_app_pkgname");
				if (!isValidPackageName(pkgName)) {
					return "Illegal \"multipath_app_pkgname\"";
				}
			} catch (JSONException e) {
				return "Format error: \"multipath_app_pkgname\"";
			}
		} else {
			return "No value for \"multipath_app_pkgname\"";
		}

		if (app.has("multipath_app_switch")) {
			try {
				int appSwitch = app.getInt("multipath_app_switch");
				if (appSwitch != 0 && appSwitch != 1 && appSwitch != 2 && appSwitch != 3) {
					return "Illegal \"multipath_app_switch\"";
				}
			} catch (JSONException e) {
				return "Format error: \"multipath_app_switch\"";
			}
		} else {
			return "No value for \"multipath_app_switch\"";
		}

		if (app.has("multipath_switch_time")) {
			try {
				String switchTime = app.getString("multipath_switch_time");
				// DateFormat.parse(String) starts at the beginning of the text and need not
				// consume all of it, and the formatter is lenient by default, so only text whose
				// start cannot be parsed is rejected.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				format.parse(switchTime);
			} catch (JSONException e) {
				return "Format error: \"multipath_switch_time\"";
			} catch (ParseException e) {
				return "Format error: \"multipath_switch_time\"";
			}
		} else {
			return "No value for \"multipath_switch_time\"";
		}
		return "paramCheckFinish";
	}

	public int setMultipathApp(String packageName, String appListParamJson, b_2 handle, String sdkName, String sdkVesion) {
		a_2 iHiMPEngineManager = null;
		int ret = 0;

		if (!isValidPackageName(packageName) || !isValidSdkInfo(sdkName, sdkVesion)) {
			Log.e("HiMPEngineManagerMP", "setMultipathApp: Format error");
			return -2;
		}
		iHiMPEngineManager = getEngineService();
		if (iHiMPEngineManager == null) {
			Log.e("HiMPEngineManagerMP", "iHiMPEngineManager: is null");
			return -1;
		}

		// The app list is examined only after the service lookup, so a missing service returns -1
		// first.
		String res = checkParamByType(appListParamJson, 3);
		if (!"paramCheckFinish".equals(res)) {
			Log.e("HiMPEngineManagerMP", "setMultipathApp: " + res + ", sdk return -2");
			return -2;
		}
		// The info log records the full app list JSON and the callback on each call that passes
		// the checks.
		Log.i("HiMPEngineManagerMP", "setMultipathApp sync app list. packageName: "
			+ packageName + ", appListParamJson: " + appListParamJson
			+ ", callback: " + handle + ", sdkName: " + sdkName + ", sdkVersion: " + sdkVesion);
		try {
			ret = iHiMPEngineManager.a(packageName, appListParamJson, handle, sdkName, sdkVesion);
		} catch (RemoteException e) {
			Log.e("HiMPEngineManagerMP", "setMultipathApp RemoteException");
			ret = -3;
		}
		return ret;
	}

	/**
	 * No JSON is checked, and the callback is forwarded without the probe that
	 * enableMultipathPolicy applies.
	 */
	public int setMultipathGuide(String packageName, b_2 callback, String sdkName, String sdkVesion) {
		int ret = 0;
		if (!isValidPackageName(packageName) || !isValidSdkInfo(sdkName, sdkVesion)) {
			Log.e("HiMPEngineManagerMP", "setMultipathGuide: Format error");
			return -2;
		}
		a_2 iHiMPEngineManager = getEngineService();
		if (iHiMPEngineManager == null) {
			Log.e("HiMPEngineManagerMP", "iHiMPEngineManager is null");
			return -1;
		}
		Log.i("HiMPEngineManagerMP", "setMultipathGuide popup guide box. packageName: "
			+ packageName + ", callback: " + callback + ", sdkName: " + sdkName + ", sdkVersion: " + sdkVesion);
		try {
			ret = iHiMPEngineManager.a(packageName, callback, sdkName, sdkVesion);
		} catch (RemoteException e) {
			Log.e("HiMPEngineManagerMP", "setMultipathGuide RemoteException");
			ret = -3;
		}
		return ret;
	}
}
