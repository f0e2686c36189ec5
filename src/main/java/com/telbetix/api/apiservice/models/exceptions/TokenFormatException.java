/*
 * Checked exception, so callers must catch or declare it. Its four constructors only pass a
 * message and a cause through to Exception.
 */
package com.telbetix.api.apiservice.models.exceptions;

public class TokenFormatException extends Exception{

    private static final long serialVersionUID = 1L;

    public TokenFormatException(String message, Exception e) {
        super(message, e);
    }

    public TokenFormatException(Exception e) {
        super(e);
    }

    public TokenFormatException(String message) {
        super(message);
    }

    public TokenFormatException() {

    }

    
}
