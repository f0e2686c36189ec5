/*
 * Checks each request's Authorization header against one of three schemes, chosen per connector.
 * The connector-name header picks the connector, with telbetix as the default, and that
 * connector's authenticationType property names the scheme. BASIC validates a user and password
 * through the connector. APIKEY compares against a key an earlier filter stored as a request
 * attribute. USER_SCOPE_APIKEY verifies the header with an ApiKeyManager built from the
 * connector's apiKeySecret and keeps the session id from its claims. That session id, empty in the
 * other modes, reaches later handlers inside a TelbetixApiContext request attribute.
 */
package com.telbetix.api.apiservice.filters;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.api.apiservice.TelbetixApi;
import com.telbetix.api.apiservice.authentication.ApiKeyClaims;
import com.telbetix.api.apiservice.authentication.ApiKeyManager;
import com.telbetix.api.apiservice.configurations.TelbetixApiAuthenticationTypes;
import com.telbetix.api.apiservice.configurations.TelbetixApiProperties;
import com.telbetix.api.apiservice.configurations.TelbetixApiPropertiesHandler;
import com.telbetix.api.apiservice.models.BasicAuthenticationInfo;
import com.telbetix.api.apiservice.models.TelbetixApiContext;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseStandard;
import com.telbetix.api.apiservice.utils.TokenUtils;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.eclipse.jetty.http.HttpHeader;

/**
 * Authorization filters
 */
public class AuthorizationFilter extends TelbetixApi implements Filter{
    /**
     * A singleton handler fetched once per filter instance; it is used both for the authentication
     * type and for the apiKeySecret lookup.
     */
    private TelbetixApiPropertiesHandler telbetixApiPropertiesHandler = TelbetixApiPropertiesHandler.getInstance();
    
    /**
     * Constructor
     */
    public AuthorizationFilter() {}
    
    /**
     * Appended to the plain-text body of a failed BASIC login.
     */
    private static final String _message = "Authorization is required";

    /**
     * Key of the property set by Authorization filter on query.
     */
    public static final String API_KEY_PROPERTY = "apiKeyProperty";
    
    /**
     * Works out the authentication type from the connector's properties and checks the
     * Authorization header against it. On success it stores a TelbetixApiContext and continues the
     * chain. On any failure it writes a 401 and the chain stops.
     */
    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException
    {
        TelbetixApiAuthenticationTypes authenticationType = TelbetixApiAuthenticationTypes.NONE;
        boolean authorized;
        // Set before any branch, so it applies on every exit path, including the plain-text error
        // bodies.
        response.setContentType("application/json;charset=UTF-8");
        final HttpServletRequest httpRequest = (HttpServletRequest)request;
        final HttpServletResponse httpResponse = (HttpServletResponse)response;

        TelbetixApiProperties connectorProperties;
        String connectorName = httpRequest.getHeader("connector-name");
        if (connectorName == null)
            connectorName = "telbetix";
        // Starts empty in the try below; only USER_SCOPE_APIKEY replaces it.
        String sessionId;
        try
        {
            connectorProperties = telbetixApiPropertiesHandler.getProperties(connectorName);
            // Enum.valueOf throws on an unknown name and on a missing (null) property, so both
            // cases land in the catch and end the request with a 401.
            authenticationType = TelbetixApiAuthenticationTypes.valueOf(connectorProperties.getProperty(connectorName + ".authenticationType"));
            sessionId = "";
        }
        catch(Exception e)
        {
            // This early failure writes plain text, unlike the JSON body the second catch writes.
            httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.getWriter().println("Auth type not defined in property file");
            return;
        }
        
        try
        {
            // Passed as is to each scheme's helper; any exception a helper throws becomes a 401 in
            // the catch below.
            String authorizationHeader = httpRequest.getHeader(HttpHeader.AUTHORIZATION.asString());
            switch(authenticationType)
            {
                case BASIC:
                    //Basic auth -> Do login 
                    BasicAuthenticationInfo authInfo = TokenUtils.extractInfoFromToken(authorizationHeader);
                    authorized = getConnector(connectorName).validateCredentials(authInfo.getUser(), authInfo.getPassword());
                    
                    // A break leads to the success path after the try. A failure returns here with
                    // a plain-text body instead of the JSON one.
                    if(authorized)
                        break;
                    else
                    {
                        httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                        response.getWriter().println("Not Authorized: " + _message);
                        return;
                    }
                case APIKEY: 
                    // Expects apiKeyProperty to have been set by an earlier filter (A39Filter or
                    // TelbetixApiRestFilter). If it is absent, toString throws and the catch below
                    // answers 401.
                    String key = request.getAttribute(API_KEY_PROPERTY).toString();
                    // The return value is ignored, so this check rejects a key only by throwing.
                    TokenUtils.checkApiKey(authorizationHeader, key);
                    break;
                case USER_SCOPE_APIKEY:
                    // Reads the properties again through the same handler and connector name
                    // rather than reusing connectorProperties.
                    String apiKeySecret = telbetixApiPropertiesHandler.getProperties(connectorName).getProperty(connectorName + ".apiKeySecret");
                    ApiKeyManager apiKeyManager = new ApiKeyManager(apiKeySecret);
                    // A failed verification has to surface as an exception, which the catch turns
                    // into a 401.
                    ApiKeyClaims claims = apiKeyManager.verify(authorizationHeader);
                    //Checking if we have a valid session and getting logged user info
                    sessionId = claims.getSessionId();
                    break;
                // NONE or any type without a case ends here; this IOException is caught just
                // below, and its message becomes the detail of the 401 body.
                default:
                    throw new IOException ("Authentication type not supported. Check configuration");
            }
        }
        
        catch (Exception e)
        {
            httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            // The exception message is serialized by Jackson as the detail of a
            // TelbetixHTTPResponseStandard error.
            response.getWriter().println(new ObjectMapper().writeValueAsString(new TelbetixHTTPResponseStandard(TelbetixHTTPResponse.TelbetixHttpGravity.ERROR, "unauthorized", e.getMessage(), 0 , 0, TelbetixHTTPResponse.TelbetixMessageMode.PN)));
            return;
        }

        // Reached only on success; later handlers find the context under CONTEXT_PROPERTY.
        request.setAttribute(TelbetixApiContext.CONTEXT_PROPERTY, new TelbetixApiContext(sessionId));
        chain.doFilter(request, response);
    }
}
