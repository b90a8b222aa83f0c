/*
 * Checked exception whose message carries the EDAM error code, plus the parameter in parentheses
 * when it is non-null.
 */
package com.ralrino.evernote.exceptions;

import com.evernote.edam.error.EDAMErrorCode;

public class EvernoteAuthException extends Exception {

    public EvernoteAuthException(EDAMErrorCode errorCode, String parameter) {
        super("Evernote authentication error: " + errorCode + (parameter != null ? " (" + parameter + ")" : ""));
    }
}
