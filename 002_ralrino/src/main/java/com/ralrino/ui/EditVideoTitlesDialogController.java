/*
 * Collects HTML titles, a placement mode and a duration for the video editor. The radio buttons'
 * fx:ids map to the mode strings that `EditVideoController.addTextAction` switches on. The
 * duration field shows only in insert mode and accepts zero to two digits. Save passes text, mode
 * and duration to the listener, if any, then closes.
 */
package com.ralrino.ui;

import com.google.api.client.util.ArrayMap;
import com.ralrino.config.LocaleMessageSource;
import com.ralrino.ui.listener.TitlesSaveListener;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.HBox;
import javafx.scene.web.HTMLEditor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EditVideoTitlesDialogController extends AbstractController implements Initializable {

  /**
   * Used both as the initial field text and when the field is left empty.
   */
  private final int DEFAULT_DURATION = 5;
  public static final String TEXT_MODE_OVERLAY = "OVERLAY";
  public static final String TEXT_MODE_STAND_ALONE = "STAND_ALONE";
  public static final String TEXT_MODE_INSERT = "INSERT";
  private static final String BUTTON_ID_OVERLAY = "overlayButton";
  private static final String BUTTON_ID_STAND_ALONE = "standAloneButton";
  private static final String BUTTON_ID_INSERT = "insertButton";

  @FXML public HBox durationBox;
  @FXML public TextField duration;

  /**
   * Keys are the radio buttons' fx:ids, values are the mode constants.
   */
  private ArrayMap<String, String> idToModeMap = new ArrayMap<>();

  @FXML public RadioButton overlayButton;
  @FXML public RadioButton standAloneButton;
  @FXML public RadioButton insertButton;
  @FXML private ToolBar headerBar;
  @FXML private HTMLEditor titlesEditor;
  @FXML private Button saveButton;

  @FXML private ToggleGroup mode;

  @Autowired private LocaleMessageSource messageSource;

  private TitlesSaveListener listener;

  public void initialize(URL location, ResourceBundle resources) {
    setDraggable(headerBar);
    if (saveButton != null) {
      toUpperCase(saveButton);
    }
    idToModeMap.add(BUTTON_ID_OVERLAY, TEXT_MODE_OVERLAY);
    idToModeMap.add(BUTTON_ID_INSERT, TEXT_MODE_INSERT);
    idToModeMap.add(BUTTON_ID_STAND_ALONE, TEXT_MODE_STAND_ALONE);
    // Hidden at first, then shown only while insert mode is selected.
    durationBox.setVisible(false);

    mode.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
      String selectedMode = getMode();
      durationBox.setVisible(selectedMode.equals(TEXT_MODE_INSERT));
    });
    duration.setText(String.valueOf(DEFAULT_DURATION));
    // accept at most two digits, otherwise restore the previous text
    duration.textProperty().addListener((observable, oldValue, newValue) -> {
      Pattern p = Pattern.compile("^[0-9]*$");
      Matcher m = p.matcher(newValue);
      // An empty string matches, so the field can be cleared; "123" or "1a" brings back the
      // previous text.
      if (!m.matches() || newValue.length() > 2) {
        ((StringProperty) observable).setValue(oldValue);
      }
    });
  }

  public void handleCloseButtonAction() {
    close();
  }

  /**
   * The dialog closes even when no listener is set.
   */
  public void handleSaveButtonAction() {
    if (getListener() != null) {
      getListener().onSave(titlesEditor.getHtmlText(), getMode(), getDuration());
    }
    close();
  }

  public void handleCancelButtonAction() {
    close();
  }

  public void setTitles(String titles) {
    titlesEditor.setHtmlText(titles);
  }

  public TitlesSaveListener getListener() {
    return listener;
  }

  public void setListener(TitlesSaveListener listener) {
    this.listener = listener;
  }

  private String getMode() {
    // An id missing from the map yields null as the mode.
    String id = ((RadioButton) mode.getSelectedToggle()).getId();
    return idToModeMap.get(id);
  }

  private Integer getDuration() {
    // An empty field gives the default; "12" gives 12 and "" gives 5.
    return duration.getText().length() > 0 ? Integer.valueOf(duration.getText()) : DEFAULT_DURATION;
  }
}
