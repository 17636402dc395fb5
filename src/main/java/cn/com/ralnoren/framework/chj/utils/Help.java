package cn.com.ralnoren.framework.chj.utils;

/**
 * 用户类型标识，由SPFUtils.setUserNature保存，用equals比较
 */
public class Help {
	/* 个人用户 */
	public static final String personage = "personage";
	/* 企业用户 */
	public static final String enterprise = "enterprise";
}
