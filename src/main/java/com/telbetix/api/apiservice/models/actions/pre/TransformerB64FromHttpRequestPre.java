/*
 * Turns an incoming request into one Base64 string. The context-based pre method copies each
 * request header into a JSON object and pairs it with the already parsed JSON body under the keys
 * "headers" and "body". It then serialises that object and encodes its UTF-8 bytes with the
 * standard Base64 encoder. The older overload, which takes the raw request, servlet and variable
 * map, does no work and returns null.
 */
package com.telbetix.api.apiservice.models.actions.pre;

import com.telbetix.api.apiservice.models.actions.TransformerInterfacePre;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.TreeMap;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransformerB64FromHttpRequestPre implements TransformerInterfacePre {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransformerB64FromHttpRequestPre.class);

    @Override
    public String pre(PreTransformerContext context) {

        // get json body
        JSONObject jsonBody = context.getJsonObjectParameters();

        // Create json
        JSONObject response = new JSONObject();

        // HEADERS
        JSONObject jsonHeaders = new JSONObject();
        Enumeration<String> headerNames = context.getRequest().getHeaderNames();

        while (headerNames.hasMoreElements()) {
            String name = headerNames.nextElement();
            String header = context.getRequest().getHeader(name);
            // Square brackets are stripped from each header value, so "[a, b]" is stored as "a,
            // b". The servlet getHeader call gives only the first value for a repeated name, so
            // any later values for that name are not copied.
            jsonHeaders.put(name, header.replace("[", "").replace("]", ""));
        }
        // Only the names are logged: the values carry credentials and session tokens.
        LOGGER.info("Headers: {}", !jsonHeaders.isEmpty() ? jsonHeaders.keySet().toString() : "no headers found");

        // Add headers to json
        response.put("headers", jsonHeaders);

        LOGGER.info("Body: {}", jsonBody != null ? jsonBody.toString() : "no body found");

        // When the body is null, org.json's put removes the key instead of storing it, so the
        // encoded JSON then has no "body" entry at all.
        response.put("body", jsonBody);

        // Encode Base64
        String b64Response = Base64.getEncoder().encodeToString(response.toString().getBytes(StandardCharsets.UTF_8));
        // Its length only, since the Base64 text holds the header values.
        LOGGER.info("B64Response: {} characters", b64Response != null ? b64Response.length() : "no b64response found");

        return b64Response;
    }

    @Override
    public String pre(HttpServletRequest aRequest, HttpServlet aConnector, TreeMap<String, String> aVarListFromRequest) {

        // inutile questo transformer
        return null;
    }
}
