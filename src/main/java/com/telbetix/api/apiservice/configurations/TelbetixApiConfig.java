/*
 * Lazily creates one shared configuration object. On first use it seeds the etc directory with a
 * default logback.xml copied from the classpath. It also holds the API context name, the root keys
 * and the message texts. Static helpers resolve model file paths through the servlet context held
 * in ContextListener's static context field, which must be set before they are called.
 */
package com.telbetix.api.apiservice.configurations;

import com.telbetix.api.apiservice.ContextListener;
import com.telbetix.api.apiservice.ServerMain;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelbetixApiConfig {
	private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixApiConfig.class);	
	public static final String API_CONTEXT = "api";
	public static final String ETC_ROOT = "ETC_ROOT";
	public static final String VAR_ROOT = "VAR_ROOT";
	
	public static String MSG001 = "Operation completed successfully";
	public static String MSG002 = "Get Entities";
	public static String MSG003 = "Write Entity";
	public static String MSG004 = "Delete Entity";
	public static String MSG005 = "Introspection Entity";
	public static String MSG006 = "Delete Entity";
	public static String MSG007 = "Check Authorization";
	public static String MSG008 = "The server do not respond";
	public static String MSG009 = "Update Entity";
	public static String MSG010 = "Class {0} not implemented";
	public static String MSG011 = "The operation did not complete successfully";
	public static String MSG012 = "Action management";
	public static String MSG013 = "Textual research";
	public static String MSG014 = "Get Body parameters";
	private static TelbetixApiConfig instance;
	
	/**
	 * The first call constructs the instance and runs init inside the lock; later calls return the
	 * same object.
	 */
	public static TelbetixApiConfig getInstance() {
		if (instance == null) {
			synchronized (TelbetixApiConfig.class) {
				if (instance == null) {
					instance = new TelbetixApiConfig();
					instance.init();
				}
					
			}
		}
		return instance;
	}
	
	public enum AllowedMethods {
		GET,
		POST,
		PUT,
		DELETE,
		OPTIONS		
	}
	
	public void init() {
		LOGGER.info("Init config");
		
		initializeEtc();
	}
	
	private void initializeEtc() {
		
		// Only the presence of logback.xml decides whether seeding happens, so an existing file is
		// never overwritten and local edits survive restarts.
		Path logback = Paths.get(ServerMain.getEtcRoot() + "/logback.xml");
		
		if (!Files.exists(logback)) {
			
			LOGGER.info("Initializing etc dir");
			
			try (InputStream inputStream = TelbetixApiConfig.class.getResourceAsStream("/com/telbetix/api/apiservice/logback.xml")) {
				// Parent directories are created first because Files.copy does not create missing
				// directories.
				Files.createDirectories(logback.getParent());
				Files.copy(inputStream, logback);
				
			} catch (IOException ex) {
				LOGGER.error("Error copying conf", ex);
				// Rethrown unchecked, so a failed copy reaches whoever called init or getInstance.
				throw new RuntimeException(ex);
			}
		}
	}
	
	/**
	 * For "user" this returns the real disk path of /swagger/models/ joined with "user.json".
	 */
	public static String getFilePath(String aEntityType) {
		String fileName = aEntityType + ".json";	
		String relativeWebPath = "/swagger/models/";
		
		LOGGER.info(String.format("feedEntityListFromJson: relativeWebPath -> %s", relativeWebPath));
		
		String absoluteDiskPath = getAbsoluteDiskPath(relativeWebPath);
		
		LOGGER.info(String.format("feedEntityListFromJson: absoluteDiskPath -> %s", absoluteDiskPath)); 
		
		return Paths.get(absoluteDiskPath, fileName).toString();
	}
	
    public static String getAbsoluteDiskPath(String relativeWebPath) {    	
    	
        return ContextListener.context.getRealPath(relativeWebPath);
    }
	
	
}
