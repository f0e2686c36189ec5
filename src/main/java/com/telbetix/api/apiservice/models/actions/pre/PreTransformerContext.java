package com.telbetix.api.apiservice.models.actions.pre;

import jakarta.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * What a pre transformer reads: the request and the parameters of its body.
 */
public class PreTransformerContext {

	private final HttpServletRequest request;
	private JSONObject jsonObjectParameters;

	public PreTransformerContext(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public JSONObject getJsonObjectParameters() {
		return jsonObjectParameters;
	}

	public void setJsonObjectParameters(JSONObject jsonObjectParameters) {
		this.jsonObjectParameters = jsonObjectParameters;
	}
}
