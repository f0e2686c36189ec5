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

public class A39Filter extends TelbetixApi implements Filter{

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        // Uses the connector named in the connector-name header, or telbetix when the header is
        // absent, and reads that connector's a39Key property.
        String connectorName = ((HttpServletRequest) request).getHeader("connector-name");
        if (connectorName == null)
            connectorName = "telbetix";
        String apiKeyProperty = TelbetixApiPropertiesHandler.getInstance().getProperties(connectorName).getProperty(connectorName + ".a39Key");
        // AuthorizationFilter reads this same attribute name in APIKEY mode, so this filter has to
        // run before it in the chain. Without the property the attribute stays unset, and APIKEY
        // answers 401.
        request.setAttribute(AuthorizationFilter.API_KEY_PROPERTY, apiKeyProperty != null ? apiKeyProperty.trim() : null);
        
        chain.doFilter(request, response);
    };
}
