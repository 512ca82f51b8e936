package com.skt.gamecenter.env;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.skt.gamecenter.GameCenter;
import com.skt.gamecenter.GameCenterInternal;
import com.skt.gamecenter.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DeviceInfo {

	private String phoneNumber = "";
	private String terminalModel = "";
	private String terminalManufactrers = "";
	private String appVersion = "";
	private String packageName = "";
	private int versionCode = 0;
	private String osBuildVersion = "";
	private String simState = "";
	private String networkCountryIso;
	
	private String locale = "";
	private String countryIso = "";
	
	
	private boolean networkConnectionAvailable = false;
	private boolean isWifi = false;
	private boolean is3G = false;
	
	// 단말의 네트워크 상태
	ConnectivityManager connectivityManager;
	NetworkInfo.State networkState;
	WifiManager wifiManager;
	
	Context context;
	TelephonyManager telephonyManager;
	PackageInfo packageInfo;

	public DeviceInfo(Context activity) {
		
		context = GameCenterInternal.getInstance().getContext();
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		setPhoneNumber();

		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {

		}
		
		setVersionName();
		setPackageName();
		setVersionCode();
		setOsBuildVersion();
		setTerminalModel();
		setTerminalManufactrers();
		
		setSimState();
		setNetworkCountryIso();
		setCountryIso();
		
		setLocale();
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkState = NetworkInfo.State.DISCONNECTED;
		setNetworkConnectionAvailable();
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		setIsWifi();
		setIs3G();
	}
	
	public void setPhoneNumber() {
		
		if(telephonyManager.getLine1Number() != null ){
			
			phoneNumber = telephonyManager.getLine1Number();
			// 국제번호(+82)를 국내 형식(0으로 시작)으로 변환
			if(phoneNumber.startsWith("+82")){
				phoneNumber = String.format("0%s", phoneNumber.substring(3));
	        }	
		}else{
			phoneNumber = "";
		
		}
		
		
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setTerminalModel() {
		terminalModel = Build.MODEL;
	}

	public String getTerminalModel() {
		return terminalModel;
	}

	public void setVersionName() {
		appVersion = packageInfo.versionName;
	}
	
	public String getVersionName() {
		return appVersion;
	}
	
	public void setPackageName() {
		packageName = packageInfo.packageName;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public void setVersionCode() {
		versionCode = packageInfo.versionCode;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	public void setOsBuildVersion() {
		osBuildVersion = Build.VERSION.RELEASE;
	}

	public String getOsBuildVersion() {
		return osBuildVersion;
	}
	
	public void setTerminalManufactrers() {
		terminalManufactrers = Build.MANUFACTURER;
	}

	public String getTerminalManufactrers() {
		return terminalManufactrers;
	}
	
	public void setSimState() {
		simState = "" + telephonyManager.getSimState();
	}

	public String getSimState() {
		return simState;
	}
	
	public void setNetworkCountryIso() {
		networkCountryIso = "" + telephonyManager.getNetworkCountryIso();
	}

	public String getNetworkCountryIso() {
		return networkCountryIso;
	}
	
	public void setLocale() {
		Locale lo = Locale.getDefault();
		locale = lo.getLanguage();
	}

	public String getLocale() {
		return locale;
	}
	
	public void setCountryIso() {
		countryIso = telephonyManager.getNetworkCountryIso();
	}

	public String getCountryIso() {
		return convertAlpha2ToAlpha3(countryIso);
	}
	
	/**
	 * 현재 활성 네트워크에 접속되어 있는지를 확인하여 저장한다.
	 */
	public void setNetworkConnectionAvailable() {
		
		networkConnectionAvailable = false;
		// Without an active network the state is not carried over from an earlier call.
		networkState = NetworkInfo.State.DISCONNECTED;

		if (connectivityManager != null) {
			if (connectivityManager.getActiveNetworkInfo() != null) {				
				networkState = connectivityManager.getActiveNetworkInfo().getState();
			}
		}
		
		if(networkState == NetworkInfo.State.CONNECTED) {
			networkConnectionAvailable = true;
		} else {
			networkConnectionAvailable = false;
		}
	}

	public boolean getNetworkConnectionAvailable() 	{
		return networkConnectionAvailable;
	}
	
	
	/**
	 * 두자리 Alpha-2 국가 코드를 3자리 Alpha-3 코드로 변환한다.
	 * @return result Alpha-3 형식의 국가 코드
	 */
	public String convertAlpha2ToAlpha3(String a2Str) {
		Locale locale = new Locale("en", a2Str);
		return locale.getISO3Country();
	}
	
	public void setIsWifi() {
		setWifi3G();
	}

	public boolean getIsWifi() {
		return isWifi;
	}
	
	public void setIs3G() {
		setWifi3G();
	}
	
	public boolean getIs3G() {
		return is3G;
	}
	
	public void setWifi3G() {
		
		if ( getNetworkConnectionAvailable() ) {
			
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			// Wi-Fi counts only while it carries the active connection.
			NetworkInfo active = connectivityManager.getActiveNetworkInfo();
			if(wifiManager.isWifiEnabled() && wInfo.getSSID() != null && active != null && active.getType() == ConnectivityManager.TYPE_WIFI) {
				isWifi = true;
				is3G = false;
			} else {
				isWifi = false;	
				is3G = true;
			}
		} else {
			isWifi = false;	
			is3G = false;
		}
	}
	
	/**
	 * 단말의 전화번호부목록을 반환한다.
	 * @return result Map<String, String> 전화번호부 목록  (전화번호 , 이름)
	 */ 
	public static Map<String,String> getPhoneBookList() {
		Map<String, String> result = new HashMap<String, String>();  
		
		Cursor cursor = GameCenterInternal.getInstance()
				.getContext()
				.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, null, null, null);
		
		try {
		while (cursor.moveToNext()) {
			int phone_idx   = cursor.getColumnIndex("data1"); 
			int name_idx    = cursor.getColumnIndex("display_name"); 
			
			String phone = cursor.getString(phone_idx);
			String name  = cursor.getString(name_idx);
			
			// Keyed by number: contacts that share a name, or one contact's several numbers,
			// each keep an entry. A row without a number has nothing to send.
			if (phone != null)
				result.put(phone, name);
		}
		} finally {
			cursor.close();	
		}
		return result;
	}
	
	/**
	 * 단말의 전화번호부목록을 만들어 json형식의 스트링을 반환한다.
	 * @param userId 사용자 ID
	 * @return json json형식으로 만들어진 String, 목록이 없으면 null
	 */ 
	public static String getJsonPhoneBookList(String userId) {
		
		final String param_StartBracket 	= "{";
		final String param_EndBracket 		= "}";
		
		final String param_userID 			= "\"userId\":";
		final String param_token 			= "\"token\":";
		final String param_friendList 		= "\"friendList\":";
		final String param_name 			= "\"name\":";
		final String param_mdn 				= "\"mdn\":";
		
		final String startDoubleQute = "\""; 
		final String endDoubleQute   = "\","; 
		
		final String arrayStartbracket      = "["; 
		final String arrayEndbracket      	= "]"; 
		final String arrayBracket      		= "},"; 
		
		final String phoneRemoveToken       = "-"; 
		final String phoneReplaceToken       = ""; 
		
		Map<String, String> map = getPhoneBookList();
		String name = null; String phone = null;
		int cnt = 0;
		Set<String> keys = map.keySet();
		Iterator<String> iterator = keys.iterator();
		
		String json = param_StartBracket + param_userID + startDoubleQute + userId + endDoubleQute
				    + param_token + startDoubleQute + GameCenterInternal.getInstance().getLoginToken() + endDoubleQute
				    + param_friendList + arrayStartbracket; 
		
		while (iterator.hasNext()) {
			phone = iterator.next();
			name = map.get(phone);
			phone = phone.replace(phoneRemoveToken, phoneReplaceToken);
			
			// quote escapes quotes and backslashes in the name.
			json += param_StartBracket 
			     + param_name + JSONObject.quote(name == null ? "" : name) + ","
			     + param_mdn  + startDoubleQute + phone + startDoubleQute + arrayBracket ;
			
			cnt++;
		}

		if (json.subSequence(json.length() - 1, json.length()).equals(",")) {
			json = json.substring(0, json.length() - 1);
		}
		json += arrayEndbracket
		     + param_EndBracket ;
		
		if(cnt < 1) json = null;
		
		return json;
		 
	}
	
	
	/**
	 * 단말의 전화번호부목록을 이름순으로 정렬하여 json 항목 형식의 리스트로 반환한다.
	 * 01로 시작하는 번호만 포함한다.
	 * @return result List 전화번호부 정렬 목록
	 */ 
	public static List<String> getPhoneBookListSort() {
		List<String> result = new ArrayList<String>();  
		
		String oemSortOrder     = "display_name COLLATE LOCALIZED ASC";  
		Cursor cursor = GameCenterInternal.getInstance()
				.getContext()
				.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, null, null, oemSortOrder);
		
		try {
		while (cursor.moveToNext()) {
			int phone_idx   = cursor.getColumnIndex("data1"); 
			int name_idx    = cursor.getColumnIndex("display_name"); 
			
			String phone = cursor.getString(phone_idx);
			String name  = cursor.getString(name_idx);	
			// A contact without a name is sent with an empty one; a backslash would break the JSON.
			name = name == null ? "" : name.replace("\"", " ").replace("%", " ").replace("\\", " ");
			
			if (phone != null && phone.regionMatches(0,"01", 0, 2)) {
				result.add("{\"name\":\"" + name + "\",\"mdn\":\"" + phone + "\"},");
			}
		}
		} finally {
			cursor.close();	
		}
		return result;
	}
	
	/**
	 * 단말의 전화번호부목록을 만들어 정렬하여 json형식의 스트링을 반환한다.
	 * @param userId 사용자 ID
	 * @return json json형식으로 만들어진 String, 목록이 없으면 null
	 */ 
	public static String getJsonPhoneBookListSort(String userId) {
		
		List<String> list = getPhoneBookListSort();
		
		StringBuilder json = new StringBuilder("{\"userId\":\"" + userId + "\",\"token\":\"" + GameCenterInternal.getInstance().getLoginToken() + "\",\"channelID\":\"" + GameCenter.getGameId() + "\",\"friendList\":["); 
		
		for(int i = 0; i < list.size(); i++){
			json.append(list.get(i));
		}
		
		String jsonString = json.toString();
		
		if (jsonString.subSequence(jsonString.length() - 1, jsonString.length()).equals(",")) {
			jsonString = jsonString.substring(0, jsonString.length() - 1);
		}
		
		jsonString += "]}";
		
		if(list.size() < 1) {
			jsonString = null;
		} else {
			Log.i("getJsonPhoneBookListSort json", "friendList size: " + list.size());
		}
		
		return jsonString; 
	}
}
