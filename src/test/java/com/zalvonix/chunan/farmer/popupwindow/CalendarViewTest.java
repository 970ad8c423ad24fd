/*
 * Steps CalendarView's month title across a year end. It starts at the current year and month and
 * is stepped right up to December. One more step right gives January of the next year, and two
 * steps left return December, then November.
 */
package com.zalvonix.chunan.farmer.popupwindow;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {

	@Test
	public void monthsStepAcrossTheYearEnd() {
		CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication(), null);
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		assertEquals(year + "年" + (now.get(Calendar.MONTH) + 1) + "月", calendar.getYearAndmonth());
		String title = calendar.getYearAndmonth();
		// Runs zero times when the test runs in December.
		while (!title.equals(year + "年12月")) {
			title = calendar.clickRightMonth();
		}
		assertEquals((year + 1) + "年1月", calendar.clickRightMonth());
		assertEquals(year + "年12月", calendar.clickLeftMonth());
		assertEquals(year + "年11月", calendar.clickLeftMonth());
	}
}
