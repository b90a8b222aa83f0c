/*
 * Drives the video editing screen: it previews the frame at a slider position, lets the user
 * choose which part of the video to edit, and queues edits on `actionQueue` for that part.
 * `setFile` has to run before the sliders are used, because it builds the keyframe helper, sizes
 * the panes and resets the slider range. Preview rendering runs on `taskExecutor`, and a shared
 * showing flag limits it to one frame at a time. The flag's listener then renders the latest
 * position asked for while that frame was busy. User choices from dialogs and file choosers become
 * replace-audio, add-image or text actions that span the selected part.
 */
package com.ralrino.ui;

import com.ralrino.config.LocaleMessageSource;
import com.ralrino.dao.Call;
import com.ralrino.dao.RecordType;
import com.ralrino.media.editor.MediaEditor;
import com.ralrino.media.editor.VideoHelper;
import com.ralrino.media.editor.tool.OverlayImageGenerator;
import com.ralrino.media.editor.tool.addimage.AddImageAction;
import com.ralrino.media.editor.tool.addstandalonetext.AddStandAloneTextAction;
import com.ralrino.media.editor.tool.addtextoverlay.AddTextOverlayAction;
import com.ralrino.media.editor.tool.inserttext.InsertTextAction;
import com.ralrino.media.editor.tool.replaceaudio.ReplaceAudioAction;
import com.ralrino.service.EditorService;
import com.ralrino.service.FileService;
import com.ralrino.tools.ImageUtils;
import com.ralrino.ui.converters.DurationConverter;
import com.xuggle.xuggler.IAudioSamples;
import com.xuggle.xuggler.IVideoPicture;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EditVideoController extends MediaEditorController {

  /**
   * `show(long)` renders a new frame only when the requested position differs from the last
   * rendered one by more than this amount; with the last position at 1000, a request for 1050 is
   * ignored and one for 1101 is rendered.
   */
  public static final int MIN_INTERVAL = 100;

  /**
   * Key passed to the confirm dialog that `handleAudioButtonAction` shows before the audio file
   * chooser.
   */
  public static final String CONFIRM_ADD_AUDIO = "add-audio-confirm";
  public static final String CONFIRM_ADD_IMAGE = "add-image-confirm";

  @FXML protected Button addTextButton;

  @FXML protected Button addAudioButton;

  @FXML private ImageView imageView;

  @FXML private Button playAllBigButton;

  @FXML private Button stopBigButton;

  @FXML private CheckBox subtitlesBox;

  @FXML private Pane subtitlesSeparatorPane;

  @FXML private CheckBox keepOriginalBox;

  @FXML private Pane imagePane;

  @FXML private Label skypeWaitMessage;

  @Autowired private EditorService editorService;

  @Autowired private LocaleMessageSource messageSource;

  @Autowired private ScheduledExecutorService taskExecutor;

  @Autowired private StageFactory stageFactory;

  @Autowired private ButtonFactory buttonFactory;

  @Autowired private ThemeResolver themeResolver;

  @Autowired private DurationConverter durationConverter;

  @Autowired private OverlayImageGenerator imageGenerator;

  @Autowired private FileService fileService;

  /**
   * Built again for each file in `setFile`; while it is null, the slider handlers pass null
   * instead of a keyframe position.
   */
  private VideoHelper videoHelper;
  private static final Logger LOGGER = Logger.getLogger(EditVideoController.class);

  /**
   * Last frame shown, written by `setImage` and `onVideo` off the FX thread and read inside
   * `Platform.runLater`.
   */
  private Image image;

  /**
   * Cleared on every `setFile`, so a new video never reports the previous video's audio file.
   */
  private File audioFile;

  /**
   * Created lazily by `showingProperty()`, which also attaches the listener for pending positions.
   */
  private BooleanProperty showingProperty;

  @Override
  public RecordType getType() {
    return RecordType.Video;
  }

  @Override
  public String getTitleId() {
    return "editor.edit.video";
  }

  @Override
  public boolean isEmbed() {
    return subtitlesBox.isSelected();
  }

  @Override
  public boolean keepOriginal() {
    // The null check allows layouts that leave out the keep-original checkbox.
    return keepOriginalBox != null && keepOriginalBox.isSelected();
  }

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    super.initialize(location, resources);
    // Adding audio or text needs a selected part, so both buttons stay disabled while the
    // selection is empty.
    addAudioButton.disableProperty().bind(getSelectedPart().emptyProperty());
    addTextButton.disableProperty().bind(getSelectedPart().emptyProperty());
    // When the title label sits on top of the image, dragging the slider hides it; otherwise the
    // label's parent becomes a handle for dragging the window.
    if (imagePane.getChildren().contains(getTitleLabel())) {
      getSlider().setOnMouseDragged(event -> getTitleLabel().setVisible(false));
    } else {
      setDraggable(getTitleLabel().getParent());
    }
    if (getSavingImage() != null) {
      // The saving image, the play button and the stop button are each visible under different
      // play/save states, so at most one is shown at a time. Each one is centred by binding its
      // position to half the pane size minus half its own size; for a pane 800 wide and a 64-wide
      // image, x is 368.
      getSavingImage().visibleProperty().bind(playingProperty().not().and(getSavingProperty()));
      getSavingImage()
          .layoutXProperty()
          .bind(
              imagePane
                  .widthProperty()
                  .divide(2)
                  .subtract(getSavingImage().widthProperty().divide(2)));
      getSavingImage()
          .layoutYProperty()
          .bind(
              imagePane
                  .heightProperty()
                  .divide(2)
                  .subtract(getSavingImage().heightProperty().divide(2)));
    }
    if (playAllBigButton != null) {
      playAllBigButton
          .visibleProperty()
          .bind(playingProperty().not().and(getSavingProperty().not()));
      playAllBigButton
          .layoutXProperty()
          .bind(
              imagePane
                  .widthProperty()
                  .divide(2)
                  .subtract(playAllBigButton.widthProperty().divide(2)));
      playAllBigButton
          .layoutYProperty()
          .bind(
              imagePane
                  .heightProperty()
                  .divide(2)
                  .subtract(playAllBigButton.heightProperty().divide(2)));
    }
    if (stopBigButton != null) {
      stopBigButton.visibleProperty().bind(playingProperty().and(getSavingProperty().not()));
      stopBigButton
          .layoutXProperty()
          .bind(
              imagePane
                  .widthProperty()
                  .divide(2)
                  .subtract(stopBigButton.widthProperty().divide(2)));
      stopBigButton
          .layoutYProperty()
          .bind(
              imagePane
                  .heightProperty()
                  .divide(2)
                  .subtract(stopBigButton.heightProperty().divide(2)));
    }
    // The steps dialog appears one second after start-up, only with the light theme and only until
    // the user has confirmed the steps. `runLater` moves it from the executor thread onto the FX
    // thread.
    if (themeResolver.getTheme() == Theme.LIGHT
        && !settingService.getSettingValue(StageFactory.CONFIRM_STEPS, false)) {
      taskExecutor.schedule(
          () -> {
            Platform.runLater(
                () -> {
                  this.showDialog(stageFactory.getStepsDialog(getWindow()));
                });
          },
          1,
          TimeUnit.SECONDS);
    }
    // The subtitles box takes at most a third of the edit panel width. It is visible only when
    // enabled, since `setCall` disables it for calls without messages, and managed follows visible
    // so a hidden box leaves no gap.
    subtitlesBox.maxWidthProperty().bind(getEditPanel().prefWidthProperty().divide(3));
    subtitlesBox.managedProperty().bind(subtitlesBox.visibleProperty());
    subtitlesBox.visibleProperty().bind(subtitlesBox.disabledProperty().not());
    if (subtitlesSeparatorPane != null) {
      subtitlesSeparatorPane.visibleProperty().bind(subtitlesBox.visibleProperty());
      subtitlesSeparatorPane.managedProperty().bind(subtitlesSeparatorPane.visibleProperty());
    }
    setInitialized(true);
  }

  @Override
  public void setFile(File file) throws IOException {
    super.setFile(file);
    // Per-file state is reset here: the audio choice, the keyframe helper, both checkboxes, the
    // panel sizes and the slider range.
    setAudioFile(null);
    videoHelper = new VideoHelper(file, getMetadata());
    // Clearing the flag means the first preview request for the new file is not swallowed as if a
    // frame were still rendering.
    setIsShowing(false);
    subtitlesBox.setSelected(false);
    if (keepOriginalBox != null) {
      keepOriginalBox.setSelected(false);
    }
    // The edit panel is never narrower than MIN_WIDTH, even for small videos.
    getEditPanel().setPrefWidth(Math.max(getMetadata().getWidth(), MIN_WIDTH));
    imagePane.setMinHeight(getMetadata().getHeight());
    updateSlider();
  }

  @Override
  public void updateSlider() {
    // The slider covers 0 to the duration, and the initial selection is centred and one fifth of
    // the duration wide; a duration of 1000 gives low 400 and high 600.
    setSliderUpdating(true);
    getSlider().setMin(0);
    getSlider().setMax(getDuration());
    getSlider().setHighValue(getSlider().getMax() / 2 + getDuration() / 10);
    getSlider().setLowValue(getSlider().getMax() / 2 - getDuration() / 10);
    getSlider().setLabelFormatter(durationConverter);
  }

  @Override
  public synchronized void show(long duration) {
    if (isShowing()) {
      setNextDuration(duration);
      return;
    }
    if (Math.abs(duration - getLastDuration()) > MIN_INTERVAL) {
      setIsShowing(true);
      setLastDuration(duration);
      setNextDuration(duration);
      taskExecutor.submit(
          () -> {
            try {
              BufferedImage image =
                  editorService.show(
                      getFile(),
                      getCall().getMessages(),
                      actionQueue,
                      getCall().getDate(),
                      subtitlesBox.isSelected(),
                      duration);
              if (image != null) {
                setImage(SwingFXUtils.toFXImage(image, null));
              } else {
                setIsShowing(false);
              }
            } catch (Throwable e) {
              setIsShowing(false);
              LOGGER.error(e);
            }
          });
    }
  }

  /**
   * Fits the frame to at most 600 pixels high and centres it horizontally in the pane. The flag is
   * cleared only after the view is updated, so the next queued position waits until this frame is
   * on screen.
   */
  public void show(final Image image) {
    Platform.runLater(
        () -> {
          int maxHeightValue = 600;
          double scale = maxHeightValue / image.getHeight();
          // A 1280x720 frame gives a scale of 600/720 ≈ 0.833, so the pane and view become about
          // 1066.7x600 and the x offset is 1066.7/2 - 1066.7/2 = 0.
          if (image.getHeight() > maxHeightValue) {
            imagePane.setMinHeight(maxHeightValue);
            imagePane.setMinWidth(image.getWidth() * scale);
            getEditPanel().setPrefWidth(Math.max(image.getWidth() * scale, MIN_WIDTH));
            imagePane.setPrefHeight(imagePane.getMinHeight());
            imageView.setFitHeight(imagePane.getPrefHeight());
            imagePane.setPrefWidth(imagePane.getMinWidth());
            imageView.setFitWidth(imagePane.getPrefWidth());
            imageView.setImage(image);
            imageView.setX(
                imagePane.getPrefWidth() / 2.0 - image.getWidth() * scale / 2); // get offset
          } else {
            // Frames up to 600 high are shown at their own size.
            imagePane.setMinHeight(image.getHeight());
            getEditPanel().setPrefWidth(Math.max(image.getWidth(), MIN_WIDTH));
            imagePane.setPrefHeight(imagePane.getMinHeight());
            imageView.setFitHeight(imagePane.getPrefHeight());
            imagePane.setPrefWidth(imagePane.getMinWidth());
            imageView.setFitWidth(imagePane.getPrefWidth());
            imageView.setImage(image);
            imageView.setX(imagePane.getWidth() / 2.0 - image.getWidth() / 2);
          }
          setIsShowing(false);
        });
  }

  @Override
  public File getAudioFile() {
    return audioFile;
  }

  public void setAudioFile(File audioFile) {
    this.audioFile = audioFile;
  }

  /**
   * The file chooser opens only after the user confirms the prompt. Cancelling the chooser queues
   * nothing; otherwise a `ReplaceAudioAction` covers the selected part of the current file with
   * the chosen file.
   */
  public void handleAudioButtonAction() {
    showDialog(
        stageFactory.getConfirmDialog(
            getWindow(),
            messageSource.getMessage("dialog.add.audio"),
            CONFIRM_ADD_AUDIO,
            () -> {
              FileChooser chooser = new FileChooser();
              FileChooser.ExtensionFilter extFilter =
                  new FileChooser.ExtensionFilter("Audio files (*.mp3)", "*.mp3");
              chooser.getExtensionFilters().add(extFilter);
              chooser.setTitle(messageSource.getMessage("editor.audio.choose"));
              try {
                File chosenFile = chooser.showOpenDialog(getWindow());
                if (chosenFile == null) {
                  return;
                }
                String path = chosenFile.getCanonicalPath();
                if (path.length() > 0) {
                  actionQueue.addUserAction(
                      new ReplaceAudioAction(
                          getFile().getCanonicalPath(),
                          getSelectedPart().getBegin(),
                          getSelectedPart().getEnd(),
                          path));
                }
              } catch (IOException e) {
                e.printStackTrace();
              }
            },
            buttonFactory.getButton(messageSource.getMessage("button.ok"), true),
            buttonFactory.getButton(messageSource.getMessage("button.cancel"))));
  }

  /**
   * The chosen path is handed to the add-image dialog, which calls `addImage` with that path and a
   * duration. Errors are printed and nothing is queued.
   */
  public void handleImageButtonAction() {
    FileChooser chooser = new FileChooser();
    FileChooser.ExtensionFilter extFilter =
        new FileChooser.ExtensionFilter("Image files (*.jpg, *.png)", "*.jpg", "*.png");
    chooser.getExtensionFilters().add(extFilter);
    chooser.setTitle(messageSource.getMessage("editor.image.choose"));
    try {
      String imagePath = chooser.showOpenDialog(getWindow()).getCanonicalPath();
      showDialog(stageFactory.getAddImageDialog(getWindow(), imagePath, this::addImage));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setCall(Call call) throws IOException {
    super.setCall(call);
    // A call without messages disables the subtitles box, and the bindings in `initialize` then
    // hide it.
    subtitlesBox.setDisable(call.getMessages().isEmpty());
  }

  public void handleTitlesButtonAction() {
    showDialog(stageFactory.getEditTitlesDialog(getWindow(), this::addTextAction));
  }

  /**
   * Tags are stripped only to test for visible text, so "<p> </p>" adds nothing, while the full
   * HTML goes into the action. The duration matters only for insert mode, and an unknown mode adds
   * nothing.
   */
  public void addTextAction(String titles, String mode, Integer duration) {
    if (titles != null && titles.replaceAll("<[^>]*>", "").trim().length() > 0) {
      switch (mode) {
        case EditVideoTitlesDialogController.TEXT_MODE_INSERT:
          insertText(titles, duration);
          break;
        case EditVideoTitlesDialogController.TEXT_MODE_OVERLAY:
          addTextOverlay(titles);
          break;
        case EditVideoTitlesDialogController.TEXT_MODE_STAND_ALONE:
          addStandAloneText(titles);
      }
    }
  }

  /**
   * The image is copied to a temporary path with the same extension, so scaling never touches the
   * user's file. The action starts at the selection's beginning with the duration multiplied by
   * 1,000,000; 5 becomes 5,000,000. On any failure only the message is logged and nothing is
   * queued.
   */
  public void addImage(String imageFilePath, int duration) {
    try {
      String copiedImageFilePath = fileService.getTemporaryFilePath(getFileExtension(imageFilePath));
      copyFile(imageFilePath, copiedImageFilePath);
      scaleIfNeeded(copiedImageFilePath);
      actionQueue.addUserAction(
          new AddImageAction(
              copiedImageFilePath, getSelectedPart().getBegin(), duration * 1000 * 1000L));
    } catch (Exception e) {
      LOGGER.error(e.getMessage());
    }
  }

  /**
   * True when either dimension is larger than the video's, even if the other is smaller.
   */
  private boolean isImageBiggerThanVideo(String imageFilePath) throws Exception {
    BufferedImage image = ImageIO.read(new File(imageFilePath));
    return image.getHeight() > getMetadata().getHeight()
        || image.getWidth() > getMetadata().getWidth();
  }

  private void copyFile(String inPath, String outPath) throws Exception {
    File inFile = new File(inPath);
    File outFile = new File(outPath);
    // With no copy options, `Files.copy` throws if the target already exists.
    Files.copy(inFile.toPath(), outFile.toPath());
  }

  /**
   * Shrinks the image to fit inside the video frame while keeping its aspect ratio, then
   * overwrites the file in the format named by its extension. ARGB is chosen for sources with
   * alpha so transparency survives. An image `ImageIO` cannot read is left unchanged.
   */
  private void scaleIfNeeded(String imageFilePath) throws Exception {
    if (isImageBiggerThanVideo(imageFilePath)) {
      BufferedImage destImage = null;
      File imageFile = new File(imageFilePath);
      //get image
      BufferedImage sourceImage = ImageIO.read(imageFile);

      if (sourceImage != null) {
        //get image dimensions
        int sourceWidth = sourceImage.getWidth();
        int sourceHeight = sourceImage.getHeight();

        //define scale ratio
        double widthRatio = (double) getMetadata().getWidth() / sourceWidth;
        double heightRatio = (double) getMetadata().getHeight() / sourceHeight;
        // For a 640x360 video and a 1280x960 image: widthRatio 0.5, heightRatio 0.375, ratio 0.375,
        // giving 480x360.
        double ratio = Math.min(widthRatio, heightRatio);

        //define destination width and height
        destImage = new BufferedImage(
            (int) (sourceWidth * ratio),
            (int) (sourceHeight * ratio),
            sourceImage.getColorModel().hasAlpha()
                ? BufferedImage.TYPE_INT_ARGB
                : BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = destImage.createGraphics();

        //scale it the graphics
        AffineTransform transformation = AffineTransform.getScaleInstance(ratio, ratio);
        graphics.drawRenderedImage(sourceImage, transformation);

        //write image to file
        ImageIO.write(destImage, getFileExtension(imageFilePath), imageFile);
      }
    }
  }

  private String getFileExtension(String filePath) {
    // Returns the extension without the dot, or an empty string when there is none.
    return FilenameUtils.getExtension(filePath);
  }

  /**
   * The duration is cast to long before multiplying, so large values don't overflow int
   * arithmetic; 5 becomes 5,000,000. The text is inserted at the selection's beginning.
   */
  public void insertText(String titles, int duration) {
    try {
      actionQueue.addUserAction(
          new InsertTextAction(
              titles,
              getSelectedPart().getBegin(),
              ((long) duration) * 1000L * 1000L,
              imageGenerator));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the same arguments as `addTextOverlay`, the file path, the text and the selected part's
   * begin and end, but queues a stand-alone text action instead.
   */
  public void addStandAloneText(String titles) {
    try {
      String filePath = getFile().getCanonicalPath();
      actionQueue.addUserAction(
          new AddStandAloneTextAction(
              filePath,
              titles,
              getSelectedPart().getBegin(),
              getSelectedPart().getEnd(),
              imageGenerator));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void addTextOverlay(String titles) {
    try {
      String filePath = getFile().getCanonicalPath();
      actionQueue.addUserAction(
          new AddTextOverlayAction(
              filePath,
              titles,
              getSelectedPart().getBegin(),
              getSelectedPart().getEnd(),
              imageGenerator));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public CheckBox getSubtitlesBox() {
    return subtitlesBox;
  }

  @Override
  public void close() {
    if (isProcessing()) {
      showDialog(
          stageFactory.getDialog(
              getWindow(),
              messageSource.getMessage("editor.close.warning"),
              buttonFactory.getButton(
                  messageSource.getMessage("button.ok"),
                  true,
                  event -> {
                    setIsProcessing(false);
                    stop(true);
                    super.close();
                  }),
              buttonFactory.getButton(messageSource.getMessage("button.cancel"))));
    } else {
      stop(true);
      super.close();
    }
  }

  /**
   * Stores the frame, then displays it and clears the showing flag through `show(Image)`.
   */
  public void setImage(Image image) {
    this.image = image;
    show(image);
  }

  public boolean isShowing() {
    return this.showingProperty().getValue();
  }

  public void setIsShowing(boolean isShowing) {
    this.showingProperty().setValue(isShowing);
  }

  public BooleanProperty showingProperty() {
    if (showingProperty == null) {
      // Starts as false, so `isShowing()` is false until a render begins.
      showingProperty = new SimpleBooleanProperty(false);
      // once a frame is rendered, render the latest position requested meanwhile
      showingProperty.addListener(
          (ov, old_val, new_val) -> {
            if (!new_val && getNextDuration() != getLastDuration()) {
              show(getNextDuration());
            }
          });
    }
    return showingProperty;
  }

  @Override
  protected void onHighSliderValueChange(
      ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
    Long value = null;
    if (newValue == null) {
      newValue = 0;
    }
    try {
      if (videoHelper != null) {
        value = videoHelper.getNearestKeyframe(newValue.longValue());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onHighSliderValueChange(observable, oldValue, value);
  }

  @Override
  protected void onLowSliderValueChange(
      ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
    Long value = null;
    if (newValue == null) {
      newValue = 0;
    }
    try {
      if (videoHelper != null) {
        value = videoHelper.getNearestKeyframe(newValue.longValue());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onLowSliderValueChange(observable, oldValue, value);
  }

  @Override
  public void onVideo(IVideoPicture video, long timestamp, MediaEditor player) {
    // The picture is converted on the calling thread, and only the view update runs on the FX
    // thread.
    setTimestamp(timestamp);
    image = SwingFXUtils.toFXImage(ImageUtils.convert(video), null);
    Platform.runLater(() -> imageView.setImage(image));
  }

  @Override
  public void onAudio(IAudioSamples audio, long timestamp, MediaEditor player) {}
}
