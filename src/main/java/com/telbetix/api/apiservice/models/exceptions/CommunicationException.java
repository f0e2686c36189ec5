/*
 * Unchecked exception that carries a TelbetixInternalResponse. Code that catches it can read the
 * message, operation, status and JSON recorded for the failed communication.
 */
package com.telbetix.api.apiservice.models.exceptions;

import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

public class CommunicationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private TelbetixInternalResponse telbetixInternalResponse;

    /**
     * Has no exception message and holds an empty response whose getMessage() returns null.
     */
    public CommunicationException() {
        telbetixInternalResponse =  new TelbetixInternalResponse();
    }

    public CommunicationException(TelbetixInternalResponse telbetixInternalResponse) {
        // The response must already hold a message, because its text becomes the exception
        // message.
        super(telbetixInternalResponse.getMessage().getText());

        this.telbetixInternalResponse = telbetixInternalResponse;
    }

    public TelbetixInternalResponse getTelbetixInternalResponse() {
        return telbetixInternalResponse;
    }

    public void setTelbetixInternalResponse(TelbetixInternalResponse telbetixInternalResponse) {
        this.telbetixInternalResponse = telbetixInternalResponse;
    }
}
