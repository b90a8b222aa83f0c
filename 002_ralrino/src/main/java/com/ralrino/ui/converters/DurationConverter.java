/*
 * Converts a number of seconds to clock text for display and parses that text back.
 */
package com.ralrino.ui.converters;

import javafx.util.StringConverter;

import org.springframework.stereotype.Component;

/** Seconds as m:ss, or h:mm:ss from an hour on. */
@Component
public class DurationConverter extends StringConverter<Number> {
  @Override
  public String toString(Number seconds) {
    long value = seconds == null ? 0 : seconds.longValue();
    if (value >= 3600)
      return String.format("%d:%02d:%02d", value / 3600, value / 60 % 60, value % 60);
    // Example: 125 seconds gives 2:05; null is shown as 0:00.
    return String.format("%d:%02d", value / 60, value % 60);
  }

  @Override
  public Number fromString(String text) {
    long value = 0;
    // Each field shifts the sum by 60; example: "1:02:05" gives ((1*60)+2)*60+5 = 3725. A
    // non-number field throws NumberFormatException.
    for (String part : text.trim().split(":")) value = value * 60 + Long.parseLong(part);
    return value;
  }
}
