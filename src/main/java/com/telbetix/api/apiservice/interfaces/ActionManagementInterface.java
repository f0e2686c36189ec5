/*
 * Declares four action operations. Each receives the request's connector and the servlet request
 * and response, and returns nothing, so results go out through the response. Two of them also take
 * a path string.
 */
package com.telbetix.api.apiservice.interfaces;

import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public interface ActionManagementInterface 
{
    public void actions(TelbetixApiConnector connector, HttpServletRequest request, HttpServletResponse response);
    
    public void availableActions(TelbetixApiConnector connector, HttpServletRequest request, HttpServletResponse response, String path);
    
    public void runAction(TelbetixApiConnector connector, HttpServletRequest request, HttpServletResponse response, String path);
    
    public void reloadActions(TelbetixApiConnector connector, HttpServletRequest request, HttpServletResponse response);

}
