/*
 * Makes plain buttons with an optional default flag and action handler.
 */
package com.ralrino.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

import org.springframework.stereotype.Component;

@Component
public class ButtonFactory {
  public Button getButton(String text) {
    return getButton(text, false, null);
  }

  public Button getButton(String text, boolean isDefault) {
    return getButton(text, isDefault, null);
  }

  public Button getButton(String text, boolean isDefault, EventHandler<ActionEvent> handler) {
    Button button = new Button(text);
    button.setDefaultButton(isDefault);
    // A null handler leaves the button without an action, which StageFactory.getDialog uses to let
    // the button close the dialog.
    button.setOnAction(handler);
    return button;
  }
}
