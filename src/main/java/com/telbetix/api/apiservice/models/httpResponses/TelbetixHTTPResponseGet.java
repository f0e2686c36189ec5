/*
 * Response for a get that carries an optional payload of any type alongside the message list. The
 * six-argument constructor delegates to the seven-argument one with a null payload, so both build
 * a new list holding exactly one message.
 */
package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;

public class TelbetixHTTPResponseGet extends TelbetixHTTPResponse {

    // una get ha (eventualmente) un payload
    private Object payload;

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public TelbetixHTTPResponseGet(ArrayList<TelbetixHTTPResponseMessage> messages, Object payload) {
        // Stores the caller's list itself through setMessages, so later changes to that list show
        // in this response. The payload may be null.
        this.setMessages(messages);
        this.payload = payload;
    }

    public TelbetixHTTPResponseGet(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType,
            TelbetixMessageMode mode) {

        // Delegating keeps the message-building steps in one place. A get created this way reports
        // only the message and has no payload.
        this(gravity, text, fullText, level, responseType, mode, null);
    }

    public TelbetixHTTPResponseGet(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType,
            TelbetixMessageMode mode, Object payload) {
        this.setMessages(new ArrayList<TelbetixHTTPResponseMessage>());

        TelbetixHTTPResponseMessage message = new TelbetixHTTPResponseMessage(gravity, text, fullText, level, responseType,
                mode);

        this.getMessages().add(message);

        this.payload = payload;
    }
}
