/*
 * Serves the action endpoints: listing the configured actions, returning one by alias, reloading
 * them, and running one against the connector. runAction reads the request body as JSON and lets
 * an optional pre-transformer replace the client parameters. It then fills the bracketed
 * placeholders in the action's function, and in every nested node for aggregations, before calling
 * the connector. Each handler writes its result through ResponseUtils as a TelbetixHTTPResponseGet
 * envelope. The one exception is a run whose response has a CDATA field holding JSON, which is
 * written as is.
 */
package com.telbetix.api.apiservice.v1;

import com.google.gson.Gson;
import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;
import com.telbetix.api.apiservice.interfaces.ActionManagementInterface;
import com.telbetix.api.apiservice.models.TelbetixApiContext;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.ClientParameter;
import com.telbetix.api.apiservice.models.actions.pre.PreTransformerContext;
import com.telbetix.api.apiservice.models.exceptions.NotFoundException;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseGet;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseMessage;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.ConversionUtils;
import com.telbetix.api.apiservice.utils.FunUtils;
import com.telbetix.api.apiservice.utils.ResponseUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelbetixApiActionManagement implements ActionManagementInterface
{
	protected static final Logger	LOGGER					= LoggerFactory.getLogger(TelbetixApiActionManagement.class);
	
	private static TelbetixApiActionManagement instance;
	
	/**
	 * Lazily creates the shared instance; the second null check inside the lock stops two threads
	 * that both saw null from each building one.
	 */
	public static TelbetixApiActionManagement getInstance()
	{
		if (instance == null)
		{
			synchronized (TelbetixApiActionManagement.class)
			{
				if (instance == null)
				{
					instance = new TelbetixApiActionManagement();
				}
			}
		}
		return instance;
	}
	
	private TelbetixApiActionManagement()
	{
		
	}

	/** Tutte le actions della applicazinoe */
	@Override
	public void actions(TelbetixApiConnector connector, HttpServletRequest req, HttpServletResponse res)
	{
		Gson gson = new Gson();
		String contentJson = gson.toJson(connector.getActions());
		// The action list is serialised, wrapped under an "actions" key and parsed back into
		// generic maps and lists, so the envelope carries plain JSON data rather than Action
		// objects.
		contentJson  = "{ \"actions\": "+ contentJson +"}";		
		
		LOGGER.debug(String.format("action-management-actions: contentJson -> %s", contentJson));
		
		Object objRet = ConversionUtils.jsonToObject(contentJson);
		
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet( TelbetixHTTPResponse.TelbetixHttpGravity.INFO,TelbetixApiConfig.MSG012,TelbetixApiConfig.MSG001, 10, 200, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);
    ResponseUtils.writeJsonResponse(response, res);
	}

	/** Action singola */
	@Override
	public void availableActions(TelbetixApiConnector connector, HttpServletRequest req, HttpServletResponse res, String alias)
	{
    List<Action> list = connector.getActions();

    // Aliases are compared exactly; if several actions share one, the first in list order wins,
    // and no match becomes a NotFoundException.
    Action action = list.stream().filter(el -> (el.getAlias().equals(alias))).findFirst().orElse(null);
    if(action == null)
    	throw new NotFoundException(new TelbetixInternalResponse("Action: "+alias+" not found!", null));
    
		Gson gson = new Gson();
		String contentJson = gson.toJson(action);
		
		Object objRet = ConversionUtils.jsonToObject(contentJson);
		
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet( TelbetixHTTPResponse.TelbetixHttpGravity.INFO,TelbetixApiConfig.MSG012,TelbetixApiConfig.MSG001, 10, 200, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);
    ResponseUtils.writeJsonResponse(response, res);
		
	}

	/** Esecuzione di una action */
	@Override
	public void runAction(TelbetixApiConnector connector, HttpServletRequest req, HttpServletResponse res, String alias)
	{
		
	  // Read from the request attribute; only the single-function path below uses it, for its
	  // session id.
	  TelbetixApiContext context = (TelbetixApiContext) req.getAttribute(TelbetixApiContext.CONTEXT_PROPERTY);	
	  
	  // leggo i parametri dal body della request
    JSONObject jsonObjectParameters = null;
	 
    try {
    	// An empty body is treated as an empty parameter list; a body that can't be read or isn't
    	// a JSON object stops the run with a ParsingException instead.
    	String inputJson = getRequestBody(req);
      if(inputJson != null && !inputJson.isEmpty())  jsonObjectParameters = new JSONObject(inputJson);
      else jsonObjectParameters = new JSONObject("{\"parameters\": []}");
    }catch(IOException | JSONException e)  {
    	// un body illeggibile non esegue l'action senza parametri
    	throw new ParsingException(new TelbetixInternalResponse("action-management-runAction: body error: -> " + e.getMessage(), ""));
    }
        
    LOGGER.info("action-management-runAction: begin");

    String resultPreTransformerString = null;
    List<Action> list = connector.getActions();
    Action action = list.stream().filter(el -> (el.getAlias().equals(alias))).findFirst().orElse(null);
    if(action == null)
    	throw new NotFoundException(new TelbetixInternalResponse("Action: "+alias+" not found!", null));
  	boolean isMultiFun =false;
  	
  	// Actions with nodes are aggregations, run through executeAggregation instead of
  	// executeAction.
  	if(action.getNodes() != null) isMultiFun =true;

  	if (action.getTransformerPre() != null) 
		{
  		LOGGER.info(" PRE-Transformer:" + action.getTransformerPre().getClass().toString());
  		PreTransformerContext preContext = new PreTransformerContext(req);
  		preContext.setJsonObjectParameters(jsonObjectParameters);
  		
			// A non-null result from the pre-transformer replaces the body's parameters. The loop
			// below is skipped, and the result is passed on as a single PRE_<alias> parameter only
			// if it isn't empty, so an empty result leaves the action with no parameters at all.
			resultPreTransformerString = action.getTransformerPre().pre(preContext);
			

		}
  		

  	List<ClientParameter> parametersList = new ArrayList<ClientParameter>();
  	if (jsonObjectParameters.has("parameters") && resultPreTransformerString == null)
  	{
  		JSONArray parameters = jsonObjectParameters.getJSONArray("parameters");
  		for (int i = 0; i < parameters.length(); i++)
  		{
  			JSONObject parameterObj = parameters.getJSONObject(i);
  			// Each array element is expected as a one-key object such as {"CODE":"X"}; only one
  			// key is read and any others are ignored.
  			String key = parameterObj.keys().next();
  			String value = parameterObj.get(key).toString();
  			
  			// Values that parse as JSON, such as a nested object or array, are Base64-encoded from
  			// their UTF-8 bytes, so the function string receives them without brackets or quotes.
  			// Purely numeric values stay plain because isValidJson rejects them.
  			if (ConversionUtils.isValidJson(value)) {
          value = Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
        }
  			
  			ClientParameter actionParameter = new ClientParameter(key, value);
  			parametersList.add(actionParameter);
  		}
  	}
  	
		if (resultPreTransformerString != null && !resultPreTransformerString.isEmpty())
		{
			parametersList.add(new ClientParameter("PRE_" + action.getAlias(), resultPreTransformerString));
		}

   	
   	TelbetixInternalResponse connResp = null;
   	
   	// The configured action is cloned so that the per-request parameters and rewritten function
   	// are set on the copy, not on the object held in the action list.
   	Action singleAction = (Action) action.clone();
		singleAction.setParametersList(parametersList);
   	
   	
		if(isMultiFun) {
			String funNew = replaceVariables(parametersList, action.getFun()); 
			singleAction.setFun(funNew);
			// Nodes are rebuilt from their JSON text, so replaceNodesVars rewrites a separate tree
			// and the configured nodes keep their placeholders for later requests.
			singleAction.setNodes(new JSONArray(action.getNodes().toString()));
			replaceNodesVars(singleAction.getNodes(),parametersList);
			connResp  = connector.executeAggregation(singleAction);
		
		}else {
			
			String funNew= replaceVariables(parametersList, action.getFun()); 
				
			// When the context has a session id, it is added as TKN(id) right after the function's
			// first "SS(", or as a new SS group if there is none.
			if(!context.getSessionId().isEmpty())
			{
				funNew = FunUtils.addSessionId(funNew, context.getSessionId());
			}
			
			singleAction.setFun(funNew);
			
			long startTime = System.currentTimeMillis();
			if(action.getTransformerPost() != null) {
				connResp  = connector.executeAction(singleAction, action.getTransformerPost());
			}else {
				connResp  = connector.executeAction(singleAction, null);
			}

			long endTime = System.currentTimeMillis();
			LOGGER.debug("Time to execute \"" + singleAction.getFun() + "\": " + (endTime - startTime) + " ms");
		}
		
	    JSONObject vResp = connResp.getJsonResponse();
	    LOGGER.debug(String.format("action-management-runAction: internal response -> %s", vResp));
	    
	    // verifico se il conetnuto del CDATA è un json
	    // Da verificare risposta se è una array json [...] sarà utilizzabile?
	    if(vResp.has("CDATA") && ConversionUtils.isValidJson(vResp.get("CDATA").toString())) {
			  // When the response has a CDATA field whose text is JSON, that content becomes the
			  // whole body, with no envelope or message.
			  Object objRet = ConversionUtils.jsonToObject(vResp.get("CDATA").toString());
			  ResponseUtils.writeJsonResponse(objRet, res);
	
	    }else {
		    Object objRet = ConversionUtils.jsonToObject(vResp.toString());
		  
		    // Otherwise the full response is wrapped; the INFO defaults are replaced by the
		    // connector's gravity, text and mode when it returned a message.
		    TelbetixHTTPResponseMessage message = connResp.getMessage();
		    TelbetixHTTPResponse response = new TelbetixHTTPResponseGet( TelbetixHTTPResponse.TelbetixHttpGravity.INFO,TelbetixApiConfig.MSG012,TelbetixApiConfig.MSG001, 50, 200, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);
				if (message != null)
				{
					response = new TelbetixHTTPResponseGet( message.getGravity(), message.getText(), message.getFullText(), 50, 200, connResp.getMessage().getMode(), objRet);
				}
					
				ResponseUtils.writeJsonResponse(response, res);	
	    }
	    
			LOGGER.info("action-management-runAction: end");

	}

	@Override
	public void reloadActions(TelbetixApiConnector connector, HttpServletRequest req, HttpServletResponse res)
	{
		connector.reloadActions();
		
		// Replies with an INFO envelope and no data once the connector's reload returns without
		// throwing.
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet( TelbetixHTTPResponse.TelbetixHttpGravity.INFO,TelbetixApiConfig.MSG012,TelbetixApiConfig.MSG001, 10, 200, TelbetixHTTPResponse.TelbetixMessageMode.TN, null);
    ResponseUtils.writeJsonResponse(response, res);
	}
	
	

	
	/**
	 * Replaces each [NAME] placeholder with the value of the parameter whose code is NAME, or with
	 * nothing when there is no such parameter. The pattern is non-greedy, so each bracket pair is
	 * matched on its own. Example: with A=1 and no B, "F(X) P([A] [B])" becomes "F(X) P(1 )". Any
	 * failure is rethrown as a NotFoundException.
	 */
	private String replaceVariables(List<ClientParameter> parametersList, String fun) {
		String funNew = fun;
	  try {
			Pattern pattern = Pattern.compile("\\[(.*?)\\]");
			Matcher matcher = pattern.matcher(fun);
		  while (matcher.find()) {
				ClientParameter actionParameter = parametersList.stream().filter(par -> par.getParameterCode().equals(matcher.group(1))).findFirst().orElse(null);
				if (actionParameter != null) {
					funNew = funNew.replace("[" + matcher.group(1) + "]", actionParameter.getParameterValue());
				}else {
					funNew = funNew.replace("[" + matcher.group(1) + "]", "");
				}
			}
		  
		  return funNew;
		  
	  }catch(Exception e) {
		  String msg="parsing error";
			throw new NotFoundException(new TelbetixInternalResponse(msg, TelbetixApiConfig.MSG002));
	  }
	}

	

	/**
	 * Walks the aggregation nodes depth first, rewriting each node's "fun" in place and recursing
	 * into any "Relations" array with the same parameters. Every node needs a "fun" string, since
	 * getString throws otherwise.
	 */
	private void replaceNodesVars(JSONArray nodes, List<ClientParameter> parametersList) {
    for(int i = 0; i< nodes.length(); i++ ) {
			JSONObject node = nodes.getJSONObject(i);
			String funNew =  replaceVariables(parametersList, node.getString("fun")); 
			node.put("fun", funNew);
			if(node.has("Relations"))
				replaceNodesVars(node.getJSONArray("Relations"), parametersList);
		}
    
	}
	
	/**
	 * Joins the body's lines without their line breaks; the reader is closed in the finally block
	 * even when reading fails.
	 */
	private String getRequestBody(HttpServletRequest request) throws IOException {
		StringBuilder requestBody = new StringBuilder();
	  BufferedReader reader = null;
	  
	  try {
	  	reader = request.getReader();
	    String line;
	    while ((line = reader.readLine()) != null) {
	    	requestBody.append(line);
	    }
	  } finally {
	    if (reader != null) {
	      reader.close();
	    }
	  }

	  return requestBody.toString();
	}

}
