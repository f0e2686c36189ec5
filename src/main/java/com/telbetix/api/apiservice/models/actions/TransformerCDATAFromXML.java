package com.telbetix.api.apiservice.models.actions;

import com.telbetix.api.apiservice.utils.ConversionUtils;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used for transforming the ws response into proper JSON. The inner XML
 * response is wrapped in CDATA tags in order to not be lost. The transformer
 * has given priority to the response contained in the CDATA tags.
 */
public class TransformerCDATAFromXML implements TransformerInterfacePost {

	/**
	 * tags definition
	 */
	static final String INIT_CDATA = "<![CDATA[";
	static final String END_CDATA = "]]>";

	private static final Logger LOGGER = LoggerFactory.getLogger(TransformerCDATAFromXML.class);

	/**
	 * Method which is used for transforming the response of Web service calls. It
	 * searches for the content contained in CDATA tags and adds it inside a JSON
	 * object. If specific CDATA tags are not found inside the response, only the
	 * escaped string of the response is returned, wrapped inside a CDATA tag of the
	 * JSON.
	 * 
	 * @param aInputString the response of the Web service
	 * @return the transformed response
	 */
	@Override
	public final String post(String aInputString, HttpServletResponse aResponse, HttpServlet aConnector) {
		String vRet = null;
		if (aInputString != null) {
			// First opening marker, last closing marker, so any end markers nested inside stay in
			// the extracted text. For example, "<a><![CDATA[{"x":1}]]></a>" gives {"x":1}.
			int vStartCData = aInputString.indexOf(INIT_CDATA);
			int vEndCData = aInputString.lastIndexOf(END_CDATA);

			// The end marker must follow the start marker; otherwise the input is used whole.
			if ((vStartCData > -1) && (vEndCData > -1) && (vEndCData > vStartCData)) {
				vRet = aInputString.substring(vStartCData + INIT_CDATA.length(), vEndCData);
				LOGGER.info("Found CDATA, extracting response: " + vRet);
			} else {
				vRet = aInputString;
				LOGGER.info("CDATA not found, return data " + vRet);
			}
		}
		
		// Only a CDATA taken from inside a JSON string is unescaped: sequences such as \", \n and
		// \u00e9 become the characters themselves. Plain JSON is kept as it is.
		if (ConversionUtils.isValidJson(aInputString) && !vRet.equals(aInputString)) {vRet = StringEscapeUtils.unescapeJava(vRet);}
		
		LOGGER.info("Extracted response: " + vRet);

		// Valid JSON is embedded as the CDATA value as is; anything else is escaped and embedded
		// as a JSON string.
		if (ConversionUtils.isValidJson(vRet)) {
			vRet = "{ \"CDATA\": " + vRet + "}";
		} else {
			vRet =	  StringEscapeUtils.escapeJava(vRet);
			vRet = "{ \"CDATA\": \"" + vRet + "\"}";
		}
		return vRet;
	}

}
