package cn.solvetor.common.util;

import cn.solvetor.exception.FantException;

/**
 * 替身（stand-in）：平台公共库的断言工具，条件不成立时抛出 FantException。
 */
public class FantAssert {

	public static void isTrue(boolean expression, String message) {
		if (!expression) {
			throw new FantException(message);
		}
	}

	public static void notNull(Object object) {
		notNull(object, "参数不能为空");
	}

	public static void notNull(Object object, String message) {
		isTrue(object != null, message);
	}
}
