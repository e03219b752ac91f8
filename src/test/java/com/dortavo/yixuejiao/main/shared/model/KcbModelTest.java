/*
 * Checks how KcbModel turns timetable rows into a grid with one row per period (Yxj_b_kc.J_LIMIT)
 * and one column per weekday. getLimit is the number of days the grid shows. getJsKcbList reads a
 * teacher's rows, each holding a weekday number in column 2 and the class for each period in the
 * columns from 3 on. getXsKcbList reads a class's rows, each holding the weekday in column 0 and
 * the subject for each period in the columns from 1 on. A day with no row, or a null cell, shows
 * as an empty string.
 */
package com.dortavo.yixuejiao.main.shared.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import eb.pub.ListWrap;

/**
 * Timetable grids (KcbModel): eight periods by the days that have lessons, built from a teacher's
 * rows (class of each period per weekday) or a class's rows (subject of each period per weekday).
 */
public class KcbModelTest {

	/**
	 * Wraps the rows in a mutable list, as the timetable query result would be.
	 */
	private static ListWrap<Object[]> rows(Object[]... rows) {
		ListWrap<Object[]> w = new ListWrap<Object[]>();
		w.setList(new ArrayList<Object[]>(Arrays.asList(rows)));
		return w;
	}

	@Test
	public void teachersGridHasTheirClassesAndReachesSaturdayWhenTaught() {
		// In each row, column 2 is the weekday (1 and 6) and columns 3 to 10 are periods 1 to 8;
		// the first two columns are not read by these assertions.
		KcbModelList grid = KcbModel.getJsKcbList(rows(
				new Object[] { "x", "y", "1", "初一(1)", "", "", "", "", "", "", "" },
				new Object[] { "x", "y", "6", "", "", "初一(2)", "", "", "", "", "" }));
		// A row for day 6 widens the grid to six days, Monday to Saturday.
		assertEquals(6, grid.getLimit());
		List<KcbModel> list = grid.getList();
		// The grid always has J_LIMIT period rows, however many input rows there are.
		assertEquals(Yxj_b_kc.J_LIMIT, list.size());
		assertEquals("1", list.get(0).getJie());
		assertEquals("初一(1)", list.get(0).get("monday"));
		assertEquals("", list.get(0).get("tuesday"));
		// Day 6's third period cell (column 5) is 初一(2), so it appears in grid row 2 under
		// Saturday.
		assertEquals("初一(2)", list.get(2).get("saturday"));
		assertEquals("", list.get(2).get("sunday"));
	}

	@Test
	public void classGridHasTheSubjectsOfEachDay() {
		List<Object[]> week = new ArrayList<Object[]>();
		for (int d = 1; d <= 5; d++) {
			// Wednesday's third period is null, which must come out as an empty string.
			week.add(new Object[] { String.valueOf(d), "语文", "数学", d == 3 ? null : "英语", "物理", "化学", "生物", "政治", "历史" });
		}
		KcbModelList grid = KcbModel.getXsKcbList(rows(week.toArray(new Object[0][])));
		// Only Monday to Friday have rows, so the grid is five days wide.
		assertEquals(5, grid.getLimit());
		assertEquals("数学", grid.getList().get(1).get("friday"));
		assertEquals("", grid.getList().get(2).get("wednesday"));
		// Grid row 7 is the eighth period, from column 8 of Monday's row.
		assertEquals("历史", grid.getList().get(7).get("monday"));

		// no timetable: one empty row of Monday to Friday
		KcbModelList blank = KcbModel.getXsKcbList(null);
		// With no rows at all the grid is one empty row, five days wide.
		assertEquals(5, blank.getLimit());
		assertEquals(1, blank.getList().size());
		assertEquals("", blank.getList().get(0).get("monday"));
	}

	@Test
	public void classGridWithLessonsOnTwoDaysSpansTheWeekToSunday() {
		// The second row's day is KcbModel.WBK instead of a weekday number.
		KcbModelList grid = KcbModel.getXsKcbList(rows(
				new Object[] { "1", "语文", "数学", "英语", "物理", "化学", "生物", "政治", "历史" },
				new Object[] { KcbModel.WBK, "美术", "", "", "", "", "", "", "" }));
		// The WBK row puts its lessons under Sunday, which widens the grid to all seven days.
		assertEquals(7, grid.getLimit());
		assertEquals("语文", grid.getList().get(0).get("monday"));
		// Friday has no row here, so its cell is empty even though the grid spans the whole week.
		assertEquals("", grid.getList().get(0).get("friday"));
		assertEquals("美术", grid.getList().get(0).get("sunday"));
	}
}
