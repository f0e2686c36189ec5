/*
 * Issues and checks HMAC-SHA256 signed JWTs that carry a session id. sign stamps the current issue
 * time, the optional fixed expiry and the sessionId claim. verify checks a token against the same
 * secret and rebuilds the claims object from that one claim. Both methods use the algorithm built
 * once from the secret in the constructor.
 */
package com.telbetix.api.apiservice.authentication;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.JWTVerifier;

import java.time.Instant;
import java.util.Date;
import java.util.Map;

public class ApiKeyManager {
    private static final String SESSION_ID_CLAIM = "sessionId";

    private final Algorithm algorithm;

    /**
     * Expiry for every signed token; with the one-argument constructor it is null and the tokens
     * carry no expiry.
     */
    private Instant expInstant = null;

    public ApiKeyManager(String apiKeySecret, Instant expInstant) { 
    	
        algorithm = Algorithm.HMAC256(apiKeySecret);
        this.expInstant = expInstant;
    }

    public ApiKeyManager(String apiKeySecret) {
    	
        algorithm = Algorithm.HMAC256(apiKeySecret);
    }

    public String sign(ApiKeyClaims claims) throws Exception {
    	
        Instant now = Instant.now();

        Date iat = Date.from(now);
        
        Date expDate = expInstant != null ? Date.from(expInstant) : null;

        return JWT.create()
                .withIssuedAt(iat)
                .withExpiresAt(expDate)
                .withClaim(SESSION_ID_CLAIM, claims.getSessionId())
                .sign(algorithm);
               
    }

    public ApiKeyClaims verify(String apiKey) throws Exception {
    	
        // No claims are required beyond a valid signature, though the library's verifier still
        // checks the standard time claims such as exp.
        JWTVerifier jwtVerifier = JWT
                .require(algorithm)
                .build();
        
        DecodedJWT decodedJwt = jwtVerifier.verify(apiKey);

        Map<String, Claim> rawClaims = decodedJwt.getClaims();

        ApiKeyClaims claims = new ApiKeyClaims();
        
        // Expects the sessionId claim to be present, as it is on every token produced by sign.
        claims.setSessionId(rawClaims.get(SESSION_ID_CLAIM).asString());
        
        return  claims;
        
    }
    
}
