package com.telbetix.api.apiservice.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class ApiKeyManagerTest {

	private static String sign(String secret, Instant expiry) throws Exception {
		ApiKeyClaims claims = new ApiKeyClaims();
		claims.setSessionId("S42");
		return new ApiKeyManager(secret, expiry).sign(claims);
	}

	@Test
	void signedKeyGivesItsSessionBack() throws Exception {
		assertEquals("S42", new ApiKeyManager("secret").verify(sign("secret", Instant.now().plusSeconds(60))).getSessionId());
	}

	@Test
	void expiredKeyOrKeyOfAnotherSecretIsRefused() throws Exception {
		String expired = sign("secret", Instant.now().minusSeconds(60));
		assertThrows(Exception.class, () -> new ApiKeyManager("secret").verify(expired));
		String other = sign("other", Instant.now().plusSeconds(60));
		assertThrows(Exception.class, () -> new ApiKeyManager("secret").verify(other));
	}
}
