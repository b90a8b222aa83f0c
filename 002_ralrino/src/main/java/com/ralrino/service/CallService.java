/*
 * Maps recording files to rows in CALLS, together with their MESSAGES, through the one injected
 * connection. getCall creates and saves a row on the first lookup of a file, with saveOrUpdate
 * handing back the new id. Other helpers name the separate audio file and find free names for
 * edited versions.
 */
package com.ralrino.service;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.dao.Call;
import com.ralrino.entities.Message;
import com.ralrino.media.Metadata;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CallService {
  @Autowired private Connection connection;
  @Autowired private LocaleMessageSource messageSource;

  /** The call recorded in the given file, stored as a new call when there is none yet. */
  public Call getCall(File file) throws SQLException, IOException {
    Call call = new Call();
    try (PreparedStatement statement =
        connection.prepareStatement("SELECT ID, TITLE, START_DATE, LENGTH, EDITED FROM CALLS WHERE FILE_PATH = ?")) {
      // The canonical path is the key, so different spellings of the same file find the same row.
      statement.setString(1, file.getCanonicalPath());
      ResultSet result = statement.executeQuery();
      call.setFilePath(file.getCanonicalPath());
      // No row yet: the call is built from the file itself and stored.
      if (!result.next()) {
        call.setTitle(FilenameUtils.getBaseName(file.getName()));
        long duration = new Metadata(file, null, messageSource, false).getDuration();
        // The last change to the file is taken as the end of the recording; example: modified
        // 10:30:00 with 90 seconds of duration gives 10:28:30.
        call.setDate(new Date(file.lastModified() - Metadata.TIME_UNIT.toMillis(duration)));
        // Stored in whole seconds, while Metadata reports duration in its TIME_UNIT.
        call.setLength(Metadata.TIME_UNIT.toSeconds(duration));
        // Inserts the row and sets the generated id on the call.
        saveOrUpdate(call);
        // A new call comes back without querying messages, since none can exist for it yet.
        return call;
      }
      call.setId(result.getLong(1));
      call.setTitle(result.getString(2));
      call.setDate(result.getTimestamp(3));
      call.setLength(result.getLong(4));
      call.setEdited(result.getBoolean(5));
    }
    // Messages come in time order; the result sets close with their statements.
    try (PreparedStatement statement =
        connection.prepareStatement("SELECT TIME, TEXT FROM MESSAGES WHERE CALL_ID = ? ORDER BY TIME")) {
      statement.setLong(1, call.getId());
      ResultSet result = statement.executeQuery();
      while (result.next())
        call.getMessages().add(new Message(result.getTimestamp(1), result.getString(2)));
    }
    return call;
  }

  public void saveOrUpdate(Call call) throws SQLException {
    // A null id means insert, otherwise the row with that ID is updated.
    String sql =
        call.getId() == null
            ? "INSERT INTO CALLS (TITLE, START_DATE, FILE_PATH, LENGTH, EDITED) VALUES (?, ?, ?, ?, ?)"
            : "UPDATE CALLS SET TITLE = ?, START_DATE = ?, FILE_PATH = ?, LENGTH = ?, EDITED = ? WHERE ID = ?";
    try (PreparedStatement statement =
        connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
      statement.setString(1, call.getTitle());
      // The call's date must be set, or this throws.
      statement.setTimestamp(2, new Timestamp(call.getDate().getTime()));
      statement.setString(3, call.getFilePath());
      statement.setLong(4, call.getLength());
      statement.setBoolean(5, call.isEdited());
      if (call.getId() != null) statement.setLong(6, call.getId());
      statement.executeUpdate();
      ResultSet keys = statement.getGeneratedKeys();
      // Generated keys are read only for an insert; an update keeps its id.
      if (call.getId() == null && keys.next()) call.setId(keys.getLong(1));
    }
  }

  public File getAudio(Call call) {
    // Same folder and base name with an .mp3 extension; example: calls/a.mp4 gives calls/a.mp3.
    return new File(FilenameUtils.removeExtension(call.getFilePath()) + ".mp3");
  }

  /** A free name beside the file for the edited version that takes its place. */
  public File getSubstituteFile(File file) {
    // Returns the file itself if it doesn't exist; otherwise it tries base_1.ext, base_2.ext and
    // so on until a name is free, as in a.mp4 becoming a_1.mp4.
    File substitute = file;
    for (int i = 1; substitute.exists(); i++)
      substitute =
          new File(
              file.getParentFile(),
              FilenameUtils.getBaseName(file.getName()) + "_" + i + "." + FilenameUtils.getExtension(file.getName()));
    return substitute;
  }

  /** Each record of the edited call and the place it moves to. */
  public Map<File, File> getSubstituteRecords(Call call, File edited) {
    // One entry, which maps the edited file to a free name beside the call's file.
    return Collections.singletonMap(edited, getSubstituteFile(call.getFile()));
  }
}
