/*
 * Fixes the string rules of TokenUtils and FunUtils: the API key check, Basic token decoding,
 * reading a bracketed value out of a fun, and placing a session id into it.
 */
package com.telbetix.api.apiservice.utils;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.telbetix.api.apiservice.models.exceptions.TokenFormatException;

import java.util.Base64;

import org.junit.jupiter.api.Test;

class TokenAndFunUtilsTest {

	@Test
	void noConfiguredApiKeyAcceptsAnyKey() {
		// An empty configured key turns the check off for any key given.
		assertDoesNotThrow(() -> TokenUtils.checkApiKey("any", ""));
	}

	@Test
	void basicTokenRefusesOtherFormats() {
		// Both a Bearer scheme and a Basic payload with no colon ("usr") are refused.
		assertThrows(TokenFormatException.class, () -> TokenUtils.extractInfoFromToken("Bearer abc"));
		assertThrows(TokenFormatException.class,
				() -> TokenUtils.extractInfoFromToken("Basic " + Base64.getEncoder().encodeToString("usr".getBytes())));
	}

	@Test
	void basicTokenKeepsColonsAndEmptyPasswords() throws Exception {
		// The password is everything after the first colon, so "usr:p:w" gives "p:w". A trailing
		// colon gives an empty password rather than an error.
		assertEquals("p:w", TokenUtils.extractInfoFromToken("Basic " + Base64.getEncoder().encodeToString("usr:p:w".getBytes())).getPassword());
		assertEquals("", TokenUtils.extractInfoFromToken("Basic " + Base64.getEncoder().encodeToString("usr:".getBytes())).getPassword());
	}

	@Test
	void valueBetweenBracketsFollowsNestingAndIsNullWhenUnclosedOrMissing() {
		// The value runs to the bracket that matches the key's, counting nested pairs, so
		// "SS(TKN(12) X)" yields "TKN(12) X". An unclosed group or a missing key gives null.
		assertEquals("TKN(12) X", FunUtils.getValueOfSpecificKeyValueBetweenBrackets("F(A;B;C) SS(TKN(12) X) 1(A)", "SS"));
		assertNull(FunUtils.getValueOfSpecificKeyValueBetweenBrackets("F(A;B;C) 1(A", "1"));
		assertNull(FunUtils.getValueOfSpecificKeyValueBetweenBrackets("F(A;B;C) 1(A)", "SS"));
	}

	@Test
	void sessionIdGoesIntoTheSsGroupOrANewOne() {
		// The TKN group goes first inside an existing SS group. With no SS group, a new one is
		// appended after a space.
		assertEquals("F(A;B;C) SS(TKN(7) X(1))", FunUtils.addSessionId("F(A;B;C) SS(X(1))", "7"));
		assertEquals("F(A;B;C) SS(TKN(7))", FunUtils.addSessionId("F(A;B;C)", "7"));
	}
}
