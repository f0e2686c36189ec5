/*
 * Response type for post operations. It is the standard message-list response under its own name,
 * and both constructors delegate straight to TelbetixHTTPResponseStandard.
 */
package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;

public class TelbetixHTTPResponsePost extends TelbetixHTTPResponseStandard {

    public TelbetixHTTPResponsePost(ArrayList<TelbetixHTTPResponseMessage> messages) {
        super(messages);
    }

    public TelbetixHTTPResponsePost(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType,
            TelbetixMessageMode mode) {
        super(gravity, text, fullText, level, responseType, mode);
    }
}
