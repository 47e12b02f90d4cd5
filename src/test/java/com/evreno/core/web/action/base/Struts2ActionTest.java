/*
 * Checks that Struts2Action's print, redirect and forward helpers reach a Spring mock response
 * with the expected content type, body, redirect URL or forward URL.
 */
package com.evreno.core.web.action.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class Struts2ActionTest {

	static class TestAction extends Struts2Action {
		private static final long serialVersionUID = 1L;
	}

	private static TestAction action(MockHttpServletResponse response) {
		TestAction action = new TestAction();
		// Both request and response must be set, since forwards go through the request's
		// dispatcher.
		action.setServletRequest(new MockHttpServletRequest());
		action.setServletResponse(response);
		return action;
	}

	@Test
	public void printsRedirectsAndForwards() throws Exception {
		// Each case uses a new response because a mock response keeps its earlier content, type
		// and redirect.
		MockHttpServletResponse response = new MockHttpServletResponse();
		action(response).print("{\"a\":1}");
		assertEquals("application/json; charset=utf-8", response.getContentType());
		assertEquals("{\"a\":1}", response.getContentAsString());

		response = new MockHttpServletResponse();
		// The é must round-trip, which needs the writer's charset to match the declared utf-8.
		action(response).printHTML("<p>é</p>");
		assertEquals("text/html; charset=utf-8", response.getContentType());
		assertEquals("<p>é</p>", response.getContentAsString());

		response = new MockHttpServletResponse();
		action(response).printXML("<a/>");
		assertEquals("text/xml; charset=utf-8", response.getContentType());
		assertEquals("<a/>", response.getContentAsString());

		response = new MockHttpServletResponse();
		action(response).printBinary(new byte[] { 1, 2, 3 });
		// Bytes go out unchanged through the output stream, with no charset involved.
		assertArrayEquals(new byte[] { 1, 2, 3 }, response.getContentAsByteArray());

		response = new MockHttpServletResponse();
		action(response).gotoUrl("/login");
		assertEquals("/login", response.getRedirectedUrl());

		response = new MockHttpServletResponse();
		action(response).forwardUrl("/page.jsp");
		// The mock request's dispatcher records a forward on the response instead of running the
		// page.
		assertEquals("/page.jsp", response.getForwardedUrl());
	}
}
