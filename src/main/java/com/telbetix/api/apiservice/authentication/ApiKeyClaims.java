package com.telbetix.api.apiservice.authentication;

/**
 * The claims carried by a user scoped API key.
 */
public class ApiKeyClaims {

    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
