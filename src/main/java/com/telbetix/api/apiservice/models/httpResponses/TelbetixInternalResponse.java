/*
 * Carries the outcome of an internal operation: a message, the operation name, an integer status
 * and a JSONObject. CommunicationException, NotFoundException and ParsingException wrap it, and
 * their constructors read its message text, so that message should be set before it is passed to
 * them.
 */
package com.telbetix.api.apiservice.models.httpResponses;

import org.json.JSONObject;

public class TelbetixInternalResponse {

    private TelbetixHTTPResponseMessage message;
    private String operation;
    private int status;
    private JSONObject jsonResponse;

    public TelbetixInternalResponse() {
    }

    /**
     * Wraps the text in a new message whose other fields keep their defaults. Status stays 0 and
     * jsonResponse stays null until their setters are called.
     */
    public TelbetixInternalResponse(String message, String operation) {

        this.message = new TelbetixHTTPResponseMessage();
        this.message.setText(message);
        this.operation = operation;
    }

    public TelbetixHTTPResponseMessage getMessage() {
        return message;
    }

    /**
     * Replaces any earlier message with a new one holding only this text, so a gravity, level or
     * mode set before is lost. Use setFullMessage to keep a fully built message instead.
     */
    public void setMessage(String message) {
        this.message = new TelbetixHTTPResponseMessage();
        this.message.setText(message);
    }

    public void setFullMessage(TelbetixHTTPResponseMessage message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject getJsonResponse() {
        return jsonResponse;
    }

    public void setJsonResponse(JSONObject jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

}
