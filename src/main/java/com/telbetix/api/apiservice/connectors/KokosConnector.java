/*
 * Connects the API service to a remote backend over HTTP. It logs in with the configured user and
 * password to get a session token, posts each action's fun string as a form field, and turns the
 * reply into JSON inside a TelbetixInternalResponse. The token sits in a static field shared by
 * executeAction, executeFun and the aggregation workers. executeFun logs in lazily and, when a
 * token held from before gets a 401, logs in again and retries once. Action definitions come from
 * a JSON .actions file next to the properties file. Tabular replies are flattened into row objects
 * here, or into Table models by KokosDataSource.
 */
package com.telbetix.api.apiservice.connectors;

import com.google.gson.Gson;
import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.configurations.TelbetixApiPropertiesHandler;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.ActionParameter;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePost;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePre;
import com.telbetix.api.apiservice.models.exceptions.CommunicationException;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseMessage;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KokosConnector extends TelbetixApiBaseConnector implements TelbetixApiConnector {

    /**
     * Public and static, so every reader shares one value. The constructor fills baseUrl from
     * kokos.url (trimmed) and env from kokos.env, and both URL builders join them.
     */
    public static String baseUrl = null;
    public static String env = null;
    /**
     * Session token from kokosLogin, sent as the Authorization header. Null means not logged in.
     * executeFun sets it back to null when a held token is refused with 401, so the next attempt
     * logs in again.
     */
    public static String authToken = null;
    /**
     * Name of the login response header whose value becomes authToken.
     */
    private static final String ACCESS_TOKEN_HEADER = "x-telbetix-access-token";

    /**
     * The %s takes env, and the result is appended to baseUrl; an env of test gives
     * /api/test/v2/authentication.
     */
    private static final String AUTH_URL = "/api/%s/v2/authentication";
    private static final String FUN_URL = "/api/%s/v2/fun";

    private static final Logger LOGGER = LoggerFactory.getLogger(KokosConnector.class);
    private TelbetixApiPropertiesHandler telbetixApiPropertiesHandler = TelbetixApiPropertiesHandler.getInstance();

    /**
     * Volatile, so a thread that passes the unlocked null check in getInstance sees a fully built
     * connector.
     */
    private static volatile KokosConnector instance;

    /**
     * Double-checked locking. Once the instance exists, the outer check skips the lock. The inner
     * check stops two threads that both saw null from each building a connector.
     */
    public static KokosConnector getInstance() {
        if (instance == null) {
            synchronized (KokosConnector.class) {
                if (instance == null)
                    instance = new KokosConnector();
            }
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to get a connector. connectorName is set first
     * because both property lookups are keyed by it.
     */
    private KokosConnector() {
        super();
        this.connectorName = "kokos";
        this.baseUrl = this.telbetixApiPropertiesHandler.getProperty(this.getConnectorName(), "kokos.url").trim();
        this.env = this.telbetixApiPropertiesHandler.getProperty(this.connectorName,"kokos.env");
    }

    public TelbetixApiPropertiesHandler getTelbetixApiPropertiesHandler() {
        return telbetixApiPropertiesHandler;
    }

    /**
     * Affects later property reads such as credentials in kokosLogin; baseUrl and env were read at
     * construction and are not read again.
     */
    public void setTelbetixApiPropertiesHandler(TelbetixApiPropertiesHandler telbetixApiPropertiesHandler) {
        this.telbetixApiPropertiesHandler = telbetixApiPropertiesHandler;
    }

    @Override
    public String getConnectorName() {
        return connectorName;
    }

    @Override
    public TelbetixInternalResponse executeAction(Action action, TransformerInterfacePost transformer) {
        JSONObject vRet;
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();

        // Log in if no session token is present
        if(authToken == null)
            authToken = kokosLogin();

        // kokosLogin returns null for a login reply of 400 or above. That case lands in the else
        // branch, not in an exception.
        if(authToken != null) {
            try {
                String responseString = executeFun(action.getFun());
                vRet = new JSONObject();
                if(responseString.startsWith("[")){
                    JSONArray array = new JSONArray(responseString);
                    vRet.put("data",array);
                }
                else{
                    vRet = new JSONObject(responseString);
                }

                if(vRet.has("messages")){
                    // Only the first entry of messages is used. gravity and mode must match enum
                    // constant names exactly, because valueOf throws otherwise and the catch turns
                    // that into CommunicationException.
                    JSONObject message = vRet.getJSONArray("messages").getJSONObject(0);
                    connResp.setFullMessage(new TelbetixHTTPResponseMessage(
                            TelbetixHTTPResponse.TelbetixHttpGravity.valueOf(message.getString("gravity")),
                            message.getString("message"),
                            TelbetixApiConfig.MSG011,
                            50,
                            200,
                            TelbetixHTTPResponse.TelbetixMessageMode.valueOf(message.getString("mode")))
                    );
                }

                // Adattamento risultato kokos
                if ("TelbetixDataTable".equals(vRet.opt("type"))) {
                    // TelbetixDataTable replies are flattened into rows of plain strings.
                    vRet = kokosToRestApiJsonMat(vRet);
                }
                else if ("RawData".equals(vRet.opt("type")) && transformer != null) {
                	// RawData replies go through the action's post transformer with the raw reply
                	// text, and the string it returns must itself parse as a JSON object. Without
                	// a transformer, the parsed reply is returned unchanged.
                	vRet = new JSONObject(transformer.post(responseString, null, null));
                }

                connResp.setJsonResponse(vRet);
                connResp.setStatus(200);
            } catch (Exception e) {
                LOGGER.error("",e);
                String msg = "executeAction: error: -> " + e.getMessage();
                throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
            }
        }
        else {
            connResp.setMessage("Login error");
            connResp.setStatus(500);
        }

        return connResp;
    }

    @Override
    public List<Action> fetchActionList() {
        // Delegates to the static loader with this connector's name, so the file read is
        // kokos.actions.
        return fetchActionList(this.getConnectorName(), telbetixApiPropertiesHandler);
    }

    /**
     * Reads <connector>.actions in the kokos format, the telbetix connector's too.
     */
    public static List<Action> fetchActionList(String connectorName, TelbetixApiPropertiesHandler telbetixApiPropertiesHandler) {
        List<Action> list = new ArrayList<>();
        try {
            // Path is <properties directory>/<connectorName>.actions; for this connector that is
            // kokos.actions.
            String filePath = telbetixApiPropertiesHandler.getPropertiesFilePath()+File.separator+connectorName+".actions";
            File entityFile = new File(filePath);
            boolean useActionStorage = false;
            try {
                // Boolean.valueOf is true only for "true" in any letter case, so any other text
                // means false. An exception from the lookup or the trim is logged and also leaves
                // storage off.
                useActionStorage = Boolean.valueOf(telbetixApiPropertiesHandler.getProperty(connectorName, connectorName + ".useActionStorage").trim());
            }
            catch (Exception e) {
                LOGGER.error("Error reading useActionStorage -> ", e.getMessage());
            }

            // With storage off or no file present, list stays empty and an empty list is returned.
            if(useActionStorage && entityFile.exists()) {
                String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8.name());
                List<Action> storedActions =  new ArrayList<>();
                JSONArray actionList = new JSONArray(content);
                actionList.forEach(action -> {
                    // alias, fun and funParameters are required. A missing key or a non-string
                    // value throws inside the lambda, and the outer catch turns that into
                    // ParsingException, so no actions load at all.
                    String actionAlias = (String) ((JSONObject) action).get("alias");
                    String actionFun = (String) ((JSONObject) action).get("fun");
                    JSONArray nodes = null;
                    if(((JSONObject) action).has("Relations")){
                        nodes = ((JSONObject) action).getJSONArray("Relations");
                    }

                    List<ActionParameter> actionFunParameters = new ArrayList<>();
                    JSONArray arrpar = (JSONArray) ((JSONObject) action).get("funParameters");
                    arrpar.forEach(par -> {
                        // Each declared parameter name gets an empty default value.
                        actionFunParameters.add(new ActionParameter((String) par, ""));
                    });

                    TransformerInterfacePost transformerPost = null;
                    if(((JSONObject) action).has("transformerPost")){
                        String vClassNamePost = (String) ((JSONObject) action).get("transformerPost");
                        try {
                            // A transformer class that cannot be found or instantiated aborts the
                            // load, as a missing required key does.
                            Class vClass = Class.forName(vClassNamePost);
                            // newInstance needs an accessible no-argument constructor; the class
                            // must also implement TransformerInterfacePost, or the cast throws
                            // ClassCastException, which the outer catch reports as
                            // ParsingException.
                            transformerPost = (TransformerInterfacePost) vClass.newInstance();
                        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                            throw new IllegalArgumentException("transformerPost " + vClassNamePost + ": " + e, e);
                        }
                    }

                    TransformerInterfacePre transformerPre = null;
                    if(((JSONObject) action).has("transformerPre")){
                        String vClassNamePre = (String) ((JSONObject) action).get("transformerPre");
                        try {
                            Class vClass = Class.forName(vClassNamePre);
                            transformerPre = (TransformerInterfacePre) vClass.newInstance();
                        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                            throw new IllegalArgumentException("transformerPre " + vClassNamePre + ": " + e, e);
                        }
                    }

                    Map<String,String> actionTransformerPostVar = new HashMap<>();
                    if(((JSONObject) action).has("transformerPostVar")){
                        // The transformerPostVar object is written back to JSON text and read by
                        // Gson into a map. Without the key, an empty map is used, so the action
                        // never holds null here.
                        actionTransformerPostVar = new Gson().fromJson(((JSONObject) action).get("transformerPostVar").toString(), Map.class);
                    }

                    Map<String,String> actionTransformerPreVar = new HashMap<>();
                    if(((JSONObject) action).has("transformerPreVar")){
                        actionTransformerPreVar = new Gson().fromJson(((JSONObject) action).get("transformerPreVar").toString(), Map.class);
                    }

                    Action act = new Action(actionAlias, actionFun, actionTransformerPostVar, actionTransformerPreVar, actionFunParameters);
                    act.setTransformerPre(transformerPre);
                    act.setTransformerPost(transformerPost);
                    // Relations, when present, become the node tree that executeAggregation later
                    // turns into child workers.
                    if(nodes != null) {
                        act.setNodes(nodes);
                    }
                    storedActions.add(act);
                });

                list = storedActions;
            }

            // Reached only when storage is on and no file exists. list is then still empty, so
            // Gson writes the text [] and creates the file for later editing.
            if(!entityFile.exists() && useActionStorage) {
                String contentJson = new Gson().toJson(list);
                try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(filePath), StandardCharsets.UTF_8)) {
                    writer.append(contentJson);
                    writer.flush();
                }
            }
            LOGGER.info("getActionList executed successfully");
        } catch(Exception e) {
            String msg = "getActionList: error: " + e.getMessage();
            LOGGER.error(msg);

            // Every failure, including a bad transformer class or malformed JSON, surfaces as
            // ParsingException with the cause's message.
            throw new ParsingException(new TelbetixInternalResponse(msg, ""));
        }
        
        return list;
    }

    private URL getKokosFunUrl() {
        URL url;
        try {
            // A base of <host> and an env of dev give <host>/api/dev/v2/fun. A malformed result is
            // reported as CommunicationException rather than MalformedURLException.
            url = new URL(this.baseUrl+String.format(FUN_URL, this.env));
        } catch (MalformedURLException e) {
            String msg = "getKokosFunUrl: error: -> " + e.getMessage();

            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }

        return url;
    }

    private URL getKokosAuthUrl() {
        URL url;
        try {
            url = new URL(this.baseUrl+String.format(AUTH_URL, this.env));
        } catch (MalformedURLException e) {
            String msg = "getKokosAuthUrl: error: -> " + e.getMessage();

            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }

        return url;
    }

    /**
     * Posts usr, pwd and an empty device as form fields. It returns the x-telbetix-access-token
     * response header, or null for any status of 400 or above. A 2xx/3xx reply without that header
     * throws, which surfaces as CommunicationException.
     */
    public String kokosLogin() {
        // A new client per login, closed by try-with-resources when the method returns.
        try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
            String user = telbetixApiPropertiesHandler.getProperty(this.connectorName,"kokos.user");
            String pwd = telbetixApiPropertiesHandler.getProperty(this.connectorName, "kokos.pwd");
            URL url = this.getKokosAuthUrl();

            HttpPost httpPost = new HttpPost(url.toURI());

            List<NameValuePair> parms = new ArrayList<>();
            parms.add(new BasicNameValuePair("usr", user));
            parms.add(new BasicNameValuePair("pwd", pwd));
            parms.add(new BasicNameValuePair("device", ""));
            httpPost.setEntity(new UrlEncodedFormEntity(parms));

            CloseableHttpResponse response = httpclient.execute(httpPost);
            int responseCode = response.getCode();
            // Any status of 400 or above is treated as a failed login and returns null rather than
            // throwing, so callers must check for null.
            if (responseCode >= 400) {
                LOGGER.error("Error during login");
                return null;
            }

            return response.getHeader(ACCESS_TOKEN_HEADER).getValue();

        } catch (Exception e) {
            LOGGER.error("",e);
            String msg = "kokosLogin: error: -> " + e.getMessage();

            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }
    }

    /**
     * Posts fun as a UTF-8 form field with the token in the Authorization header, and returns the
     * reply body as text. It logs in first when no token is held.
     */
    public String executeFun(String fun) {

        try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
            // Log in if no session token is present
            boolean freshLogin = authToken == null;
            if(freshLogin)
                authToken = kokosLogin();

            URL url = this.getKokosFunUrl();
            HttpPost httpPost = new HttpPost(url.toURI());

            List<NameValuePair> parms = new ArrayList<>();
            parms.add(new BasicNameValuePair("fun", fun));
            httpPost.setEntity(new UrlEncodedFormEntity(parms, StandardCharsets.UTF_8));
            httpPost.setHeader("Authorization", authToken);

            CloseableHttpResponse response = httpclient.execute(httpPost);
            int responseCode = response.getCode();
            if (responseCode >= 400) {
                // A 401 on a token held from before is treated as an expired session: the token is
                // dropped, and the same fun is sent again after a fresh login. A 401 on a fresh
                // login's token is an error.
                if (responseCode == 401 && !freshLogin) {
                    authToken = null;
                    // The retry starts with authToken null, so it logs in fresh. A second 401 then
                    // takes the error branch, which bounds the recursion to one extra call.
                    return executeFun(fun);
                } else {
                    LOGGER.error("Error in fun execution");
                    String msg = "executeFun: error: -> Errore nella chiamata";

                    // Thrown inside the try, so the catch below wraps it in a new
                    // CommunicationException with its own message.
                    throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
                }
            }
            HttpEntity entity = response.getEntity();

            BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent(), StandardCharsets.UTF_8));

            String output;
            StringBuffer responseBuf = new StringBuffer();
            // readLine drops line breaks, so a multi-line body comes back as one string with its
            // lines joined and no separator.
            while ((output = in.readLine()) != null) {
                responseBuf.append(output);
            }
            in.close();
            // Consumes the rest of the entity so the connection's stream is fully read before the
            // client closes.
            EntityUtils.consume(entity);

            return responseBuf.toString();
 	    
        } catch (Exception e) {
            LOGGER.error("",e);
            String msg = "executeFun: error: -> " + e.getMessage();

            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }
    }

    // Returns JSON with all cells of the Kokos table
    public JSONObject kokosToRestApiJsonMat(JSONObject kokosJson) {
        // Output shape is {"data":[{"columns":<copied unchanged>,"rows":[{key:"text",...}]}]}: a
        // one-element array holding the columns and the flattened rows.
        JSONObject restApiJson = new JSONObject();
        JSONObject data = new JSONObject();
        JSONArray dataArray = new JSONArray();
        //columns
        JSONArray columns = kokosJson.getJSONArray("columns");
        data.put("columns", columns);

        //Rows
        JSONArray rows = kokosJson.getJSONArray("rows");
        JSONArray newRows = new JSONArray();
        for(int i=0; i < rows.length(); i++){
            JSONObject row = rows.getJSONObject(i);
            //Cells
            JSONObject cells = row.getJSONObject("cells");

            // Each cell becomes its value string when non-empty, otherwise its obj.k string. A
            // cell {"value":"","obj":{"k":"A1"}} gives "A1". obj is read before that check, so a
            // cell without obj throws even when it has a value.
            Iterator<String> keys = cells.keys();
            JSONObject newRow = new JSONObject();
            while(keys.hasNext()) {
                String key = keys.next();
                JSONObject cell = cells.getJSONObject(key);
                JSONObject telbetixObject = cell.getJSONObject("obj");
                if (cell.has("value") && !cell.getString("value").isEmpty()) {
                    newRow.put(key, cell.getString("value"));
                } else {
                    newRow.put(key, telbetixObject.getString("k"));
                }

            }
            newRows.put(newRow);
        }
        data.put("rows", newRows);
        dataArray.put(data);
        restApiJson.put("data", dataArray);
        return restApiJson;
    }

    @Override
    public TelbetixInternalResponse searchbytext(String textSearch) {
        return this.getNotImplementedResponse();
    }

    @Override
    public void reloadActions() {
        // Clears the cache only; the next getActions call fetches the list again through
        // fetchActionList.
        this.setActions(null);
    }

    @Override
    public TelbetixInternalResponse executeAggregation(Action action) {
        // The root worker runs the action's fun with no keys. Each child node gets a worker built
        // with this connector and the keys parsed from its own fun.
        KokosDataSource ds = new KokosDataSource(action.getFun());
        ds.setSc(this);
        return executeAggregation(ds, action.getNodes(), (fun, keys) -> new KokosDataSource(fun, this, keys));
    }

    @Override
    public boolean validateCredentials(String username, String password) {
        // Returns false for every username and password.
        return false;
    }

    @Override
    public boolean checkConnector() {
        // An empty kokos.url counts as unconfigured and returns true without contacting the
        // server. Otherwise the check is a real login, and a null token or any exception gives
        // false.
        if(!telbetixApiPropertiesHandler.getProperty(this.connectorName,"kokos.url").isEmpty()) {
            LOGGER.debug("Kokos connector is configured");

            try {
                if(this.kokosLogin() == null) {
                    throw new Exception("Kokos login failed");
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
                return false;
            }
        }
        return true;
    }
    
	@Override
	public String authenticate(String user, String password) {
		// Every call throws, whatever the arguments.
		throw new UnsupportedOperationException("Not implemented yet");
	}

}
