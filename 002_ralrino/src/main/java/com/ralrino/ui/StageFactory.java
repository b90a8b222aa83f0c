/*
 * Builds windows owned by another window, modal to it. Views come from FXML with their controllers
 * taken from the Spring context and given their stage. Dialogs are a wrapped label over a row of
 * buttons, into which confirm, image and similar dialogs insert extra nodes between the label and
 * the buttons. Confirm dialogs remember a "don't ask again" choice through SettingService.
 */
package com.ralrino.ui;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.service.SettingService;
import com.ralrino.ui.listener.TitlesSaveListener;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.function.ObjIntConsumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/** Builds the windows: views loaded with their controllers from the context, and the dialogs. */
@Component
public class StageFactory {
  public static final String EDIT_VIDEO_VIEW = "EditVideo.fxml";
  public static final String EDIT_TITLES_VIEW = "EditVideoTitlesDialog.fxml";
  public static final String CONFIRM_STEPS = "steps-confirm";

  @Autowired private ApplicationContext context;
  @Autowired private SettingService settingService;
  @Autowired private LocaleMessageSource messageSource;
  @Autowired private ButtonFactory buttonFactory;

  public Stage getStage(Window owner, String view) {
    FXMLLoader loader = new FXMLLoader(getClass().getResource(view));
    // Controllers are fetched from the context by class, so they receive injected services.
    loader.setControllerFactory(context::getBean);
    try {
      Stage stage = getStage(owner, (Parent) loader.load());
      ((AbstractController) loader.getController()).setStage(stage);
      return stage;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private Stage getStage(Window owner, Parent root) {
    Stage stage = new Stage();
    stage.initOwner(owner);
    // Blocks input to the owner window only, not to the whole application.
    stage.initModality(Modality.WINDOW_MODAL);
    stage.setScene(new Scene(root));
    return stage;
  }

  /** A button without a handler closes the dialog as its window's close would, through onClose. */
  public Stage getDialog(
      Window owner, String message, EventHandler<WindowEvent> onClose, Button... buttons) {
    Label label = new Label(message);
    label.setWrapText(true);
    label.setMaxWidth(400);
    // Label at index 0 and buttons at index 1, so nodes added at index 1 land between them.
    VBox root = new VBox(10, label, new HBox(10, buttons));
    root.setPadding(new Insets(20));
    Stage stage = getStage(owner, root);
    stage.setOnCloseRequest(onClose);
    // Buttons without a handler fire a close request, which runs onClose as the title bar close
    // would. Buttons with a handler just close the stage, which doesn't fire the close request, so
    // onClose is skipped.
    for (Button button : buttons)
      if (button.getOnAction() == null)
        button.setOnAction(
            event -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
      else button.addEventHandler(ActionEvent.ACTION, event -> stage.close());
    return stage;
  }

  public Stage getDialog(Window owner, String message, Button... buttons) {
    return getDialog(owner, message, null, buttons);
  }

  /**
   * The first button confirms. Runs onConfirm at once, with no dialog, once "don't ask again" was
   * ticked for the key.
   */
  public Stage getConfirmDialog(
      Window owner, String message, String key, Runnable onConfirm, Button... buttons) {
    // Once the key is stored as true, onConfirm runs at once and null is returned, which
    // showDialog ignores.
    if (settingService.getSettingValue(key, false)) {
      onConfirm.run();
      return null;
    }
    CheckBox dontAsk = new CheckBox(messageSource.getMessage("dialog.dont.ask"));
    // Replaces any handler the first button had; every confirm stores the checkbox state under the
    // key.
    buttons[0].setOnAction(
        event -> {
          settingService.setSettingValue(key, dontAsk.isSelected());
          onConfirm.run();
        });
    Stage stage = getDialog(owner, message, buttons);
    ((VBox) stage.getScene().getRoot()).getChildren().add(1, dontAsk);
    return stage;
  }

  public Stage getStepsDialog(Window owner) {
    // The dialog's only button is OK, and its confirm does nothing, so the dialog just informs the
    // user until it is ticked away.
    return getConfirmDialog(
        owner,
        messageSource.getMessage("dialog.editor.steps"),
        CONFIRM_STEPS,
        () -> {},
        buttonFactory.getButton(messageSource.getMessage("button.ok"), true));
  }

  /** Hands the image's path and the chosen duration in seconds to onAdd. */
  public Stage getAddImageDialog(Window owner, String imagePath, ObjIntConsumer<String> onAdd) {
    // From 1 to 600 seconds, starting at 5.
    Spinner<Integer> duration = new Spinner<>(1, 600, 5);
    Stage stage =
        getDialog(
            owner,
            messageSource.getMessage("dialog.add.image"),
            buttonFactory.getButton(
                messageSource.getMessage("button.ok"),
                true,
                event -> onAdd.accept(imagePath, duration.getValue())),
            buttonFactory.getButton(messageSource.getMessage("button.cancel")));
    // Loaded to fit within 320 by 240, keeping the aspect ratio and smoothing.
    Image image = new Image(new File(imagePath).toURI().toString(), 320, 240, true, true);
    ((VBox) stage.getScene().getRoot()).getChildren().addAll(1, List.of(new ImageView(image), duration));
    return stage;
  }

  public Stage getEditTitlesDialog(Window owner, TitlesSaveListener listener) {
    Stage stage = getStage(owner, EDIT_TITLES_VIEW);
    // Sets the listener on the controller bean from the context after the view is loaded.
    context.getBean(EditVideoTitlesDialogController.class).setListener(listener);
    return stage;
  }
}
