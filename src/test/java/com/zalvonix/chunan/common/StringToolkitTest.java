/*
 * Pins replaceStr's masking: 11 characters keep three at the front and four at the back; 8 lose
 * one character and 5 lose three; one or two characters become the first character plus one star;
 * empty stays empty.
 */
package com.zalvonix.chunan.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringToolkitTest {

	@Test
	public void replaceStrMasksTheMiddleOfAnAccount() {
		assertEquals("138****5678", StringToolkit.replaceStr("13812345678"));
		assertEquals("abc*defg", StringToolkit.replaceStr("abcXdefg"));
		assertEquals("a***e", StringToolkit.replaceStr("abcde"));
		assertEquals("a*", StringToolkit.replaceStr("ab"));
		assertEquals("a*", StringToolkit.replaceStr("a"));
		assertEquals("", StringToolkit.replaceStr(""));
	}
}
