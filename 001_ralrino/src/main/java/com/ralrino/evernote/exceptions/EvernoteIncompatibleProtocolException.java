/*
 * Checked exception with a fixed message for a mismatched Evernote protocol version.
 */
package com.ralrino.evernote.exceptions;

public class EvernoteIncompatibleProtocolException extends Exception {

    public EvernoteIncompatibleProtocolException() {
        super("Incompatible Evernote protocol version");
    }
}
