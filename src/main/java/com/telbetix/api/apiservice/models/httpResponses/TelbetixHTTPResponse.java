package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of all responses: only a list of messages; subclasses fill it in their constructors.
 */
public class TelbetixHTTPResponse {
    public enum TelbetixHttpGravity {
        INFO, WARN, ERROR
    }

    public enum TelbetixMessageMode {
        TN, PM, PN, HH // Riferimenti DA AGGIUNGERE PER LA DOCUMENTAZIONE INTERNA ::: MEGLIO SHORT TN// Controllare
                       // se i riferimenti sono corretti
    }

    private List<TelbetixHTTPResponseMessage> messages = new ArrayList<>();

    public List<TelbetixHTTPResponseMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<TelbetixHTTPResponseMessage> messages) {
        // Stores the given list itself, so later changes to it show in this response.
        this.messages = messages;
    }
}
