/*
 * Holds the session id that AuthorizationFilter attaches to each authorized request under
 * CONTEXT_PROPERTY; it is empty unless the mode was USER_SCOPE_APIKEY.
 */
package com.telbetix.api.apiservice.models;

public class TelbetixApiContext 
{
    public static final String CONTEXT_PROPERTY = "context"; 
    private String sessionid;
    
    public TelbetixApiContext (String sessionId)
    {
        this.sessionid = sessionId;
    }

    /**
     * @return the sessionid
     */
    public String getSessionId()
    {
        return sessionid;
    }

    /**
     * @param sessionId the sessionid to set
     */
    public void setSessionId(String sessionId)
    {
        this.sessionid = sessionId;
    }
    
}
