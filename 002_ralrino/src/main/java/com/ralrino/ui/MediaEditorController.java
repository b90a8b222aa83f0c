/*
 * Drives a JavaFX editor for a call's audio or video recording: a range slider selects a span,
 * cut() stores it as a removed Part, and playback and saving hand the cut list plus a queue of
 * user actions to EditorService. Slider values live on the edited timeline, while Parts and the
 * stored timestamp live on the original one; getTrimmed and getUntrimmed convert between them, so
 * the part list must stay sorted by begin. initialize wires listeners and bindings once FXML
 * fields are injected, and setCall then loads the file and metadata and resets the slider. Saving
 * runs the edit on the executor, then moveEdited swaps files and updates the call record, with a
 * retry dialog if the edited output survives a failure.
 */
package com.ralrino.ui;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.dao.Call;
import com.ralrino.dao.RecordType;
import com.ralrino.media.Metadata;
import com.ralrino.media.editor.Part;
import com.ralrino.media.editor.listener.UserActionQueueListener;
import com.ralrino.media.editor.tool.InsertPartAction;
import com.ralrino.media.editor.tool.UserAction;
import com.ralrino.media.editor.tool.UserActionQueue;
import com.ralrino.media.player.PlayListener;
import com.ralrino.service.CallService;
import com.ralrino.service.EditorService;
import com.ralrino.ui.converters.DurationConverter;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.controlsfx.control.RangeSlider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Base controller whose defaults (type None, no title id, no extra audio file, no embed, original
 * not kept, empty show) can be overridden; with type None, setCall loads no file at all.
 */
