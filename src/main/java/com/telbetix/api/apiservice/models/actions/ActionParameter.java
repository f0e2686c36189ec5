package com.telbetix.api.apiservice.models.actions;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use to put and get single pair name, type
 */
public class ActionParameter {
	/**
	 * Parameters parsed from a fun text have an empty type.
	 */
	private String name, type;

	private static final Logger LOGGER = LoggerFactory.getLogger(ActionParameter.class);
	/**
	 * Constructor with parameters
	 * @param name name
	 * @param type type
	 */
	public ActionParameter(String name, String type) {
		add(name, type);
	}
	
	/**
	 * Constructor with a jsonObject
	 * @param jsonObj The Json object
	 */
	public ActionParameter (JSONObject jsonObj) {
		add(jsonObj);
	}
	
	/**
	 * Set parameters name and type to param objects
	 * @param name name
	 * @param type type
	 */
	public void add(String name, String type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Set name and type from a jsonObject
	 * @param jsonObj jsonOBject
	 */
	public void add(JSONObject jsonObj){
	    	try {
				// Both getString calls finish before anything is assigned. If name or type is
				// missing, the JSONException is only logged and both fields keep their previous
				// values, which are null in the JSON constructor.
				add(jsonObj.getString("name"), jsonObj.getString("type"));
			} catch (JSONException e) {
			    LOGGER.error("Error creating action parameter: "+e.getMessage());
			} 
 
	} 

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
}
