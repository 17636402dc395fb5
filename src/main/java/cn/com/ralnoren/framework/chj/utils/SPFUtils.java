package cn.com.ralnoren.framework.chj.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据共享类：登录状态与用户信息保存在SharedPreferences中，null 即清除该项
 */
public class SPFUtils {
	/**
	 * Set by the constructor. The static methods need an SPFUtils to have been created once before
	 * they are used.
	 */
	private static SharedPreferences sp;

	public SPFUtils(Context context) {
		sp = context.getSharedPreferences("chj", Context.MODE_PRIVATE);
	}

	private static void put(String key, String value) {
		// commit writes synchronously on the calling thread.
		sp.edit().putString(key, value).commit();
	}

	public static void setLoginState(boolean state) {
		sp.edit().putBoolean("loginState", state).commit();
	}

	public static boolean getLoginState() {
		// Reads as logged out until a state has been stored.
		return sp.getBoolean("loginState", false);
	}

	public static void setSessId(String sessId) {
		put("sessId", sessId);
	}

	public static String getSessId() {
		return sp.getString("sessId", null);
	}

	public static void setUserId(String userId) {
		put("userId", userId);
	}

	public static String getUserId() {
		return sp.getString("userId", null);
	}

	public static void setUserName(String userName) {
		put("userName", userName);
	}

	public static void setUserTelePhone(String telephone) {
		put("telephone", telephone);
	}

	public static String getUserTelePhone() {
		return sp.getString("telephone", null);
	}

	public static void setHeadImg(String headImg) {
		put("headImg", headImg);
	}

	public static String getHeadImg() {
		return sp.getString("headImg", null);
	}

	public static void setUserNature(String nature) {
		put("nature", nature);
	}

	public static String getUserNature() {
		return sp.getString("nature", null);
	}
}
