/*
 * Shared key names and the timeout used by HTTP requests.
 */
package com.alderia.finance.utils;

public class Constant {
	public static final String NUMBER="number";
	public static final String PWD="pwd";

	//服务器连接超时时间设置,单位毫秒
	public static final int TIMEOUT = 30000;
}
