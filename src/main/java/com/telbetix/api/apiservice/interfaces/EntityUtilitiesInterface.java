/*
 * Declares a single text-search operation on a connector, which writes its result to the response
 * instead of returning it.
 */
package com.telbetix.api.apiservice.interfaces;

import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public interface EntityUtilitiesInterface 
{

	void searchbytext(TelbetixApiConnector connector, HttpServletRequest request, HttpServletResponse response, String path);

}
