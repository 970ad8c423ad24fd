/*
 * Checks that PayResult splits an Alipay answer of the form resultStatus={…};memo={…};result={…}
 * into its three brace-wrapped values, with empty braces and an empty input both giving empty
 * strings.
 */
package com.zalvonix.chunan.pay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

	@Test
	public void parsesTheThreePartsOfAnAlipayAnswer() {
		PayResult paid = new PayResult("resultStatus={9000};memo={处理成功};result={partner=\"2088\"&success=\"true\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("处理成功", paid.getMemo());
		assertEquals("partner=\"2088\"&success=\"true\"", paid.getResult());
		PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消};result={}");
		assertEquals("6001", cancelled.getResultStatus());
		assertEquals("", cancelled.getResult());
		assertEquals("", new PayResult("").getResultStatus());
	}
}
