/*
 * Reads the "theme" setting by name and falls back to light when none is stored.
 */
package com.ralrino.ui;

import com.ralrino.service.SettingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/** The theme named by the "theme" setting, light when none is set. */
@Component
public class ThemeResolver {
  @Autowired private SettingService settingService;

  public Theme getTheme() {
    // valueOf needs the exact text LIGHT or DARK; any other stored text throws
    // IllegalArgumentException.
    return Theme.valueOf(settingService.getSettingValue("theme", Theme.LIGHT.name()));
  }
}
