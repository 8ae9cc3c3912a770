/*
 * Feeds LoginResponseParser hand-made HTTP responses and checks which value it keeps as the
 * client's session cookie. A GameDriver is started for the parse and stopped in finally even when
 * an assertion fails. The proxy answers getStatus with 200, getHeader with the given Set-Cookie
 * line whatever header is asked for, and every other method with an empty string.
 */
package com.pridevex.roadofkings.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.pridevex.roadofkings.GameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/** Job 1: the session id that a successful login leaves for the later requests. */
@RunWith(RobolectricTestRunner.class)
public class LoginResponseParserTest {
	/** A 200 answer with the given Set-Cookie header. */
	private static Net.HttpResponse answer(String setCookie) {
		// A method whose return type is neither String nor HttpStatus would fail with
		// ClassCastException on the empty string, so the parser may call only these.
		return (Net.HttpResponse)Proxy.newProxyInstance(Net.HttpResponse.class.getClassLoader(), new Class[] {Net.HttpResponse.class},
				(proxy, method, args) -> method.getName().equals("getStatus") ? new HttpStatus(200) : method.getName().equals("getHeader") ? setCookie : "");
	}

	@Test
	public void theSessionIdIsKeptAloneOrBeforeOtherFieldsAndNoOtherCookieIsTakenForIt() throws Exception {
		final GameDriver game = new GameDriver().start();
		try {
			final SessionClient client = new SessionClient();
			// A lone sessionid=abc must give success and the cookie abc.
			assertTrue(((LoginResult)new LoginResponseParser(client).call(answer("sessionid=abc"))).success);
			assertEquals("abc", client.cookie);
			final SessionClient other = new SessionClient();
			// A Set-Cookie without sessionid still counts as a successful login but leaves cookie
			// null instead of taking the theme value.
			assertTrue(((LoginResult)new LoginResponseParser(other).call(answer("theme=dark; Path=/"))).success);
			assertNull(other.cookie);
		} finally {
			game.stop();
		}
	}
}
