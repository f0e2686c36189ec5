package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;

/**
 * Base for the post, put and delete responses. It fills the inherited message list either with the
 * given list, stored without copying, or with a new list holding one message.
 */
public class TelbetixHTTPResponseStandard extends TelbetixHTTPResponse {
    public TelbetixHTTPResponseStandard(ArrayList<TelbetixHTTPResponseMessage> messages) {
        this.setMessages(messages);
    }

    public TelbetixHTTPResponseStandard(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType,
            TelbetixMessageMode mode) {

        // The fresh list holds only the message built from the six arguments, so the response
        // starts with exactly one entry.
        this.setMessages(new ArrayList<TelbetixHTTPResponseMessage>());

        TelbetixHTTPResponseMessage message = new TelbetixHTTPResponseMessage(gravity, text, fullText, level, responseType,
                mode);

        this.getMessages().add(message);
    }
}
