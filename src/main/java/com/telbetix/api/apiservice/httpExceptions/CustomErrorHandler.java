package com.telbetix.api.apiservice.httpExceptions;

import com.google.gson.Gson;
import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseGet;

import java.io.PrintWriter;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.ErrorHandler;

/**
 * Genera una risposta json in caso di errore
 */
public class CustomErrorHandler extends ErrorHandler{

    /**
     * Replaces Jetty's JSON error body with a TelbetixHTTPResponseGet. The code argument is not used:
     * the body always carries the fixed values 10 and 500, whatever the actual status.
     */
    @Override
    protected void writeErrorJson(Request request, PrintWriter writer, int code, String message, Throwable cause, boolean showStacks) 
    {
        TelbetixHTTPResponse telbetixResponse = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.ERROR, TelbetixApiConfig.MSG011, message, 10, 500, TelbetixHTTPResponse.TelbetixMessageMode.TN, null);
        String json = new Gson().toJson(telbetixResponse);
        writer.write(json);
    }
}
