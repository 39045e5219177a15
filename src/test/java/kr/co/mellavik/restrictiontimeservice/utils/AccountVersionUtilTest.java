/*
 * Pins down getVersionCompare(first, second) on dotted version strings. The result states whether
 * the first version is above, equal to or below the second.
 */
package kr.co.mellavik.restrictiontimeservice.utils;

import static kr.co.mellavik.restrictiontimeservice.utils.VersionUtil.VER_EQUAL;
import static kr.co.mellavik.restrictiontimeservice.utils.VersionUtil.VER_LOWER;
import static kr.co.mellavik.restrictiontimeservice.utils.VersionUtil.VER_UPPER;
import static kr.co.mellavik.restrictiontimeservice.utils.VersionUtil.getVersionCompare;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The version rule behind the launch's update dialog: the app's version against the server's minVersion. */
public class AccountVersionUtilTest {

	@Test
	public void sameLengthComparesEveryDigit() {
		assertEquals(VER_UPPER, getVersionCompare("1.2.0", "1.1.9"));
		assertEquals(VER_EQUAL, getVersionCompare("1.2", "1.2"));
		assertEquals(VER_LOWER, getVersionCompare("1.2", "1.3"));
		assertEquals(VER_UPPER, getVersionCompare("2.0", "1.9"));
	}

	@Test
	public void differentLengthsCompareMajorAndMinorThenTheLongerWins() {
		assertEquals(VER_UPPER, getVersionCompare("1.3.0", "1.2"));
		assertEquals(VER_LOWER, getVersionCompare("1.0.0", "2.0"));
		assertEquals(VER_UPPER, getVersionCompare("1.2.1", "1.2"));
		// 2.0 beats 1.9.9 on the major digit before the lengths are looked at.
		assertEquals(VER_UPPER, getVersionCompare("2.0", "1.9.9"));
		assertEquals(VER_LOWER, getVersionCompare("1.2", "1.3.0"));
		// Major and minor are equal here and the lengths are 2 and 3. The longer string wins even
		// though its extra digit is 0, so 1.2 is lower than 1.2.0.
		assertEquals(VER_LOWER, getVersionCompare("1.2", "1.2.0"));
	}
}
