/*
 * Builds JSON text with JSONStringer and checks both the finished text and the null it gives while
 * an object or array is still open.
 */
package com.evreno.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JSONStringerTest {

	@Test
	public void buildsTextWithJSONString() {
		JSONString point = new JSONString() {
			public String toJSONString() {
				// A JSONString's text goes in as is, not quoted.
				return "{\"x\":1}";
			}
		};
		String text = new JSONStringer().object()
				.key("list").array().value("a").value(true).endArray()
				.key("n").value(2.5)
				.key("p").value(point)
				.endObject().toString();
		assertEquals("{\"list\":[\"a\",true],\"n\":2.5,\"p\":{\"x\":1}}", text);
	}

	@Test
	public void unbalancedIsNull() {
		JSONStringer stringer = new JSONStringer();
		// An object and an array are left open, so toString has no complete text.
		stringer.object().key("a").array();
		assertNull(stringer.toString());
	}
}
