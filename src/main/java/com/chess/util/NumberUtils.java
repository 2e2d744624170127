/*
 * Lenient integer parsing and fen-to-yuan formatting; Locale.ROOT keeps the decimal point a dot,
 * so 500 gives 5.00.
 */
package com.chess.util;

import java.util.Locale;

public final class NumberUtils {
	/** 解析整数，格式不对时返回0 */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 以分为单位的金额显示成元，如1234显示成12.34 */
	public static String formatAmount(int fen) {
		return String.format(Locale.ROOT, "%.2f", fen / 100.0);
	}
}
