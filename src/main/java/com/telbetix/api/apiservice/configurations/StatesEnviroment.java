/*
 * Names the environment variable that selects the deployment environment, and lists the values it
 * accepts.
 */
package com.telbetix.api.apiservice.configurations;

/**
 * This enum contains info to global internal use.
 */
public enum StatesEnviroment {
    KEY("TELBETIX_RESTAPI_ENV"),
    TEST("test"),
    STAGING("staging"),
    PRODUCTION("production");

    private final String env;

    StatesEnviroment(final String env) {
        this.env = env;
    }

    public String getString() {
        return this.env;
    }

    /**
     * Compares exactly and case-sensitively against every constant, including KEY's variable name.
     */
    public static boolean contains(final String env) {
        for (final StatesEnviroment envEnum : StatesEnviroment.values()) {
            if (envEnum.getString().equals(env)) {
                return true;
            }
        }

        return false;
    }
}
