/*
 * Loads one connector's settings from the file <directory>/<connectorName>.properties and answers
 * key lookups from them.
 */
package com.telbetix.api.apiservice.configurations;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class TelbetixApiProperties {

	Properties iProperties;

	public TelbetixApiProperties(String propertiesFilePath, String connectorName) {
		iProperties = new Properties();
		// If reading fails, the stack trace is printed and the empty Properties assigned above is
		// kept, so every lookup then returns null.
		try {
			iProperties = loadConfig(propertiesFilePath + File.separator + connectorName + ".properties");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public String getProperty(String aPropName) {
		return iProperties.getProperty(aPropName);
	}

	private static Properties loadConfig(String file) throws IOException {
		Properties prop = new Properties();
		try (FileReader reader = new FileReader(file)) {
			prop.load(reader);
		}
		return prop;
	}

}
