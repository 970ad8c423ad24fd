/*
 * Checks that Utils.fromJson turns a JSON array of home-page ads into ADItems in array order. The
 * second element tests the lenient reading: a linkType given as the text "1" still yields the int
 * 1, and a key missing from the object, such as titleName, yields the empty string.
 */
package com.zalvonix.chunan.common;

import static org.junit.Assert.assertEquals;

import com.zalvonix.chunan.entity.ADItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void fromJsonMapsEachAdOfTheHomePage() {
		List<ADItem> ads = Utils.fromJson("[{\"shopID\":\"3\",\"ADID\":\"11\",\"imagePath\":\"a.png\","
				+ "\"linkPath\":\"http://x/y.html\",\"linkType\":3,\"titleName\":\"活动\"},"
				+ "{\"ADID\":\"12\",\"imagePath\":\"b.png\",\"linkPath\":\"8\",\"linkType\":\"1\"}]");
		assertEquals(2, ads.size());
		ADItem web = ads.get(0);
		assertEquals("3|11|a.png|http://x/y.html|3|活动", web.getShopID() + "|" + web.getADID() + "|"
				+ web.getImagePath() + "|" + web.getLinkPath() + "|" + web.getLinkType() + "|" + web.getTitleName());
		// 文本形式的linkType也认，缺的键为""
		ADItem product = ads.get(1);
		assertEquals(1, product.getLinkType());
		assertEquals("8", product.getLinkPath());
		assertEquals("", product.getTitleName());
	}
}
