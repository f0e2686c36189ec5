/*
 * Checks how ApiKeyManager handles expiry. A key signed with an expiry in the past is refused by
 * verify, while a key signed by the one-argument manager after more than a second still verifies.
 * Both sign claims that hold only the session id S42.
 */
package com.telbetix.api.apiservice.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class ApiKeyManagerTest {

	/**
	 * Signs claims holding S42 with the given secret and expiry.
	 */
	private static String sign(String secret, Instant expiry) throws Exception {
		ApiKeyClaims claims = new ApiKeyClaims();
		claims.setSessionId("S42");
		return new ApiKeyManager(secret, expiry).sign(claims);
	}

	@Test
	void expiredKeyIsRefused() throws Exception {
		String expired = sign("secret", Instant.now().minusSeconds(60));
		// The verifying manager has the same secret, so only the past expiry can cause the
		// refusal.
		assertThrows(Exception.class, () -> new ApiKeyManager("secret").verify(expired));
	}

	@Test
	void keyOfTheOneArgumentManagerIsAcceptedLater() throws Exception {
		ApiKeyManager manager = new ApiKeyManager("secret");
		// The key is signed more than a second after the manager was built, and it must still
		// verify and give back S42.
		Thread.sleep(1100);
		ApiKeyClaims claims = new ApiKeyClaims();
		claims.setSessionId("S42");
		assertEquals("S42", manager.verify(manager.sign(claims)).getSessionId());
	}
}
