package com.telbetix.api.apiservice.models.actions;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletResponse;

/**
 * This interface  is responsible to convert the result coming from the connector into
 * a telbetix-rest-api supported format.
 */
public interface TransformerInterfacePost {
    /**
     * Receives the raw connector output and returns the text to send back. The response and
     * connector are passed in for implementations that need them.
     */
    String post(String inputString, HttpServletResponse response, HttpServlet connector);
}
