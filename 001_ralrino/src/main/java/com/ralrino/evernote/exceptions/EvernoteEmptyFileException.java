/*
 * Checked exception saying a recording holds no voice and was not posted.
 */
package com.ralrino.evernote.exceptions;

public class EvernoteEmptyFileException extends Exception {

    public EvernoteEmptyFileException(String filePath) {
        super("The recording " + filePath + " holds no voice and was not posted to Evernote.");
    }
}
