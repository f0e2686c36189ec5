/*
 * Configures logback from logback.xml in the etc root and exposes varRoot and appName to that
 * configuration. If the file is missing, nothing changes and logback's existing setup stays in
 * place.
 */
package com.telbetix.api.apiservice.logs;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.telbetix.api.apiservice.ServerMain;

import java.net.MalformedURLException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class LogInit {
    
    public static void initialize() {
        Map<String, String> contextProps = new HashMap<>();
        // Backslash separators are turned into forward slashes, so the value is a slash-separated
        // path when substituted into the configuration.
        contextProps.put("varRoot", ServerMain.getVarRoot().replace("\\", "/"));
        contextProps.put("appName", "telbetix-rest-api");
        logbackInit(contextProps);
    }
    
    
    private static void logbackInit(Map<String, String> contextProps) {

        // assume SLF4J is bound to logback in the current environment
        Path configPath = Paths.get(ServerMain.getEtcRoot(), "/logback.xml");
        
        if (configPath.toFile().exists()) {
            final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

            JoranConfigurator jc = new JoranConfigurator();
            jc.setContext(context);
            // Each value is set both as a system property and as a context property before
            // configuring, so substitutions such as varRoot in the XML can resolve from either
            // source.
            for (Map.Entry<String, String> contextProp : contextProps.entrySet()) {
                System.setProperty(contextProp.getKey(), contextProp.getValue());
                context.putProperty(contextProp.getKey(), contextProp.getValue());
            }
            try {
                // Reset drops the current appenders and loggers, so the file replaces the earlier
                // setup instead of adding to it.
                context.reset();
                jc.doConfigure(configPath.toUri().toURL());
            } catch (JoranException | MalformedURLException e) {
                // A failure is only printed; startup continues with the context reset and possibly
                // only partly configured.
                e.printStackTrace();
            }
        }
    }

}
