/*
 * Reads the TELBETIX_RESTAPI_ENV environment variable to decide whether the service runs in test
 * mode, and warns on values outside the known set.
 */
package com.telbetix.api.apiservice.configurations;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelbetixGenericConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixApiConfig.class);

    private static final String RestApiEnviroment = StatesEnviroment.KEY.getString();

    /**
     * True only when TELBETIX_RESTAPI_ENV is "test" after trimming and lowercasing, e.g. " Test ";
     * unset, staging, production or unrecognised values give false.
     */
    public static boolean getDevMode(){
        // Unset and empty values give false without any warning.
        if(System.getenv(RestApiEnviroment) != null && !System.getenv(RestApiEnviroment).isEmpty()){
            final String env = System.getenv(RestApiEnviroment).trim().toLowerCase();

            // The value has been lowercased, so the uppercase KEY constant can never match here;
            // only test, staging and production pass without a warning.
            if(!StatesEnviroment.contains(env)){
                LOGGER.warn("Warning in environment variable: unrecognized parameter (" + env + "). Default environment: "+ StatesEnviroment.PRODUCTION.getString());

                return false;
            }

            return Objects.equals(env, StatesEnviroment.TEST.getString());
        }

        return false;
    }

}
