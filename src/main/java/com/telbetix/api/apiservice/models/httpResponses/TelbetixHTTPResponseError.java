/*
 * Error response that extends the base type directly. It fills its message list either by taking a
 * given list or by wrapping one message built from the six arguments.
 */
package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;

public class TelbetixHTTPResponseError extends TelbetixHTTPResponse {

    public TelbetixHTTPResponseError(ArrayList<TelbetixHTTPResponseMessage> messages) {
        // The given list is stored as it is, not copied, so later changes the caller makes to it
        // show in this response.
        this.setMessages(messages);
    }

    public TelbetixHTTPResponseError(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType,
            TelbetixMessageMode mode) {
        // A new list replaces the inherited one before the single message is added.
        this.setMessages(new ArrayList<TelbetixHTTPResponseMessage>());

        TelbetixHTTPResponseMessage message = new TelbetixHTTPResponseMessage(gravity, text, fullText, level, responseType,
                mode);

        this.getMessages().add(message);

    }
}
