package com.velvirex.buyer.util;

/**
 * 用于项目发布前屏蔽日志的打印
 * 
 * 
 */
public enum LogLevel {
	/**
	 * Only two levels exist: everything printed or nothing printed.
	 */
	FULL,// 完全开放日志
	NONE// 屏蔽所有日志
}
