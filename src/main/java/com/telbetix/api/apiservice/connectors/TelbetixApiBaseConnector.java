package com.telbetix.api.apiservice.connectors;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.ConversionUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared base for connectors. It holds a lazily loaded action cache and the standard 501 reply.
 */
public class TelbetixApiBaseConnector {

	protected final Logger LOGGER = LoggerFactory.getLogger(TelbetixApiConfig.class);

	private List<Action> actions;
	String connectorName;

	public List<Action> fetchActionList() {
		List<Action> list = new ArrayList<>();
		return list;
	}

	/**
	 * The list is loaded on first use and then cached until setActions(null).
	 */
	public List<Action> getActions() {
		if (actions == null) {
			actions = fetchActionList();
		}
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public TelbetixInternalResponse getNotImplementedResponse() {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		connResp.setJsonResponse(ConversionUtils.stringToJson("{\"Error\":Not implemented method}"));
		// 501 signals an operation this connector does not offer.
		connResp.setStatus(501);
		return connResp;
	}

}
