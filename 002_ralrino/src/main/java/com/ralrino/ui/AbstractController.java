/*
 * Base for screen controllers. StageFactory sets the stage after it loads the view, and close,
 * grayOut and setDraggable need that stage set. The setting service comes in by injection for
 * subclasses.
 */
package com.ralrino.ui;

import com.ralrino.service.SettingService;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import javafx.scene.effect.ColorAdjust;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.springframework.beans.factory.annotation.Autowired;

/** Base of the screens: the stage that shows the view, its dialogs and the settings. */
public abstract class AbstractController {
  @Autowired protected SettingService settingService;

  private Stage stage;
  private boolean initialized;
  private double dragX;
  private double dragY;

  public Window getWindow() {
    return stage;
  }

  public void setStage(Stage stage) {
    this.stage = stage;
  }

  public void setInitialized(boolean initialized) {
    this.initialized = initialized;
  }

  public void showDialog(Stage dialog) {
    if (dialog != null) dialog.show();
  }

  public void close() {
    stage.close();
  }

  public void grayOut(boolean isGray) {
    // Saturation -1 drops all colour and brightness -0.3 darkens the view; null removes the effect
    // again.
    stage.getScene().getRoot().setEffect(isGray ? new ColorAdjust(0, -1, -0.3, 0) : null);
  }

  /** Dragging the node moves the window. */
  public void setDraggable(Node node) {
    node.setOnMousePressed(
        event -> {
          // Keeps the offset from the pointer to the window corner, so the window follows without
          // jumping; example: window at x 100 and press at 130 gives -30.
          dragX = stage.getX() - event.getScreenX();
          dragY = stage.getY() - event.getScreenY();
        });
    node.setOnMouseDragged(
        event -> {
          stage.setX(event.getScreenX() + dragX);
          stage.setY(event.getScreenY() + dragY);
        });
  }

  public void toUpperCase(Labeled labeled) {
    // Bound text is skipped because setting a bound property throws, and null text is left alone.
    if (labeled.getText() != null && !labeled.textProperty().isBound())
      labeled.setText(labeled.getText().toUpperCase());
  }

  public void toUpperCaseChildren(Parent parent) {
    // Recurses through containers; nodes inside a Labeled, such as its graphic, are not visited.
    for (Node node : parent.getChildrenUnmodifiable())
      if (node instanceof Labeled) toUpperCase((Labeled) node);
      else if (node instanceof Parent) toUpperCaseChildren((Parent) node);
  }
}
