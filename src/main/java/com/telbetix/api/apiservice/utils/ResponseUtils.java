package com.telbetix.api.apiservice.utils;

import com.google.gson.Gson;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Funzionalità di supporto relative alla produzione di risposte da servlet 
 */
public class ResponseUtils {
	
	/** produco una response in formato json
	 * @param response
	 * @param servletResponse
	 */
	public static void writeJsonResponse(Object response, HttpServletResponse servletResponse) {
		try {
			String json = new Gson().toJson(response);
			servletResponse.setContentType("application/json");
			servletResponse.getWriter().write(json);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ParsingException(new TelbetixInternalResponse(e.getMessage(), null));
		}
	}
}
