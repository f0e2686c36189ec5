/*
 * Response type for delete operations. It adds no fields or behaviour, so both of its constructors
 * simply forward to TelbetixHTTPResponseStandard.
 */
package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;

public class TelbetixHTTPResponseDelete extends TelbetixHTTPResponseStandard {

    public TelbetixHTTPResponseDelete(ArrayList<TelbetixHTTPResponseMessage> messages) {
        super(messages);
    }

    public TelbetixHTTPResponseDelete(TelbetixHttpGravity gravity, String text, String fullText, int level,
            int responseType, TelbetixMessageMode mode) {
        super(gravity, text, fullText, level, responseType, mode);
    }
}
