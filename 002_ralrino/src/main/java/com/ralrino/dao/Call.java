/*
 * Mutable record of one recorded call: id, title, date, file path, length, edited flag and its
 * chat messages. The message list is created once and handed out live, so callers add messages
 * through getMessages.
 */
package com.ralrino.dao;

import com.ralrino.entities.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Call {
  /**
   * Boxed, so it can be null.
   */
  private Long id;
  private String title;
  private Date date;
  private String filePath;
  private long length;
  private boolean edited;
  private final List<Message> messages = new ArrayList<>();

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public File getFile() {
    // Builds a new File on every call; a null path makes the File constructor throw.
    return new File(filePath);
  }

  public long getLength() {
    return length;
  }

  public void setLength(long length) {
    this.length = length;
  }

  public boolean isEdited() {
    return edited;
  }

  public void setEdited(boolean edited) {
    this.edited = edited;
  }

  public List<Message> getMessages() {
    // The live list rather than a copy, so callers change the call's own messages.
    return messages;
  }

  @Override
  public String toString() {
    // Prints only the number of messages, not their texts.
    return "Call{id=" + id + ", title=" + title + ", date=" + date + ", file=" + filePath
        + ", length=" + length + ", edited=" + edited + ", messages=" + messages.size() + "}";
  }
}
