package com.telbetix.api.apiservice.models.actions;

import com.telbetix.api.apiservice.models.actions.pre.PreTransformerContext;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;

import java.util.TreeMap;

/**
 * This interface  is responsible to convert the input parameters into a connector specific format,
 * taken from the request made.
 */
public interface TransformerInterfacePre {
    /**
     * @param request The request
     * @param connector The connector
     * @param inputParameters The input parameters
     * @return the transformed input
     */
    String pre(HttpServletRequest request, HttpServlet connector, TreeMap<String, String> inputParameters);
    /**
     * A second abstract variant taking a single context instead of request, connector and
     * parameters. It has no default, so implementers must provide both.
     */
    String pre(PreTransformerContext context);
}
