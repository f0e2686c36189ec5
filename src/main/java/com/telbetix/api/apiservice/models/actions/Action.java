/*
 * Describes one configured action: an alias, a function text whose bracketed names become
 * parameters, an optional content type and method, pre and post transformers with their variable
 * maps, JSON nodes and a client parameter list. The parameter list is either given to a
 * constructor or derived from the function text when setFun finds none. clone makes a shallow
 * copy.
 */
package com.telbetix.api.apiservice.models.actions;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class Action implements Cloneable {
    private String alias;
    private String fun;
    private JSONArray nodes;
    private String contentType;
    private String method;
    private List<ActionParameter> actionParameters;
    private TransformerInterfacePost transformerPost;
    private TransformerInterfacePre transformerPre;
    private Map<String, String> transformerPostVar;
    private Map<String, String> transformerPreVar;
    private List<ClientParameter> parametersList;

    /**
     * actionParameters is still null when setFun runs, so the parameters are derived from fun.
     */
    public Action(String alias, String fun) {
        setAlias(alias);
        setFun(fun);
    }

    /**
     *
     * Constructor without content type and without method
     *
     * @param alias
     * @param fun
     * @param transformerPostVar
     * @param transformerPreVar
     * @param actionParameters
     */
    public Action(String alias, String fun, Map<String, String> transformerPostVar, Map<String, String> transformerPreVar,
            List<ActionParameter> actionParameters) {
        setAlias(alias);
        // The explicit list has to be set before setFun; otherwise setFun would derive one from
        // fun. A null list therefore means the parameters come from fun.
        if (actionParameters != null)
        {
        	setactionParameters(actionParameters);
        }
        setFun(fun);
        setTransformerPostVar(transformerPostVar);
        setTransformerPreVar(transformerPreVar);
    }
    
    /**
     * Same order as the shorter constructor, with content type and method also set.
     */
    public Action(String alias, String fun, Map<String, String> transformerPostVar, Map<String, String> transformerPreVar, String contentType, String method,
            List<ActionParameter> actionParameters) {
        setAlias(alias);
        if (actionParameters != null)
        {
        	setactionParameters(actionParameters);
        }
        setFun(fun);
        setTransformerPostVar(transformerPostVar);
        setTransformerPreVar(transformerPreVar);
        setContentType(contentType);
        setMethod(method);
    }
 
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
        // Parameters are derived only while the list is null; changing fun later leaves an
        // existing list untouched unless setActionParameters() is called.
        if (actionParameters == null) {
            setActionParameters();
        }
    }
    
    public JSONArray getNodes() {
		return nodes;
	}

	public void setNodes(JSONArray nodes) {
		this.nodes = nodes;
	}

    /**
     * Gets all parameter naming inside brackets in function text and add them to action parameters list
     */
    public void setActionParameters() {
        // Always replaces the list with a new one, discarding any explicitly set list; a null or
        // empty fun leaves it empty.
        actionParameters = new ArrayList<>();
        if (Strings.isNullOrEmpty(fun)) {
            return;
        }
        // The lookbehind and lookahead keep the brackets out of each match, and the lazy
        // quantifier stops at the first closing bracket. For example, "get?id=[id]&n=[name]"
        // yields id then name, and a repeated name yields duplicate entries.
        Pattern p = Pattern.compile("(?<=\\[).+?(?=\\])");
        Matcher m = p.matcher(fun);
        while (m.find()) {
            // The function text carries no type, so each derived parameter gets an empty type.
            actionParameters.add(new ActionParameter(m.group(0), ""));
        }
    }
    
    /**
     * Stores the given list itself, with no copy and no derivation from fun.
     */
    public void setactionParameters(List<ActionParameter> actionParameters) {
        this.actionParameters = actionParameters;
    }
    
    public List<ActionParameter> getactionParameters() {
        return actionParameters;
    }

    public TransformerInterfacePost getTransformerPost() {
        return transformerPost;
    }

    public void setTransformerPost(TransformerInterfacePost transformerPost) {
        this.transformerPost = transformerPost;
    }

    public TransformerInterfacePre getTransformerPre() {
        return transformerPre;
    }

    public void setTransformerPre(TransformerInterfacePre transformerPre) {
        this.transformerPre = transformerPre;
    }

    public Map<String, String> getTransformerPostVar() {
        return transformerPostVar;
    }

    public void setTransformerPostVar(Map<String, String> transformerPostVar) {
        this.transformerPostVar = transformerPostVar;
    }

    public Map<String, String> getTransformerPreVar() {
        return transformerPreVar;
    }

    public void setTransformerPreVar(Map<String, String> transformerPreVar) {
        this.transformerPreVar = transformerPreVar;
    }

    /**
     * A shallow copy: the clone shares its lists, maps, JSON nodes and transformers with the
     * original, so changing their contents affects both.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Kept apart from actionParameters; no constructor fills it, only this class's setter.
	 */
	public List<ClientParameter> getParametersList() {
		return parametersList;
	}

	public void setParametersList(List<ClientParameter> parametersList) {
		this.parametersList = parametersList;
	}
}
