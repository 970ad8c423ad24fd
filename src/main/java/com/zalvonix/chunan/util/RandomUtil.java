/*
 * Builds a random string of iLen characters: type 0 gives decimal digits, 1 gives letters q to z,
 * and 2 gives base-36 digits and lowercase letters. A negative length becomes 5, a length of 0
 * returns an empty string, and any other type becomes 2.
 */
package com.zalvonix.chunan.util;

import java.util.Random;

public class RandomUtil {
	public static final String CreateRadom(int iLen, int iType) {
		String strRandom = "";
		Random rnd = new Random();

		if (iLen < 0)
			iLen = 5;
		if (iType > 2 || iType < 0)
			iType = 2;

		switch (iType) {
		case 0:
			for (int iLoop = 0; iLoop < iLen; iLoop++)
				strRandom += Integer.toString(rnd.nextInt(10));
			break;
		case 1:
			// 只生成 q~z 之间的小写字母
			for (int iLoop = 0; iLoop < iLen; iLoop++)
				strRandom += Integer.toString(35 - rnd.nextInt(10), 36);
			break;
		case 2:
			for (int iLoop = 0; iLoop < iLen; iLoop++)
				strRandom += Integer.toString(rnd.nextInt(36), 36);
			break;
		default:
			break;
		}
		return strRandom;
	}
}
