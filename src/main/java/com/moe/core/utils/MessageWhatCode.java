/*
 * Holds integer message codes; MSG_CODE_NET_ERROR is 100 + MSG_CODE_BASE, which is 101.
 */
package com.moe.core.utils;

public class MessageWhatCode {

	public static final int MSG_CODE_BASE = 1;
	public static final int MSG_CODE_NET_ERROR = 100 + MSG_CODE_BASE;
	
}
