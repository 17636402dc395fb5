/*
 * Holds the pattern that Tools.isMobileNO matches phone numbers against.
 */
package cn.com.ralnoren.framework.chj.utils;

/**
 * 手机号码格式：1开头的11位大陆手机号
 */
public class UpAndLower {
	public static String regex = "^1[3-9]\\d{9}$";
}
