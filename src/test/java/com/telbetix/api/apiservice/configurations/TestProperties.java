package com.telbetix.api.apiservice.configurations;

/** Changes a connector's loaded settings, as an edit of its file and a restart would. */
public final class TestProperties {

	/** Returns the value it replaces; null removes the key. */
	public static String set(String connector, String key, String value) {
		TelbetixApiProperties properties = TelbetixApiPropertiesHandler.getInstance().getProperties(connector);
		return (String) (value == null ? properties.iProperties.remove(key) : properties.iProperties.setProperty(key, value));
	}
}
