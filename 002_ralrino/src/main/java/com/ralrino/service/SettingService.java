/*
 * Stores settings as name and text value rows in SETTINGS through the shared connection. The
 * boolean getter parses the text form, and SQL errors come out as IllegalStateException.
 */
package com.ralrino.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SettingService {
  @Autowired private Connection connection;

  public String getSettingValue(String name, String defaultValue) {
    try (PreparedStatement statement =
        connection.prepareStatement("SELECT VAL FROM SETTINGS WHERE NAME = ?")) {
      statement.setString(1, name);
      ResultSet result = statement.executeQuery();
      // The default is returned only when no row exists for the name.
      return result.next() ? result.getString(1) : defaultValue;
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  public boolean getSettingValue(String name, boolean defaultValue) {
    // Only the text "true", in any case, reads as true; any other stored text gives false.
    return Boolean.parseBoolean(getSettingValue(name, String.valueOf(defaultValue)));
  }

  public void setSettingValue(String name, Object value) {
    try (PreparedStatement statement =
        connection.prepareStatement("MERGE INTO SETTINGS (NAME, VAL) KEY (NAME) VALUES (?, ?)")) {
      statement.setString(1, name);
      // Stored as String.valueOf, so a null value is saved as the text "null".
      statement.setString(2, String.valueOf(value));
      statement.executeUpdate();
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }
}
