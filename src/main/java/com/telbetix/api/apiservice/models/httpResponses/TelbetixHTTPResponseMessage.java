/*
 * Holds one response message: a gravity, a short text, a full text, the integers level and
 * responseType, and a mode. It is a mutable bean with a getter and setter for each field, so every
 * field can also be set after construction. The six-argument constructor fills all of them at
 * once.
 */
package com.telbetix.api.apiservice.models.httpResponses;

public class TelbetixHTTPResponseMessage {

    private TelbetixHTTPResponse.TelbetixHttpGravity gravity;

    private String text;
    private String fullText;
    private int level;
    private int responseType;

    private TelbetixHTTPResponse.TelbetixMessageMode mode;

    /**
     * Leaves gravity, both texts and mode null, and level and responseType at 0.
     * TelbetixInternalResponse uses this constructor and then sets only the text.
     */
    public TelbetixHTTPResponseMessage() {

    }

    public TelbetixHTTPResponseMessage(TelbetixHTTPResponse.TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType,
            TelbetixHTTPResponse.TelbetixMessageMode mode) {
        this.gravity = gravity;
        this.text = text;
        this.fullText = fullText;
        this.level = level;
        this.responseType = responseType;
        this.mode = mode;
    }

    public TelbetixHTTPResponse.TelbetixHttpGravity getGravity() {
        return gravity;
    }

    public void setGravity(TelbetixHTTPResponse.TelbetixHttpGravity gravity) {
        this.gravity = gravity;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getResponseType() {
        return responseType;
    }

    /**
     * The parameter named type sets the responseType field.
     */
    public void setResponseType(int type) {
        this.responseType = type;
    }

    public TelbetixHTTPResponse.TelbetixMessageMode getMode() {
        return mode;
    }

    public void setMode(TelbetixHTTPResponse.TelbetixMessageMode mode) {
        this.mode = mode;
    }
}
