/*
 * Themes stored by name in the "theme" setting and read back by ThemeResolver.
 */
package com.ralrino.ui;

public enum Theme {
  LIGHT,
  DARK
}
