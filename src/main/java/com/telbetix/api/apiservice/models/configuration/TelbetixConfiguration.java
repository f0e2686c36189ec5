/*
 * Supplies the connector Configuration by reading keys with the "telbetix." prefix from the
 * property set that TelbetixApiPropertiesHandler returns for connectorName. Text settings are
 * returned as read. Numeric settings go through Integer.parseInt, so an absent or non-numeric
 * value throws NumberFormatException rather than giving null. The SSL setting is mapped through
 * SSLStatus.ofValue, and SSL_DISABLED is the fallback.
 */
package com.telbetix.api.apiservice.models.configuration;

import com.telbetix.api.apiservice.configurations.TelbetixApiPropertiesHandler;
import com.telbetix.as400.telbetix.connector.Configuration;
import com.telbetix.as400.telbetix.connector.Logger;
import com.telbetix.as400.telbetix.connector.SSLStatus;

import java.util.Optional;

/**
 * Every getter reads the "telbetix" connector properties again on each call, so property changes are
 * seen without rebuilding this object.
 */
public class TelbetixConfiguration implements Configuration {
    private TelbetixApiPropertiesHandler telbetixApiPropertiesHandler = TelbetixApiPropertiesHandler.getInstance();
    private static final long serialVersionUID = 1L;
    /**
     * Selects which property set every getter reads. The field is public, static and not final, so
     * assigning it anywhere changes the source for all instances at once.
     */
    public static String connectorName = "telbetix";

    @Override
    public String getEnvironment() {
        return telbetixApiPropertiesHandler.getProperties(connectorName).getProperty("telbetix.env");
    }

    @Override
    public String getPassword() {
        return telbetixApiPropertiesHandler.getProperties(connectorName).getProperty("telbetix.pwd"); // meglio chiedere per password ?
    }

    @Override
    public String getServerName() {
        return telbetixApiPropertiesHandler.getProperties(connectorName).getProperty("telbetix.system");
    }

    @Override
    public String getUserName() {
        return telbetixApiPropertiesHandler.getProperties(connectorName).getProperty("telbetix.user");
    }

    @Override
    public Logger getLogger() {
        // TODO decidere se loggare gli telbetix messages
        return null;
    }

    @Override
    public Integer getCCSID() {
        // For example, telbetix.ccsid=280 yields 280. A value with a trailing space, such as "280
        // ", throws NumberFormatException, because parseInt does not trim.
        return Integer.parseInt(telbetixApiPropertiesHandler.getProperties(connectorName).getProperty("telbetix.ccsid"));
    }

    @Override
    public Integer getMinIdle() {
        return Integer.parseInt(telbetixApiPropertiesHandler.getProperties(connectorName).getProperty("telbetix.minIdle"));
    }

    @Override
    public Integer getMaxIdle() {

        return Integer.parseInt(telbetixApiPropertiesHandler.getProperties(connectorName).getProperty("telbetix.maxIdle"));
    }

    @Override
    public Integer getMaxTotal() {
        return Integer.parseInt(telbetixApiPropertiesHandler.getProperties(connectorName).getProperty("telbetix.maxTotal"));
    }

    @Override
    public SSLStatus getSslStatus() {
        // If ofValue finds no matching constant for the telbetix.ssl text, the Optional is empty
        // and SSL_DISABLED is returned. An unrecognised value therefore turns SSL off instead of
        // failing.
        Optional<SSLStatus> optionalSSL = SSLStatus.ofValue(getSslStatusValue());

        if (optionalSSL.isPresent())
            return optionalSSL.get();

        return SSLStatus.SSL_DISABLED;
    }

    private String getSslStatusValue() {
        return telbetixApiPropertiesHandler.getProperties(connectorName).getProperty("telbetix.ssl");
    }

}
