/*
 * Handles the entity text search by passing the search text to the connector and writing the
 * outcome as a TelbetixHTTPResponseGet envelope through ResponseUtils. A JSON result is converted
 * to generic data and sent with status 200. Without one, the envelope carries the connector's
 * message text and status in its place.
 */
package com.telbetix.api.apiservice.v1;

import com.telbetix.api.apiservice.TelbetixApi;
import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;
import com.telbetix.api.apiservice.interfaces.EntityUtilitiesInterface;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseGet;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.ConversionUtils;
import com.telbetix.api.apiservice.utils.ResponseUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelbetixApiEntityUtilities extends TelbetixApi implements EntityUtilitiesInterface {
	protected static final Logger	LOGGER					= LoggerFactory.getLogger(TelbetixApiEntityUtilities.class); 
	
	/** Cerco una terza figura per testo nella versione di default */
	@Override
	public void searchbytext(TelbetixApiConnector connector, HttpServletRequest req, HttpServletResponse res, String textSearch ) {
		
		LOGGER.info(String.format("entity-utility: searchByText for -> \"%s\"",textSearch));
		
		TelbetixInternalResponse  connResp = connector.searchbytext(textSearch);
		
		JSONObject vResp = connResp.getJsonResponse();
	 
		// A null JSON response is taken as a failed search, so here the connector's response must
		// carry a message, whose text and status replace the data.
		if(vResp != null)
		{
		  // Converted to maps and lists so the writer outputs it as plain JSON.
		  Object objRet = ConversionUtils.jsonToObject(vResp.toString());
			TelbetixHTTPResponse response = new TelbetixHTTPResponseGet( TelbetixHTTPResponse.TelbetixHttpGravity.INFO,TelbetixApiConfig.MSG013,TelbetixApiConfig.MSG001, 50, 200, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);
	    ResponseUtils.writeJsonResponse(response, res);
		}else{
			TelbetixHTTPResponse response = new TelbetixHTTPResponseGet( TelbetixHTTPResponse.TelbetixHttpGravity.INFO,TelbetixApiConfig.MSG013,connResp.getMessage().getText(), 50, connResp.getStatus(), TelbetixHTTPResponse.TelbetixMessageMode.TN, null);
	    ResponseUtils.writeJsonResponse(response, res);
		}
	}
	
}
