package com.telbetix.api.apiservice.models.actions;

/**
 * One parameter sent by the client when an action runs: its code and its value.
 */
public class ClientParameter {

	private final String parameterCode;
	private final String parameterValue;

	public ClientParameter(String parameterCode, String parameterValue) {
		this.parameterCode = parameterCode;
		this.parameterValue = parameterValue;
	}

	public String getParameterCode() {
		return parameterCode;
	}

	public String getParameterValue() {
		return parameterValue;
	}
}