@Component
public abstract class MediaEditorController extends AbstractController
  implements Initializable, PlayListener, UserActionQueueListener {
  public static final double MIN_WIDTH = 660;
  /**
   * Pixels added to or removed from the preferred slider width per zoom click; zooming out never
   * goes below minSliderWidthProperty.
   */
  public static final double ZOOM_STEP = 200;
  /**
   * Distance tickSlider moves each thumb, in slider units, small enough to leave the selection
   * practically unchanged.
   */
  public static final double SLIDER_UPDATE_TICK = 0.0001;
  public static final double ROOT_PADDING = 20;
  /**
   * Key passed with the confirmation dialog in handleCutButtonAction.
   */
  public static final String CONFIRM_CUT = "delete-selected-confirm";
  /**
   * Joins the localized title and the call title in the LIGHT theme; other themes use ": "
   * instead.
   */
  public static final String TITLE_SEPARATOR = " | ";

  @FXML
  private Pane rootPane;
  @FXML
  private VBox editPanel;

  @FXML
  private Label titleLabel;
  @FXML
  private RangeSlider slider;
  @FXML
  private Pane sliderPane;
  @FXML
  private Label startLabel;
  @FXML
  private Label endLabel;
  @FXML
  private Label lowLabel;
  @FXML
  private Label highLabel;

  @FXML
  private Pane playThumbPane;

  @FXML
  private Pane sliderBackgroundPane;
  @FXML
  private Pane playProgressPane;
  @FXML
  private ScrollPane scrollPane;

  @FXML
  private Button zoomOutButton;
  @FXML
  private Button zoomInButton;
  @FXML
  private Button playAllButton;
  @FXML
  protected Button cutButton;
  @FXML
  private Button playButton;
  @FXML
  private Button stopButton;
  @FXML
  private Button saveButton;
  @FXML
  private Button cancelButton;

  @FXML
  private Label savingLabel;
  @FXML
  private VBox savingImage;

  @Autowired
  private EditorService editorService;

  @Autowired
  private DurationConverter durationConverter;

  @Autowired
  private LocaleMessageSource messageSource;
  @Autowired
  private ScheduledExecutorService taskExecutor;
  @Autowired
  private StageFactory stageFactory;
  @Autowired
  private ButtonFactory buttonFactory;
  @Autowired
  private CallService callService;
  @Autowired
  private ThemeResolver themeResolver;

  private static final Logger LOGGER = Logger.getLogger(MediaEditorController.class);
  private Call call;
  private File file;
  /**
   * Output of editorService.edit; reset to null when a save starts and deleted when the retry
   * dialog is dismissed.
   */
  private File edited;
  /**
   * Looked up from callService for the current file in setFile and passed to editorService.edit on
   * save.
   */
  private File substituteFile;
  /**
   * Cut ranges on the original timeline, kept sorted by begin; cleared whenever setFile loads a
   * new file.
   */
  private List<Part> parts;
  /**
   * Current slider selection in original time. The play and cut buttons bind to this instance's
   * emptiness in initialize, so the object must be kept and only its bounds changed.
   */
  private Part selectedPart;
  private DoubleProperty prefSliderWidthProperty;
  private DoubleProperty minSliderWidthProperty;
  private Timeline timeline;
  /**
   * Play position on the original timeline; updatePlayThumb stores it untrimmed and getTimestamp
   * trims it back.
   */
  private long timestamp;
  /**
   * Set by onEnd when playback reaches the end, so the next play-all restarts from 0.
   */
  private boolean isEnd;
  private BooleanProperty playingProperty;
  /**
   * Reset to Long.MIN_VALUE, together with lastDuration, on each setFile.
   */
  private long nextDuration;
  private long lastDuration;
  private Metadata metadata;
  /**
   * True while a save is running; handleSaveButton ignores further clicks until it is cleared.
   */
  private boolean isProcessing;
  /**
   * Slider-space span of the running play-thumb animation; updatePlayThumb restarts the animation
   * towards its end.
   */
  private Part animatePart;
  private BooleanProperty savingProperty;
  /**
   * While true, high-value changes skip show(); setSliderUpdating clears it again after about one
   * second.
   */
  protected boolean isSliderUpdating = false;

  public MediaEditorController() {
    // Field initializers run before this constructor body even though actionQueue is declared
    // further down, so the queue already exists here.
    actionQueue.addListener(this);
  }

  public RecordType getType() {
    return RecordType.None;
  }

  public boolean isAudioType() {
    return getType() == RecordType.Audio;
  }

  public boolean isVideoType() {
    return getType() == RecordType.Video;
  }

  /**
   * Created lazily because initialize binds the play, play-all, stop and save buttons to it.
   */
  public BooleanProperty playingProperty() {
    if (playingProperty == null) playingProperty = new SimpleBooleanProperty(false);
    return playingProperty;
  }

  public long getTimestamp() {
    // The stored value is on the original timeline and returned through getTrimmed. cut() and
    // updatePlayThumb map it back with getUntrimmed.
    return getTrimmed(timestamp);
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public boolean isEnd() {
    return isEnd;
  }

  private void setEnd(boolean end) {
    isEnd = end;
  }

  public Timeline getTimeline() {
    if (timeline == null) timeline = new Timeline();
    return timeline;
  }

  public BooleanProperty getSavingProperty() {
    if (savingProperty == null) savingProperty = new SimpleBooleanProperty(false);
    return savingProperty;
  }

  public void setSavingProperty(boolean savingProperty) {
    this.getSavingProperty().set(savingProperty);
  }

  /**
   * Only the LIGHT theme enables the horizontal scroll bar and the zoom buttons.
   */
  public boolean isScrollable() {
    return themeResolver.getTheme() == Theme.LIGHT;
  }

  /**
   * Built from the minimum width, which is -1 until initialize binds it in the scrollable layout;
   * it then stays bound to the minimum until a zoom action unbinds it.
   */
  public DoubleProperty prefSliderWidthProperty() {
    if (prefSliderWidthProperty == null)
      prefSliderWidthProperty = new SimpleDoubleProperty(minSliderWidthProperty().getValue());
    return prefSliderWidthProperty;
  }

  public DoubleProperty minSliderWidthProperty() {
    if (minSliderWidthProperty == null) minSliderWidthProperty = new SimpleDoubleProperty(-1);
    return minSliderWidthProperty;
  }

  public List<Part> getParts() {
    if (parts == null) parts = new ArrayList<>();
    return parts;
  }

  public Part getSelectedPart() {
    if (selectedPart == null) selectedPart = new Part();
    return selectedPart;
  }

  private Part getAnimatePart() {
    return animatePart;
  }

  private void setAnimatePart(Part animatePart) {
    this.animatePart = animatePart;
  }

  public VBox getEditPanel() {
    return editPanel;
  }

  public RangeSlider getSlider() {
    return slider;
  }

  public Label getSavingLabel() {
    return savingLabel;
  }

  public VBox getSavingImage() {
    return savingImage;
  }

  /**
   * These lookups find nodes created by the RangeSlider skin by CSS class; they can be null before
   * the skin builds them, so callers null-check and initSlider runs again when the slider's
   * children change.
   */
  public StackPane getLowThumb() {
    return (StackPane) slider.lookup(".low-thumb");
  }

  public StackPane getHighThumb() {
    return (StackPane) slider.lookup(".high-thumb");
  }

  public StackPane getTrack() {
    return (StackPane) slider.lookup(".track");
  }

  public StackPane getRangeBar() {
    return (StackPane) slider.lookup(".range-bar");
  }

  public Pane getSliderPane() {
    return sliderPane;
  }

  public Pane getPlayProgressPane() {
    return playProgressPane;
  }

  public Pane getPlayThumb() {
    return playThumbPane;
  }

  public Pane getSliderBackgroundPane() {
    return sliderBackgroundPane;
  }

  public Button getZoomInButton() {
    return zoomInButton;
  }

  public Button getZoomOutButton() {
    return zoomOutButton;
  }

  /**
   * Slider values are doubles; these getters truncate them to whole time units.
   */
  public long getLowValue() {
    return slider.lowValueProperty().longValue();
  }

  public long getHighValue() {
    return slider.highValueProperty().longValue();
  }

  public long getMaxValue() {
    return slider.maxProperty().longValue();
  }

  /**
   * Length of the edited media: with a metadata duration of 100 and one cut of length 30 ending at
   * or before 100, getTrimmed gives 70, and each queued insert starting at or before 100 adds its
   * duration.
   */
  public long getDuration() {
    if (getMetadata() != null) return getTrimmed(getMetadata().getDuration());
    return 0;
  }

  public Label getTitleLabel() {
    return titleLabel;
  }

  public Call getCall() {
    return call;
  }

  /**
   * Audio comes from callService, video straight from the call; setFile then resets all editing
   * state for the new file.
   */
  public void setCall(Call call) throws IOException {
    this.call = call;
    if (isAudioType()) setFile(callService.getAudio(call));
    else if (isVideoType()) setFile(call.getFile());
    // In the LIGHT theme the title is bound, so it follows locale changes of the upper-cased
    // message; otherwise it is set once as plain text.
    if (themeResolver.getTheme() == Theme.LIGHT)
      getTitleLabel()
          .textProperty()
          .bind(
              messageSource
                  .messageUpperProperty(getTitleId())
                  .concat(TITLE_SEPARATOR)
                  .concat(call.getTitle()));
    else
      getTitleLabel().setText(messageSource.getMessage(getTitleId()) + ": " + call.getTitle());
  }

  public long getLastDuration() {
    return lastDuration;
  }

  public void setLastDuration(long lastDuration) {
    this.lastDuration = lastDuration;
  }

  public long getNextDuration() {
    return nextDuration;
  }

  public void setNextDuration(long nextDuration) {
    this.nextDuration = nextDuration;
  }

  public Metadata getMetadata() {
    return metadata;
  }

  public void setMetadata(Metadata metadata) {
    this.metadata = metadata;
  }

  public File getFile() {
    return file;
  }

  public File getAudioFile() {
    return null;
  }

  public boolean isEmbed() {
    return false;
  }

  public boolean isProcessing() {
    return isProcessing;
  }

  /**
   * When none of these holds, handleSaveButton simply closes without running an edit.
   */
  public boolean hasChanges() {
    return getAudioFile() != null
        || !getParts().isEmpty()
        || isEmbed()
        || actionQueue.getActions().size() > 0;
  }

  public void setIsProcessing(boolean isProcessing) {
    this.isProcessing = isProcessing;
  }

  public File getEdited() {
    return edited;
  }

  private void setEdited(File edited) {
    this.edited = edited;
  }

  public boolean keepOriginal() {
    return false;
  }

  public File getSubstituteFile() {
    return substituteFile;
  }

  public void setSubstituteFile(File substituteFile) {
    this.substituteFile = substituteFile;
  }

  public Button getPlayAllButton() {
    return playAllButton;
  }

  public Button getStopButton() {
    return stopButton;
  }

  public Button getSaveButton() {
    return saveButton;
  }

  public Button getCutButton() {
    return cutButton;
  }

  public Button getPlayButton() {
    return playButton;
  }

  public ScrollPane getScrollPane() {
    return scrollPane;
  }

  /**
   * Parts are cleared before the metadata and slider are refreshed, so cuts from a previous file
   * cannot shorten the new duration computed in updateSlider.
   */
  public void setFile(File file) throws IOException {
    this.file = file;
    getParts().clear();
    getSelectedPart().setBegin(0);
    getSelectedPart().setEnd(0);
    setTimestamp(0);
    // Both duration markers start at Long.MIN_VALUE for each new file.
    setLastDuration(Long.MIN_VALUE);
    setNextDuration(getLastDuration());
    setMetadata(editorService.getMetadata(file, isVideoType()));
    setSubstituteFile(callService.getSubstituteFile(file));
    updateSlider();
  }

  protected String getTitleId() {
    return null;
  }

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    if (savingLabel != null) savingLabel.setVisible(false);
    // Padding is set first because the width binding below reads the insets once, as fixed
    // numbers, when it is created.
    rootPane.setPadding(new Insets(ROOT_PADDING));
    rootPane
        .prefWidthProperty()
        .bind(
            editPanel
                .prefWidthProperty()
                .add(rootPane.getInsets().getLeft())
                .add(rootPane.getInsets().getRight()));
    editPanel.setLayoutX(rootPane.getInsets().getLeft());
    rootPane.prefHeightProperty().bind(editPanel.prefHeightProperty());
    editPanel.setLayoutY(rootPane.getInsets().getTop());

    slider
        .highValueProperty()
        .addListener(
            (observable, oldValue, newValue) ->
                onHighSliderValueChange(observable, oldValue, newValue));
    slider
        .lowValueProperty()
        .addListener(
            (observable, oldValue, newValue) ->
                onLowSliderValueChange(observable, oldValue, newValue));
    // The slider always takes the full width of its pane, which in the scrollable layout follows
    // the zoom width.
    sliderPane
        .widthProperty()
        .addListener(
            (observable, oldValue, newValue) -> slider.setPrefWidth(newValue.doubleValue()));
    slider
        .maxProperty()
        .addListener(
            (observable, oldValue, newValue) ->
                endLabel.setText(
                    durationConverter.toString(Metadata.TIME_UNIT.toSeconds(newValue.longValue()))));

    // The min listener below fires only on a change, so starting at -1 makes the later setMin(0)
    // in updateSlider a real change that fills startLabel.
    slider.setMin(-1);
    slider
        .minProperty()
        .addListener(
            (observable, oldValue, newValue) ->
                startLabel.setText(
                    durationConverter.toString(Metadata.TIME_UNIT.toSeconds(newValue.longValue()))));

    // Label positions depend on the slider's size and place, so both bounds changes recompute
    // them.
    slider
        .layoutBoundsProperty()
        .addListener((observable, oldValue, newValue) -> setLabelPositionInSlider());
    slider
        .boundsInParentProperty()
        .addListener((observable, oldValue, newValue) -> setLabelPositionInSlider());

    // One second after start-up, nudges the thumbs on the FX thread so value listeners and label
    // positions run once the skin exists.
    taskExecutor.schedule(() -> Platform.runLater(this::tickSlider), 1, TimeUnit.SECONDS);

    // Keeps the play thumb at the same time position when the slider is resized, without changing
    // its visibility.
    slider
        .widthProperty()
        .addListener(
            (observable, oldValue, newValue) ->
                updatePlayThumb(
                    getTimestamp(), playThumbPane != null && playThumbPane.isVisible()));

    // The skin's thumbs and track appear as slider children only after the skin is built, so each
    // change in the children retries the bindings in initSlider.
    slider.getChildrenUnmodifiable().addListener((ListChangeListener<Node>) change -> initSlider());

    if (sliderBackgroundPane != null)
      sliderBackgroundPane
          .prefWidthProperty()
          .addListener((observable, oldValue, newValue) -> Platform.runLater(this::tickSlider));

    // The scrollable layout sizes the slider pane from the scroll pane, 10 pixels narrower, lets
    // zoom widen it, and disables zoom-out once the preferred width is back at the minimum.
    if (isScrollable()) {
      scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
      scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
      minSliderWidthProperty().bind(scrollPane.widthProperty().add(-10));
      prefSliderWidthProperty().bind(minSliderWidthProperty());
      sliderPane.prefWidthProperty().bind(prefSliderWidthProperty());
      if (playAllButton != null) sliderPane.prefHeightProperty().bind(playAllButton.heightProperty());
      slider
          .layoutYProperty()
          .bind(
              sliderPane
                  .heightProperty()
                  .divide(2)
                  .subtract(slider.heightProperty().divide(2)));
      zoomOutButton
          .disableProperty()
          .bind(prefSliderWidthProperty().lessThanOrEqualTo(minSliderWidthProperty()));
    } else {
      // Without scrolling, the slider is centered vertically by hand whenever the pane height
      // changes.
      sliderPane.heightProperty().addListener((observable, oldValue, newValue) -> slider.setLayoutY((newValue.doubleValue() - slider.getHeight()) / 2.));
    }
    if (playThumbPane != null) {
      playThumbPane.setVisible(false);
      playThumbPane.setMouseTransparent(true);
    }
    // Play needs a non-empty selection and no running playback; cut needs only a non-empty
    // selection.
    playButton.disableProperty().bind(playingProperty().or(getSelectedPart().emptyProperty()));
    cutButton.disableProperty().bind(getSelectedPart().emptyProperty());

    if (playAllButton != null) {
      // Managed follows visible so the hidden one of play-all and stop takes no layout space,
      // letting the two swap in place.
      playAllButton.managedProperty().bind(playAllButton.visibleProperty());
      playAllButton.visibleProperty().bind(playingProperty().not());
    }
    if (stopButton != null) {
      stopButton.managedProperty().bind(stopButton.visibleProperty());
      stopButton.visibleProperty().bind(playingProperty());
    }
    if (saveButton != null) {
      saveButton.setMinWidth(Region.USE_PREF_SIZE);
      saveButton.disableProperty().bind(playingProperty());
    }
    if (cancelButton != null) cancelButton.setMinWidth(Region.USE_PREF_SIZE);
    toUpperCaseChildren(editPanel);
  }

  /**
   * Maps the slider value through getUntrimmed so the selection end is stored in original time;
   * the label shows the slider value itself, in seconds of the edited timeline.
   */
  protected void onHighSliderValueChange(
      ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
    if (newValue == null) newValue = getDuration();
    getSelectedPart().setEnd(getUntrimmed(newValue.doubleValue()));
    // Skipped while updateSlider resets the slider, unlike the low thumb, which always calls
    // show().
    if (!isSliderUpdating) show(getSelectedPart().getEnd());
    highLabel.setText(
        durationConverter.toString(Metadata.TIME_UNIT.toSeconds(newValue.longValue())));
  }

  protected void onLowSliderValueChange(
      ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
    if (newValue == null) newValue = 50L;
    // The begin is mapped to original time in the same way as the end in onHighSliderValueChange.
    getSelectedPart().setBegin(getUntrimmed(newValue.doubleValue()));
    show(getSelectedPart().getBegin());
    lowLabel.setText(
        durationConverter.toString(Metadata.TIME_UNIT.toSeconds(newValue.longValue())));
  }

  /**
   * Attaches label listeners to both thumbs and lays the progress and background panes over the
   * skin's track; each call adds new listeners and rebinds.
   */
  protected void initSlider() {
    if (getLowThumb() != null && getLowThumb().boundsInParentProperty() != null)
      getLowThumb()
          .boundsInParentProperty()
          .addListener((observable, oldValue, newValue) -> setLabelPositionInSlider());
    if (getHighThumb() != null && getHighThumb().boundsInParentProperty() != null)
      getHighThumb()
          .boundsInParentProperty()
          .addListener((observable, oldValue, newValue) -> setLabelPositionInSlider());
    if (getTrack() != null) {
      if (playProgressPane != null && playThumbPane != null) {
        // The progress pane starts at the track's left edge and reaches the center of the play
        // thumb: with the thumb at x 110, width 10, and the pane at x 20, its width is 110 + 5 -
        // 20 = 95.
        playProgressPane.layoutXProperty().bind(getTrack().layoutXProperty());
        playProgressPane
            .layoutYProperty()
            .bind(
                slider
                    .layoutYProperty()
                    .add(
                        slider
                            .heightProperty()
                            .divide(2)
                            .subtract(playProgressPane.heightProperty().divide(2))));
        playProgressPane.prefHeightProperty().bind(getTrack().heightProperty());
        playProgressPane
            .prefWidthProperty()
            .bind(
                playThumbPane
                    .layoutXProperty()
                    .add(playThumbPane.widthProperty().divide(2))
                    .subtract(playProgressPane.layoutXProperty()));
        playProgressPane.visibleProperty().bind(playThumbPane.visibleProperty());
      }
      // The background pane covers the whole track, and animatePlayThumb and updatePlayThumb
      // compute thumb positions from its x position.
      if (sliderBackgroundPane != null) {
        sliderBackgroundPane.layoutXProperty().bind(getTrack().layoutXProperty());
        sliderBackgroundPane
            .layoutYProperty()
            .bind(
                slider
                    .layoutYProperty()
                    .add(
                        slider
                            .heightProperty()
                            .divide(2)
                            .subtract(playProgressPane.heightProperty().divide(2))));
        sliderBackgroundPane.prefHeightProperty().bind(getTrack().heightProperty());
        sliderBackgroundPane.prefWidthProperty().bind(getTrack().widthProperty());
      }
    }
  }

  // Maps a slider position to a position in the original media, skipping the cut parts.
  private long getUntrimmed(double value) {
    long result = (long) value;
    for (Part part : getParts()) if (part.getBegin() <= result) result += part.getLength();
    return result;
  }

  // Maps a position in the original media to the edited timeline: cut parts removed, inserted parts added.
  private long getTrimmed(long value) {
    long result = value;
    // Compares each part's end with the original value rather than the running result, unlike
    // getUntrimmed. With part ends 20 and 35 and lengths 10 and 5, value 40 becomes 25. Every
    // InsertPartAction in the queue starting at or before the value adds its duration.
    for (Part part : getParts()) if (part.getEnd() <= value) result -= part.getLength();
    for (UserAction action : actionQueue.getActions())
      if (action instanceof InsertPartAction && action.getStartTime() <= value)
        result += action.getDuration();
    return result;
  }

  /**
   * Empty hook, called with original-timeline positions when a thumb moves and with 0 when an
   * insert action is added.
   */
  public synchronized void show(long value) {}

  /**
   * Builds the ranges to skip for playback: everything before the part's begin, everything after
   * its end, and each stored cut. A cut inside one of the edge ranges is covered by that range,
   * and a cut overlapping an edge widens the range to include it. Other cuts are passed as they
   * are.
   */
  public void play(Part part, Part sliderPart) {
    try {
      List<Part> deletedParts = new ArrayList<>();
      // Runs from the selection end to the untrimmed slider max, which is the end of the original
      // media including cut-out time.
      Part endPart = new Part(part.getEnd(), getUntrimmed(slider.getMax()));
      Part startPart = new Part(0, part.getBegin());
      for (Part deletedPart : getParts()) {
        if (startPart.contains(deletedPart)) {
          if (!deletedParts.contains(startPart)) deletedParts.add(startPart);
        } else if (deletedPart.contains(startPart.getEnd())) {
          startPart.setEnd(deletedPart.getEnd());
        } else if (endPart.contains(deletedPart)) {
          if (!deletedParts.contains(endPart)) deletedParts.add(endPart);
        } else if (deletedPart.contains(endPart.getBegin())) {
          endPart.setBegin(deletedPart.getBegin());
        } else {
          deletedParts.add(deletedPart);
        }
      }
      // Both edge ranges are always passed, even when no cut touched them.
      if (!deletedParts.contains(endPart)) deletedParts.add(endPart);
      if (!deletedParts.contains(startPart)) deletedParts.add(startPart);
      // play runs on the executor thread, so the property and the animation are changed on the FX
      // thread.
      Platform.runLater(
          () -> {
            playingProperty().set(true);
            animatePlayThumb(sliderPart);
          });
      setEnd(false);
      editorService.play(
          getFile(),
          getAudioFile(),
          deletedParts,
          actionQueue,
          getCall().getMessages(),
          getCall().getDate(),
          isEmbed(),
          this);
    } catch (Exception e) {
      LOGGER.error(e);
    }
    // Queued after editorService.play returns or throws, so the playing state and the button
    // bindings are always reset.
    Platform.runLater(() -> stop(false));
  }

  /**
   * stopSilent goes to editorService.stop; cancel and save pass true, while the stop button and
   * the end of playback pass false.
   */
  public void stop(boolean stopSilent) {
    getTimeline().stop();
    editorService.stop(stopSilent);
    playingProperty().set(false);
  }

  protected void setLabelPositionInSlider() {
    if (getLowThumb() != null && getLowThumb().getBoundsInParent() != null) {
      setLabelPositionInSlider(getLowThumb(), lowLabel);
      setLabelPositionInSlider(getLowThumb(), startLabel);
    }
    if (getHighThumb() != null && getHighThumb().getBoundsInParent() != null) {
      setLabelPositionInSlider(getHighThumb(), highLabel);
      setLabelPositionInSlider(getHighThumb(), endLabel);
    }
  }

  /**
   * Centers the label above the thumb, horizontally clamped to the slider: a thumb at minX 100 and
   * width 20 with a label 40 wide gives x 100 + 10 - 20 = 90. Start and end labels use the
   * slider's left and right edges in place of the thumb position but still use the thumb width.
   */
  protected void setLabelPositionInSlider(Pane thumb, Label label) {
    double startPosition = thumb.getBoundsInParent().getMinX();
    if (label == startLabel) startPosition = slider.getLayoutX();
    else if (label == endLabel) startPosition = slider.getLayoutX() + slider.getWidth();
    // Vertically centered in the space above the thumb, then raised by a fixed 6 pixels.
    label.setLayoutY(
        (sliderPane.getHeight() - thumb.getHeight() - label.getHeight()) / 2 - 6);
    label.setLayoutX(
            Math.max(
                startPosition
                    + thumb.getBoundsInParent().getWidth() / 2
                    - label.getWidth() / 2,
                slider.getLayoutX()));
    // Shifts a label that would overflow the slider's right edge back inside it.
    if (label.getLayoutX() + label.getWidth() > slider.getLayoutX() + slider.getWidth())
      label.setLayoutX(
          slider.getLayoutX() + slider.getWidth() - label.getWidth());
  }

  /**
   * Takes a part in slider units; x scales by background width over slider max, so a 600-pixel
   * background and max 300 give 2 pixels per unit, moving the thumb's center from begin × 2 to end
   * × 2.
   */
  public void animatePlayThumb(Part part) {
    if (playThumbPane == null) return;
    setAnimatePart(part);
    double widthPart = sliderBackgroundPane.getWidth() / slider.getMax();
    KeyValue kv =
        new KeyValue(
            playThumbPane.layoutXProperty(), sliderBackgroundPane.getLayoutX() + widthPart * part.getEnd() - playThumbPane.getWidth() / 2);
    KeyFrame kf =
        new KeyFrame(
            Duration.millis(TimeUnit.MICROSECONDS.toMillis(Math.abs(part.getLength()))), kv);
    playThumbPane.setVisible(true);
    playThumbPane.setLayoutX(sliderBackgroundPane.getLayoutX() + widthPart * part.getBegin() - playThumbPane.getWidth() / 2);
    playThumbPane.setLayoutY(slider.getLayoutY() + slider.getHeight() / 2 - playThumbPane.getHeight() / 2);
    // Clearing the key frames replaces any earlier animation instead of adding to it.
    getTimeline().getKeyFrames().clear();
    getTimeline().getKeyFrames().add(kf);
    getTimeline().play();
  }

  /**
   * Takes the slider-space position and stores it on the original timeline; this happens even when
   * there is no play thumb to move.
   */
  public void updatePlayThumb(long timestamp, boolean isVisible) {
    setTimestamp(getUntrimmed(timestamp));
    boolean shouldUpdateAnimation = isVisible && playingProperty().get();
    if (playThumbPane == null) return;
    // A visible thumb during playback is stopped, moved and then animated again from the new
    // position to the end of the current animation part.
    if (shouldUpdateAnimation) getTimeline().stop();
    double part = slider.getWidth() / slider.getMax();
    playThumbPane.setVisible(isVisible);
    playThumbPane.setLayoutY(slider.getLayoutY() + slider.getHeight() / 2 - playThumbPane.getHeight() / 2);
    playThumbPane.setLayoutX(sliderBackgroundPane.getLayoutX() + part * timestamp - playThumbPane.getWidth() / 2);
    if (shouldUpdateAnimation)
      animatePlayThumb(new Part(timestamp, getAnimatePart().getEnd()));
  }

  public void updateSlider() {
    // Marked before the value changes so the high-value listener skips show() while the slider is
    // reset.
    setSliderUpdating(true);
    slider.setMin(0);
    slider.setMax(getDuration());
    // Selects the whole edited media, from 0 up to the new max.
    slider.setHighValue(slider.getMax());
    slider.setLowValue(0);
    slider.setLabelFormatter(durationConverter);
  }

  // Nudges both thumbs slightly so the slider skin relayouts and fires its value listeners.
  public void tickSlider() {
    // An empty selection pushes the thumbs apart; a non-empty one nudges them towards each other.
    int lowSign = getSelectedPart().isEmpty() ? -1 : 1;
    int highSign = getSelectedPart().isEmpty() ? 1 : -1;
    slider.setLowValue(slider.getLowValue() + SLIDER_UPDATE_TICK * lowSign);
    slider.setHighValue(slider.getHighValue() + SLIDER_UPDATE_TICK * highSign);
  }

  /**
   * The handler passed to getDialog deletes any edited output and closes; the retry button runs
   * moveEdited again and reopens this dialog while the edited file still exists.
   */
  private void showRetryDialog() {
    showDialog(
        stageFactory.getDialog(
            getWindow(),
            messageSource.getMessage("editor.error.saving"),
            event -> {
              if (getEdited() != null) FileUtils.deleteQuietly(getEdited());
              setIsProcessing(false);
              close();
            },
            new Button[] {
              buttonFactory.getButton(
                  messageSource.getMessage("button.retry"),
                  true,
                  event -> {
                    try {
                      moveEdited();
                      setIsProcessing(false);
                      close();
                    } catch (Throwable e) {
                      LOGGER.error(e.getMessage(), e);
                      if (getEdited() != null && getEdited().exists()) Platform.runLater(this::showRetryDialog);
                      else {
                        setIsProcessing(false);
                        Platform.runLater(this::close);
                      }
                    }
                  }),
              buttonFactory.getButton(messageSource.getMessage("button.exit.without.saving"))
            }));
  }

  /**
   * Moves each record to its substitute path only when the source exists and the target does not,
   * so existing targets are never overwritten. The call's file path becomes the last moved .mp4
   * reached in map order, or the edited file if none was moved.
   */
  private void moveEdited() throws SQLException, IOException {
    Map<File, File> substituteRecords = callService.getSubstituteRecords(getCall(), getEdited());
    File videoFile = null;
    for (File record : substituteRecords.keySet()) {
      File substituteRecord = substituteRecords.get(record);
      if (record != null
          && record.exists()
          && substituteRecord != null
          && !substituteRecord.exists()) {
        boolean isDirectory = record.isDirectory();
        if (isDirectory) FileUtils.moveDirectory(record, substituteRecord);
        else FileUtils.moveFile(record, substituteRecord);
        LOGGER.info(
            MessageFormat.format(
                "Moved {0} from {1} to {2}: {3}",
                isDirectory ? "directory" : "file",
                record.getCanonicalPath(),
                substituteRecord.getCanonicalPath(),
                substituteRecord.exists()));
        if (StringUtils.endsWithIgnoreCase(substituteRecord.getName(), ".mp4")) videoFile = substituteRecord;
      }
    }
    getCall().setEdited(true);
    if (videoFile != null) getCall().setFilePath(videoFile.getCanonicalPath());
    else getCall().setFilePath(getEdited().getCanonicalPath());
    // The stored length is recomputed in seconds from the call's new file, with the old length
    // converted into Metadata.TIME_UNIT as the second argument.
    getCall().setLength(
            Metadata.TIME_UNIT.toSeconds(
                Metadata.getDuration(
                    getCall().getFile(),
                    Metadata.TIME_UNIT.convert(getCall().getLength(), TimeUnit.SECONDS),
                    messageSource)));
    callService.saveOrUpdate(getCall());
    LOGGER.info("Edited call: " + getCall());
    // The original file is deleted once the call record is saved, unless keepOriginal returns
    // true.
    if (keepOriginal()) LOGGER.info("Kept original file: " + getFile().getCanonicalPath());
    else
      LOGGER.info(
          "Delete file "
              + getFile().getCanonicalPath()
              + " result: "
              + FileUtils.deleteQuietly(getFile()));
  }

  public void cut() {
    // A copy, so later thumb movements cannot change the stored cut.
    Part part = new Part(getSelectedPart());
    if (part.getEnd() > getMetadata().getDuration()) part.setEnd(getMetadata().getDuration());
    // Empty or reversed selections are ignored.
    if (part.getLength() <= 0) return;
    // A play position inside the removed range moves to the cut's begin.
    if (part.contains(getUntrimmed(getTimestamp()))) setTimestamp(part.getBegin());
    getParts().removeAll(getParts().stream().filter(part::contains).collect(Collectors.toList()));
    getParts().add(part);
    // Sorting by begin is required by getUntrimmed. Only parts fully inside the new cut were removed
    // above, so partly overlapping cuts stay as separate entries.
    getParts().sort((first, second) -> Long.compare(first.getBegin(), second.getBegin()));
    // The selection collapses to the cut point on the edited timeline: with duration 100 and a cut
    // [20, 50) of length 30 and no other edits, low and high become 20 and the max becomes 70.
    slider.setLowValue(getTrimmed(part.getBegin()));
    slider.setHighValue(slider.getLowValue());
    slider.setMax(getDuration());
    if (playThumbPane != null) updatePlayThumb(getTimestamp(), playThumbPane.isVisible());
  }

  public void handleCutButtonAction() {
    showDialog(
        stageFactory.getConfirmDialog(
            getWindow(),
            messageSource.getMessage("dialog.editor.delete.selected"),
            MediaEditorController.CONFIRM_CUT,
            this::cut,
            buttonFactory.getButton(messageSource.getMessage("button.ok"), true),
            buttonFactory.getButton(messageSource.getMessage("button.cancel"))));
  }

  /**
   * Unbinding lets the chosen width stick; it never drops below the minimum, so 1000 with a
   * minimum of 640 becomes 800, then 640.
   */
  public void handleZoomOutAction() {
    if (!isScrollable()) return;
    prefSliderWidthProperty().unbind();
    prefSliderWidthProperty()
        .setValue(Math.max(prefSliderWidthProperty().get() - ZOOM_STEP,
                minSliderWidthProperty().get()));
  }

  /**
   * Zooming in has no upper limit on the width.
   */
  public void handleZoomInAction() {
    if (!isScrollable()) return;
    prefSliderWidthProperty().unbind();
    prefSliderWidthProperty().setValue(prefSliderWidthProperty().get() + ZOOM_STEP);
  }

  /**
   * Playback runs off the FX thread; the first part is in original time for the player, the second
   * in slider values for the thumb animation.
   */
  public void handlePlayButtonAction() {
    taskExecutor.submit(
        () -> play(getSelectedPart(), new Part(getLowValue(), getHighValue())));
  }

  public void handlePlayAllButtonAction() {
    // The start position is read now, on the FX thread; after the end was reached, play-all
    // restarts from 0.
    long timestamp = isEnd() ? 0 : getTimestamp();
    taskExecutor.submit(
        () -> play(new Part(getUntrimmed(timestamp), getUntrimmed(getMaxValue())),
            new Part(timestamp, getMaxValue())));
  }

  public void handleStopButtonAction() {
    stop(false);
  }

  /**
   * Stops silently, and close also clears the action queue.
   */
  public void handleCancelButton() {
    stop(true);
    close();
  }

  /**
   * A save starts only when none is running and something changed; otherwise nothing happens or
   * the editor just closes.
   */
  public void handleSaveButton() {
    if (isProcessing()) return;
    if (!hasChanges()) {
      close();
      return;
    }
    if (savingLabel != null) {
      setSavingProperty(true);
      savingLabel.setVisible(true);
      grayOut(true);
    }
    // Playback is stopped silently before the edit starts.
    editorService.stop(true);
    setEdited(null);
    setIsProcessing(true);
    taskExecutor.submit(
        () -> {
          try {
            if (getEdited() != null && getEdited().exists()) {
              LOGGER.info("Edited file " + getEdited().getCanonicalPath() + " already exists, deleting");
              LOGGER.info("Deleted: " + getEdited().delete());
            }
            setEdited(
                editorService.edit(
                    getFile(),
                    getAudioFile(),
                    getCall().getMessages(),
                    getCall().getDate(),
                    isEmbed(),
                    getParts(),
                    actionQueue,
                    getSubstituteFile()));
            // Clears the action queue once edit has produced the output.
            onEditorClosed();
            LOGGER.info("Edited video: " + getEdited().getCanonicalPath());
            // The output is moved into place only while isProcessing is still true; otherwise it
            // is deleted.
            if (isProcessing()) moveEdited();
            else if (getEdited() != null) FileUtils.forceDelete(getEdited());
            setIsProcessing(false);
            Platform.runLater(this::close);
          } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            // A retry is offered only while the edited output still exists; otherwise processing
            // ends and the editor closes.
            if (getEdited() != null && getEdited().exists()) Platform.runLater(this::showRetryDialog);
            else {
              setIsProcessing(false);
              Platform.runLater(this::close);
            }
          }
          // Whether saving succeeded or failed, the saving overlay is removed on the FX thread.
          if (savingLabel != null)
            Platform.runLater(
                () -> {
                  savingLabel.setVisible(false);
                  setSavingProperty(false);
                  grayOut(false);
                });
        });
  }

  @Override
  public void close() {
    // Closing also clears queued user actions, so a reused controller starts with an empty queue.
    super.close();
    this.onEditorClosed();
  }

  public void onEditorClosed() {
    actionQueue.clear();
  }

  @Override
  public void onEnd() {
    setEnd(true);
  }

  /**
   * Shared with editorService for both play and edit; this controller listens to it and updates
   * the slider max on changes.
   */
  protected UserActionQueue actionQueue = new UserActionQueue();

  @Override
  public void onActionAdded(UserAction action) {
    if (action instanceof InsertPartAction) {
      slider.setMax(getDuration());
      show(0);
    }
  }

  @Override
  public void onActionRemoved(UserAction action) {
    slider.setMax(getDuration());
  }

  /**
   * Setting true schedules a reset to false after 1000 ms; setting false takes effect at once.
   */
  protected void setSliderUpdating (boolean isSliderUpdating) {
    this.isSliderUpdating = isSliderUpdating;
    if (isSliderUpdating) {
      setTimeout(() -> this.isSliderUpdating = false, 1000);
    }
  }

  /**
   * Each call starts a new thread that sleeps for delay milliseconds and then runs the task on
   * that thread, not on the FX thread; exceptions are printed to standard error.
   */
  protected void setTimeout (Runnable runnable, int delay) {
    new Thread(() -> {
      try {
        Thread.sleep(delay);
        runnable.run ();
      } catch (Exception e) {
        System.err.println(e);
      }
    }).start();
  }
}
