/*
 * Holds app-wide state for the activities: the serial number stored in the default
 * SharedPreferences under PK_SERIAL, and the channel-list XML string kept in memory. It also
 * defines the request, result, action and player-type constants shared with the activities, and a
 * network check. The static applocation field is set in onCreate, so getApplocation returns null
 * before the application is created.
 */
package com.selravik.liketv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

public class GoldenSTBApplocation extends Application {

	// 定義類別常數
	private static final String TAG = "GoldenSTBPhoneApplocation";
	
	// 定義SERIAL與後台頻道列表回傳
	public static final String PK_SERIAL = "PK_SERIAL";
	
	// 定義請求狀態
	public static final int RESULT_SERIAL_OK = 2;
	public static final int RESULT_EXIT = 1;
	public static final int RESULT_ACTION_WIRELESS = 0;
	//
	public static final int REQUEST_SHOW_SERIAL = 0;
	public static final String INTENT_CHNNEL_NAME = "chnnelName";
	public static final String INTENT_CHNNEL_URL = "chnnelURL";
	public static final String INTENT_PLAYER_TYPE = "playerType";
	// 定義動作狀態
	public static final String ACTION_DEFAULT = "Default";
	public static final String ACTION_PREVIOUS = "Previous";
	public static final String ACTION_NEXT = "Next";
	// 定義Player型態
	public static final String TYPE_RTSP = "RTSP";
	public static final String TYPE_RTMP = "RTMP";
	// 定義Player型態(ID)
	public static final int TYPE_NO_ID = 0;
	public static final int TYPE_RTMP_ID = 1;
	public static final int TYPE_RTSP_ID = 2;
	
	// 定義類別變數
	private SharedPreferences preference;
	//
	public static Application applocation;
	private String serial = "";
	public String returnChannel ="";
	
	@Override
	public void onCreate() {
		
		applocation = this;
		preference = PreferenceManager.getDefaultSharedPreferences(this);
		// Caches the stored serial in the serial field, although getSerial reads the preference
		// directly on each call.
		reloadPreference();
		super.onCreate();
	}
	
	/**
	 * 取得目前applocation
	 */
	public static Application getApplocation(){
		return applocation;
	}
	
	/**
	 * 重新整理Data內容
	 */
	public void reloadPreference()
	{
		serial = preference.getString(PK_SERIAL, "");
	}
		
	/**
	 * 取得目前序號
	 */
	public String getSerial() {
		// Returns an empty string when no serial is stored, which GoldenSTBActivity treats as "ask
		// for a serial".
		return preference.getString(PK_SERIAL, "");
	}
	 
	/**
	 * 移除序號
	 */
	public void removeSerial() {
		// commit writes the removal synchronously and returns only when it is finished.
		preference.edit().remove(PK_SERIAL).commit();
	}
	
	
	
	/**
	 * 設定後台回傳的頻道列表
	 */
	public void setChannelString(String channelString) {
		returnChannel = channelString;
	}
	
	/**
	 * 取得後台回傳的頻道列表
	 */
	public String getChannelString() {
		return returnChannel;
	}
	
	
	/**
	 * 檢查是否連上網路
	 */
	public boolean isConnect(Context context) {
		
		// getActiveNetworkInfo returns null when there is no active network; the resulting
		// exception is caught, so that case, like any other failure, returns false.
		try {
	    // 獲取手機所有連接管理對象（包括對wi-fi,net等連接的管理）
			ConnectivityManager connManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // 獲取NetworkInfo對象
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info.isConnected()) {
				return true;
			} 
		}catch (Exception e) {
			Log.d(TAG, "isConnect Error", e);
		}
		return false;
	}
	
	
}
