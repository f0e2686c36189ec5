package com.telbetix.api.apiservice.filters;

import com.telbetix.api.apiservice.TelbetixApi;
import com.telbetix.api.apiservice.configurations.TelbetixApiPropertiesHandler;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

public class TelbetixApiRestFilter extends TelbetixApi implements Filter{


    /**
     * Set the property apiKeyProperty in the request for the rest authentication
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        
        // Same as A39Filter, but reads the connector's restApiKey property, with telbetix as the
        // default connector.
        String connectorName = ((HttpServletRequest) request).getHeader("connector-name");
        if(connectorName==null)
            connectorName="telbetix";
        
        String apiKeyProperty = TelbetixApiPropertiesHandler.getInstance().getProperties(connectorName).getProperty(connectorName + ".restApiKey");
        // Stored under the name AuthorizationFilter reads in APIKEY mode, so this filter must run
        // before it. Without the property the attribute stays unset, and APIKEY answers 401.
        request.setAttribute(AuthorizationFilter.API_KEY_PROPERTY, apiKeyProperty != null ? apiKeyProperty.trim() : null);        
        
        chain.doFilter(request, response);
    };
}
