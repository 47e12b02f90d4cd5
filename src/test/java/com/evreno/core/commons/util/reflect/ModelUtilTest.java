/*
 * Checks ModelUtil.checkRange against the RangeCheck annotations on Order's getters, and
 * ModelUtil.trimModel against its string fields. Each case builds a fresh Order whose defaults
 * pass every check, then breaks one value.
 */
package com.evreno.core.commons.util.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evreno.core.commons.model.RangeCheck;
import com.evreno.core.commons.util.TimeUtil;

import java.util.Date;

import org.junit.Test;

public class ModelUtilTest {

	public static class Order {
		/**
		 * Defaults are in range: count 5 lies in 1..10 and created follows the 2020-01-01 minimum.
		 */
		private Integer count = 5;
		private Date created = TimeUtil.parse("2020-06-01 00:00:00");
		/**
		 * Padded strings let trimModel's effect be seen.
		 */
		private String code = " a ";
		private String note = " b ";
		private Date closed;
		private Long limit;

		@RangeCheck(min = "1", max = "10")
		public Integer getCount() {
			return count;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		@RangeCheck(min = "2020-01-01 00:00:00")
		public Date getCreated() {
			return created;
		}

		public void setCreated(Date created) {
			this.created = created;
		}

		@RangeCheck(max = "2030-01-01 00:00:00", notNull = false)
		public Date getClosed() {
			return closed;
		}

		public void setClosed(Date closed) {
			this.closed = closed;
		}

		@RangeCheck(min = "0", notNull = false)
		public Long getLimit() {
			return limit;
		}

		public void setLimit(Long limit) {
			this.limit = limit;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}
	}

	/**
	 * fail() throws AssertionError, which this catch does not take, so the helper passes only on
	 * IllegalArgumentException.
	 */
	private static void assertOutOfRange(Order order) {
		try {
			ModelUtil.checkRange(order);
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
	}

	@Test
	public void checkRange() {
		// closed and limit are null, which their notNull = false allows despite their bounds
		ModelUtil.checkRange(new Order());

		Order order = new Order();
		// 11 is one above the max of 10.
		order.setCount(11);
		assertOutOfRange(order);

		order = new Order();
		// One second before the minimum date.
		order.setCreated(TimeUtil.parse("2019-12-31 23:59:59"));
		assertOutOfRange(order);

		order = new Order();
		// count's annotation sets no notNull, and a null count is expected to be rejected.
		order.setCount(null);
		assertOutOfRange(order);
	}

	@Test
	public void trimModelKeepsNamed() {
		Order order = new Order();
		// code is trimmed to "a"; note is named, so it keeps its spaces.
		ModelUtil.trimModel(order, "note");
		assertEquals("a", order.getCode());
		assertEquals(" b ", order.getNote());
	}
}
