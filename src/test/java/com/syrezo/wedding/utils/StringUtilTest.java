/*
 * Unit tests of StringUtil and TimeUtil conversions that read the app's string resources through
 * Robolectric's application context. Sex labels map to codes "0" to "2", and relation names map to
 * 1-based codes. Unknown input converts to "". Day counts to a target date are 0 to 2 within two
 * days and -1 otherwise.
 */
package com.syrezo.wedding.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.syrezo.wedding.R;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void isNotEmptyIsTrueOnlyForText() {
		assertTrue(StringUtil.isNotEmpty("a"));
		assertFalse(StringUtil.isNotEmpty(""));
		assertFalse(StringUtil.isNotEmpty(null));
	}

	@Test
	public void sideLabelsAndCodesConvertBothWays() {
		String[] labels = { context.getString(R.string.woman), context.getString(R.string.man),
				context.getString(R.string.both) };
		for (int i = 0; i < labels.length; i++) {
			// Codes follow label order: woman is "0", man "1" and both "2", in both directions.
			assertEquals(i + "", StringUtil.from2String(context, labels[i]));
			assertEquals(labels[i], StringUtil.number2From(context, i + ""));
		}
		assertEquals("", StringUtil.from2String(context, ""));
		// An empty label and the out-of-range code "3" both give "".
		assertEquals("", StringUtil.number2From(context, "3"));
	}

	@Test
	public void relationCodeNIsTheNthRelation() {
		String[] relations = context.getResources().getStringArray(R.array.bless_relations);
		for (int i = 0; i < relations.length; i++) {
			// Relation codes are 1-based: the array's first entry is "1".
			assertEquals((i + 1) + "", StringUtil.relationship2String(context, relations[i]));
			assertEquals(relations[i], StringUtil.number2relation(context, (i + 1) + ""));
		}
		assertEquals("", StringUtil.relationship2String(context, ""));
		// Code "0", below the range, and null both give "".
		assertEquals("", StringUtil.number2relation(context, "0"));
		assertEquals("", StringUtil.number2relation(context, null));
	}

	@Test
	public void daysBeforeATargetAreZeroToTwoAndAPassedDateIsMinusOne() {
		// A date two days back and one three days ahead both give -1; today and the next two days
		// give 0, 1 and 2.
		int[] offsets = { -2, 0, 1, 2, 3 };
		int[] expected = { -1, 0, 1, 2, -1 };
		for (int i = 0; i < offsets.length; i++) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, offsets[i]);
			// The formatted date is also the assertion message, so a failure shows which day went
			// wrong.
			String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
			assertEquals(date, expected[i], TimeUtil.getSeveralDaysBeforeTarget(date));
		}
	}
}
