/*
 * Shared base for connectors: it caches the action list, builds the standard not-implemented reply
 * and runs aggregations. An aggregation turns a JSON tree of action nodes into worker nodes under
 * a root worker and hands the resulting context to DataAggregator. Subclasses override
 * fetchActionList, which getActions calls once and then caches until setActions(null) clears it.
 * Subclasses also supply a factory that builds their own worker type for each node.
 */
package com.telbetix.api.apiservice.connectors;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.ConversionUtils;

import com.telbetix.data.aggregator.DataAggregator;
import com.telbetix.data.datasource.DataSourceContext;
import com.telbetix.data.datasource.interfaces.DataSourceWorkerInterface;
import com.telbetix.data.models.WorkerKey;
import com.telbetix.data.models.WorkerNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelbetixApiBaseConnector {

	/**
	 * Logs under TelbetixApiConfig's class name rather than the subclass's.
	 */
	protected final Logger LOGGER = LoggerFactory.getLogger(TelbetixApiConfig.class);

	/**
	 * Cached result of fetchActionList; null means not loaded yet.
	 */
	private List<Action> actions;
	/**
	 * Package-private; subclass constructors set it before any property lookup that is keyed by
	 * it.
	 */
	String connectorName;

	public List<Action> fetchActionList() {
		return new ArrayList<>();
	}

	public List<Action> getActions() {
		if (actions == null) {
			// Loaded lazily on the first call; later calls return the same list until setActions
			// replaces it.
			actions = fetchActionList();
		}
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	public TelbetixInternalResponse getNotImplementedResponse() {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		// A 501 status with an Error body, for connector methods that have no implementation.
		connResp.setJsonResponse(ConversionUtils.stringToJson("{\"Error\":\"Not implemented method\"}"));
		connResp.setStatus(501);
		return connResp;
	}

	/**
	 * Runs an aggregation: the root worker ds, then the action's nodes as workers under it, each
	 * once per row of its parent.
	 */
	protected TelbetixInternalResponse executeAggregation(DataSourceWorkerInterface ds, JSONArray nodes,
			BiFunction<String, List<WorkerKey>, DataSourceWorkerInterface> newWorker) {
		TelbetixInternalResponse connResp = null;
		DataAggregator da = new DataAggregator();
		DataSourceContext context = new DataSourceContext(new WorkerNode(ds));
		List<WorkerNode> nodelist = new ArrayList<>();
		// Only top-level nodes come back in this list; their own children are already attached
		// inside each WorkerNode.
		nodelist = popolateContext(nodes, nodelist, newWorker);



		for(WorkerNode node: nodelist){
		   context.addWorkerNode(node);
		}

		JSONObject response = new JSONObject();

		long startTime = System.currentTimeMillis();
		String responseString = da.retrieveData(context);
		long endTime = System.currentTimeMillis();
		LOGGER.debug("Total Time Aggregator: " + (endTime - startTime) + " ms");
		// Only an array result is kept, under data. Any other aggregator output leaves the
		// response as an empty JSON object, still with status 200.
		if(responseString.startsWith("[")){
			JSONArray array = new JSONArray(responseString);
			response.put("data",array);
		}

		connResp = new TelbetixInternalResponse();
		connResp.setJsonResponse(response);
		connResp.setStatus(200);
		return connResp;
	}

	/**
	 * Builds one worker per node, recursively. Each {name} in a node's fun becomes a WorkerKey in
	 * order of appearance, so "get {CLI} {ART}" gives keys CLI, ART. Nested Relations become child
	 * workers, each built by newWorker from its fun and keys. The given list is appended to and
	 * returned.
	 */
	private List<WorkerNode> popolateContext(JSONArray nodes, List<WorkerNode> nodeList,
			BiFunction<String, List<WorkerKey>, DataSourceWorkerInterface> newWorker) {

		for(int i = 0; i < nodes.length(); i++){
			List<WorkerKey> keys = new ArrayList<>();
			JSONObject node  = nodes.getJSONObject(i);
			// Captures text between braces that holds no braces or parentheses, so {CLI} yields
			// CLI while {f(x)} is not matched.
			Pattern p = Pattern.compile("\\{([^\\{\\}()]*)\\}");
			Matcher m = p.matcher(node.getString("fun"));
			while (m.find()) {
				keys.add(new WorkerKey(m.group(1)));
			}
			// The worker type comes from the caller's factory; KokosConnector passes one that
			// builds KokosDataSource with itself as connector.
			DataSourceWorkerInterface dsw = newWorker.apply(node.getString("fun"), keys);
			WorkerNode workerNode = new WorkerNode(dsw);
			workerNode.setName(node.getString("name"));
			// Relations recurse with a fresh list, and each worker returned becomes a child of
			// this node, so nesting depth follows the JSON.
			if(nodes.getJSONObject(i).has("Relations")) {
				List<WorkerNode> lista = new ArrayList<>();
				lista = popolateContext(nodes.getJSONObject(i).getJSONArray("Relations"), lista, newWorker);
				int size = lista.size();
				for (int j = 0; j < size; j++) {
					workerNode.addChildWorker(lista.get(j));
				}
			}
			nodeList.add(workerNode);
		}

		return nodeList;
	}
}
