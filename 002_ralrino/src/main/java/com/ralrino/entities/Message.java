/*
 * Both fields are final and set only by the constructor; the Date is kept as given.
 */
package com.ralrino.entities;

import java.util.Date;

/**
 * A chat message of a call, sent at the given time.
 */
public class Message {
    private final Date time;
    private final String text;

    public Message(Date time, String text) {
        this.time = time;
        this.text = text;
    }

    public Date getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
