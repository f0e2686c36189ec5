package com.telbetix.api.apiservice.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.json.XML;

/**
 * Gestione di funzionalità di conversione dati 
 */
public class ConversionUtils
{
	/** Converto un xml in un JSONobject 
	 * @param vXml
	 */
	public static JSONObject xmlToJson(String vXml)
	{
		try {

			return XML.toJSONObject(vXml,true);
		}
		catch(Exception e) {
			String msg = "xmlToJson: vXml -> "+vXml+" Error: ->  "+e.getMessage();
			throw new ParsingException(new TelbetixInternalResponse(msg,""));
		}
	}

	/**
	 * Conversione di una stringa inn un oggeto se possibile 
	 * a partire da un json valido. 
	 */
	public static Object jsonToObject(String vJson)
	{
		try{
			return jsonObjectToObject(vJson);
		}catch(Exception e)
		{
			String msg = "jsonToObject: error: -> "+e.getMessage();
			throw new ParsingException( new TelbetixInternalResponse(msg,""));
		}
	}

	/**
	 * Converto una stringa JSON in object a patire da un json valdo
	 * @param vJson
	 */
	public static Object jsonObjectToObject(String vJson)
	{
		try {
			/* conversione in Json Objet */
			ObjectMapper objectMapper = new ObjectMapper();

			/* conversione in oggetto */
			return objectMapper.readValue(vJson, Object.class) ;

		}catch(Exception e) {
			String msg = "jsonObjectToObject: error: -> "+e.getMessage();
			throw new ParsingException( new TelbetixInternalResponse(msg,""));
		}
	}

	/**
	 * Trasformazione da stringa in Json Object
	 * @param jsonString
	 */
	public static JSONObject stringToJson(String jsonString) {
		try {

			return new JSONObject(jsonString);


		}catch (Exception e) {
			String msg = "stringToJson: error: -> "+e.getMessage();
			throw new ParsingException( new TelbetixInternalResponse(msg,""));
		}
	}

	/** Verico se la stringa è un JSON valido */
	public static boolean isValidJson(String value)
	{
		ObjectMapper mapper = new ObjectMapper();
		
		if(StringUtils.isNumeric(value)) {
			return false;
		}

		try
		{
			mapper.readTree(value);
			return true;
		}catch(IOException e) {
			return false;
		}
	}
}
