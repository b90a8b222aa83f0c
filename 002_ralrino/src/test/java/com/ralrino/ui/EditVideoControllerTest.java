/*
 * Drives the editor window that VideoEditor.open builds from a full Spring context, on a generated
 * video, covering the slider, playback, cut, zoom, titles, images, subtitles and saving. Every
 * touch of a JavaFX node goes through fx, which runs it on the application thread and waits for
 * it. waitFor polls for work the controller finishes asynchronously, such as loading a frame or
 * playing. Each test is bracketed by open and close, which replace the context, controller and
 * stage. Dialogs are found among the other showing windows. The database is read either through
 * the context's Connection or through a separate context in storedCall.
 */
package com.ralrino.ui;

import static com.ralrino.media.MediaFiles.S;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralrino.VideoEditor;
import com.ralrino.dao.Call;
import com.ralrino.media.MediaFiles;
import com.ralrino.media.editor.Part;
import com.ralrino.media.editor.tool.UserAction;
import com.ralrino.media.editor.tool.addimage.AddImageAction;
import com.ralrino.media.editor.tool.addstandalonetext.AddStandAloneTextAction;
import com.ralrino.media.editor.tool.addtextoverlay.AddTextOverlayAction;
import com.ralrino.media.editor.tool.inserttext.InsertTextAction;
import com.ralrino.service.CallService;
import com.ralrino.service.SettingService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The editor as VideoEditor opens it, on a 6 second video whose pictures are all keyframes. */
public class EditVideoControllerTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private AnnotationConfigApplicationContext context;
  private EditVideoController controller;
  private Stage stage;
  private File video;

  @BeforeClass
  public static void startFx() {
    // Implicit exit is off, so hiding the last stage after one test does not shut the FX runtime
    // down before the next test opens its own stage.
    Platform.startup(() -> Platform.setImplicitExit(false));
  }

  @Before
  public void open() throws Exception {
    video = MediaFiles.video(folder.getRoot());
    open(video);
  }

  private void open(File file) throws Exception {
    context = new AnnotationConfigApplicationContext(VideoEditor.class);
    // Confirmation steps are switched on, so cutting and cancelling show the OK/Cancel dialogs
    // that the tests click through.
    context.getBean(SettingService.class).setSettingValue(StageFactory.CONFIRM_STEPS, true);
    controller = context.getBean(EditVideoController.class);
    stage = fx(() -> VideoEditor.open(context, file));
    fx(() -> stage.show());
    // Opening returns before the first frame is shown, so the test waits until an image is present
    // and the controller has stopped showing.
    waitFor(() -> frame() != null && !controller.isShowing());
  }

  @After
  public void close() throws Exception {
    fx(() -> stage.hide());
  }

  @Test
  public void opensOnTheCallWithItsTitleAFrameAndTheSlider() throws Exception {
    assertEquals("EDIT VIDEO | video", controller.getTitleLabel().getText());
    assertEquals(640, frame().getWidth(), 0);
    assertEquals(6 * S, controller.getMaxValue());
    assertNotNull(controller.getCall().getId());
    assertFalse(subtitlesBox().isVisible());
    File missing = new File(folder.getRoot(), "missing.mp4");
    // Asking for a file that does not exist throws, and the count below proves no CALLS row was
    // left for its canonical path.
    assertThrows(IOException.class, () -> context.getBean(CallService.class).getCall(missing));
    try (PreparedStatement statement =
        context.getBean(Connection.class).prepareStatement("SELECT COUNT(*) FROM CALLS WHERE FILE_PATH = ?")) {
      statement.setString(1, missing.getCanonicalPath());
      ResultSet result = statement.executeQuery();
      result.next();
      assertEquals(0, result.getInt(1));
    }
  }

  @Test
  public void movingAThumbShowsTheFrameAtTheNearestKeyframe() throws Exception {
    fx(() -> controller.getSlider().setLowValue(1.83 * S));
    // Pictures are 40000 apart, so 1830000 lies 10000 from 1840000 and 30000 from 1800000, and it
    // snaps to the nearer one.
    assertEquals(1.84 * S, controller.getSelectedPart().getBegin(), 0);
    waitFor(() -> Math.abs(gray(frame()) - MediaFiles.gray(1840000)) < 3);
    // The frame can match before the controller finishes showing, so the final comparison also
    // waits for that.
    waitFor(() -> !controller.isShowing());
    assertEquals(MediaFiles.gray(1840000), gray(frame()), 2);
  }

  @Test
  public void playsTheSelectionThenAllUntilStopped() throws Exception {
    select(1, 2);
    fx(() -> controller.getPlayButton().fire());
    waitFor(() -> controller.playingProperty().get());
    waitFor(() -> !controller.playingProperty().get());
    // Play stops at the selection's end, within 0.2 S of 2 S. Play all then runs past that point
    // until Stop, which must come well before 5 S.
    assertEquals(2 * S, controller.getTimestamp(), 0.2 * S);
    fx(() -> controller.getPlayAllButton().fire());
    waitFor(() -> controller.playingProperty().get() && controller.getTimestamp() > 2 * S);
    fx(() -> controller.getStopButton().fire());
    waitFor(() -> !controller.playingProperty().get());
    assertTrue(controller.getTimestamp() < 5 * S);
  }

  @Test
  public void cutsTheSelectionOnlyOnceConfirmedAndCancelLeavesTheCall() throws Exception {
    select(1, 3);
    fx(() -> controller.getCutButton().fire());
    // Cancel in the confirmation leaves the parts untouched.
    fx(() -> dialogButton("Cancel").fire());
    assertTrue(controller.getParts().isEmpty());
    fx(() -> controller.getCutButton().fire());
    fx(() -> dialogButton("OK").fire());
    assertEquals(Arrays.asList(new Part(S, 3 * S)), controller.getParts());
    // Cutting 1–3 S from 6 S leaves a slider range of 4 S.
    assertEquals(4 * S, controller.getMaxValue());
    // Closing through the cancel button discards the cut: the file stays and the stored call is
    // not marked edited.
    fx(() -> ((Button) stage.getScene().lookup("#cancelButton")).fire());
    assertFalse(stage.isShowing());
    assertTrue(video.exists());
    assertFalse(storedCall(video).isEdited());
  }

  @Test
  public void zoomsInAndBackOut() throws Exception {
    Pane sliderPane = controller.getSliderPane();
    double width = sliderPane.getPrefWidth();
    assertTrue(controller.getZoomOutButton().isDisabled());
    fx(() -> controller.getZoomInButton().fire());
    // Each zoom-in widens the slider pane by ZOOM_STEP, and zoom-out is disabled again once the
    // pane is back at its starting width.
    assertEquals(width + MediaEditorController.ZOOM_STEP, sliderPane.getPrefWidth(), 0);
    assertFalse(controller.getZoomOutButton().isDisabled());
    fx(() -> controller.getZoomOutButton().fire());
    assertEquals(width, sliderPane.getPrefWidth(), 0);
    assertTrue(controller.getZoomOutButton().isDisabled());
  }

  @Test
  public void queuesTheThreeTitleModesAndPreviewsThem() throws Exception {
    select(2, 3);
    fx(() -> ((Button) stage.getScene().lookup("#addTextButton")).fire());
    fx(() -> ((Button) dialogNode("#saveButton")).fire());
    // Saving the titles dialog with nothing entered queues no action.
    assertTrue(controller.actionQueue.getActions().isEmpty());
    for (String mode : Arrays.asList("overlayButton", "standAloneButton", "insertButton")) {
      fx(() -> ((Button) stage.getScene().lookup("#addTextButton")).fire());
      // The titles, the mode and a 2 second duration are set in the dialog and saved within one FX
      // turn.
      fx(
          () -> {
            context.getBean(EditVideoTitlesDialogController.class).setTitles("<b>Title</b>");
            ((RadioButton) dialogNode("#" + mode)).setSelected(true);
            ((TextField) dialogNode("#duration")).setText("2");
            ((Button) dialogNode("#saveButton")).fire();
          });
    }
    assertEquals(
        Arrays.asList(AddTextOverlayAction.class, AddStandAloneTextAction.class, InsertTextAction.class),
        types(controller.actionQueue.getActions()));
    // 6 S plus a single 2 S title gives 8 S, so the other two title modes cover existing frames
    // instead of adding time.
    assertEquals(8 * S, controller.getMaxValue());
    select(2, 3);
    // Previewing the selection shows a title's black background, so the frame turns dark.
    waitFor(() -> gray(frame()) < 10);
  }

  @Test
  public void queuesAnImageForTheChosenSeconds() throws Exception {
    select(2, 3);
    String image = MediaFiles.redSquare(folder.getRoot()).getPath();
    fx(
        () -> {
          context
              .getBean(StageFactory.class)
              .getAddImageDialog(stage, image, controller::addImage)
              .show();
          // Accepting the dialog unchanged queues the image at the selection's 2 S start for 5 S,
          // which stretches 6 S to 11 S.
          dialogButton("OK").fire();
        });
    UserAction action = controller.actionQueue.getActions().get(0);
    assertTrue(action instanceof AddImageAction);
    assertEquals(2 * S, (long) action.getStartTime());
    assertEquals(5 * S, (long) action.getDuration());
    assertEquals(11 * S, controller.getMaxValue());
  }

  @Test
  public void shrinksAJpgImageBiggerThanTheFrame() throws Exception {
    File jpg = new File(folder.getRoot(), "big.jpg");
    ImageIO.write(new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
    fx(() -> controller.addImage(jpg.getPath(), 2));
    String queued = ((AddImageAction) controller.actionQueue.getActions().get(0)).getImagePath();
    // 480 is below the 640 frame width, so the height sets the scale: for a frame 360 high, 1280 ×
    // 360 / 960 = 480.
    assertEquals(480, ImageIO.read(new File(queued)).getWidth());
  }

  @Test
  public void showsTheSubtitlesBoxOnlyForACallWithChatMessages() throws Exception {
    try (PreparedStatement statement =
        context.getBean(Connection.class).prepareStatement("INSERT INTO MESSAGES VALUES (?, ?, ?)")) {
      statement.setLong(1, controller.getCall().getId());
      // The message is stamped one second after the call's date so that it falls inside the video.
      // Reopening the editor lets it pick the message up.
      statement.setTimestamp(2, new Timestamp(controller.getCall().getDate().getTime() + 1000));
      statement.setString(3, "hello");
      statement.executeUpdate();
    }
    close();
    open(video);
    assertTrue(subtitlesBox().isVisible());
    fx(() -> subtitlesBox().setSelected(true));
    // Ticking the box is what switches the controller to embedding subtitles.
    assertTrue(controller.isEmbed());
  }

  @Test
  public void savesTheEditedVideoInPlaceOfTheCallsFile() throws Exception {
    select(1, 3);
    fx(() -> controller.cut());
    fx(() -> controller.getSaveButton().fire());
    waitFor(() -> !stage.isShowing());
    // Saving replaces the original with video_1.mp4 and records that file as edited and 4 seconds
    // long.
    assertFalse(video.exists());
    File edited = new File(folder.getRoot(), "video_1.mp4");
    Call call = storedCall(edited);
    assertTrue(call.isEdited());
    assertEquals(4, call.getLength(), 1);
    assertEquals(4 * S, MediaFiles.duration(edited), 0.2 * S);
    // Output 1 S is source 3 S, the point just after the cut.
    assertEquals(MediaFiles.gray(3 * S), MediaFiles.gray(MediaFiles.frame(edited, 1 * S), 600, 20), 4);
  }

  @Test
  public void closingDuringASaveAsksFirstAndThenDropsTheEdit() throws Exception {
    select(1, 3);
    fx(() -> controller.cut());
    fx(() -> controller.getSaveButton().fire());
    fx(() -> ((Button) stage.getScene().lookup("#cancelButton")).fire());
    // Cancelling during a save first asks for confirmation, so the stage stays open until OK is
    // pressed.
    assertTrue(stage.isShowing());
    fx(() -> dialogButton("OK").fire());
    assertFalse(stage.isShowing());
    waitFor(() -> !controller.getSavingLabel().isVisible());
    // Once the saving label hides, only the original file remains and its call is still unedited.
    assertEquals(Arrays.asList(video.getName()), Arrays.asList(folder.getRoot().list()));
    assertFalse(storedCall(video).isEdited());
  }

  @Test
  public void timelineSkipsCutPartsAndAddsInsertedOnes() throws Exception {
    select(1, 2);
    fx(() -> controller.cut());
    select(2, 3);
    // After cutting 1–2 S, timeline 2–3 S maps to source 3–4 S.
    assertEquals(new Part(3 * S, 4 * S), controller.getSelectedPart());
    fx(() -> controller.cut());
    assertEquals(Arrays.asList(new Part(S, 2 * S), new Part(3 * S, 4 * S)), controller.getParts());
    assertEquals(4 * S, controller.getDuration());
    controller.setTimestamp(5 * S);
    // Setting 5 S reads back as 3 S, because the two cut seconds before it are skipped.
    assertEquals(3 * S, controller.getTimestamp());
    select(1, 2);
    // Timeline 1–2 S now reaches source 2–4 S, because the cut at 3–4 S is skipped at its end.
    // Cutting that selection replaces the second part with 2–4 S. That leaves 3 S of source, and
    // the 2 S title then gives a duration of 5 S.
    assertEquals(new Part(2 * S, 4 * S), controller.getSelectedPart());
    fx(() -> controller.cut());
    assertEquals(Arrays.asList(new Part(S, 2 * S), new Part(2 * S, 4 * S)), controller.getParts());
    assertEquals(2 * S, controller.getTimestamp());
    fx(() -> controller.insertText("<b>Title</b>", 2));
    assertEquals(5 * S, controller.getDuration());
  }

  @Test
  public void cutMovesThePlayheadOutOfTheCutAndClampsToTheMedia() throws Exception {
    fx(
        () -> {
          controller.setTimestamp(4 * S);
          controller.getSelectedPart().setBegin(3 * S);
          controller.getSelectedPart().setEnd(9 * S);
          controller.cut();
        });
    // The selection 3–9 S is clamped to the 6 S media. The playhead at 4 S, inside the cut, moves
    // to the cut's start at 3 S.
    assertEquals(Arrays.asList(new Part(3 * S, 6 * S)), controller.getParts());
    assertEquals(3 * S, controller.getTimestamp());
    assertEquals(3 * S, controller.getMaxValue());
    fx(
        () -> {
          controller.getSelectedPart().setEnd(controller.getSelectedPart().getBegin());
          controller.cut();
        });
    // An empty selection cuts nothing.
    assertEquals(1, controller.getParts().size());
  }

  private void select(long from, long to) throws Exception {
    fx(
        () -> {
          // Raising the high thumb first stops the previous selection from holding back the new
          // low value.
          controller.getSlider().setHighValue(controller.getSlider().getMax());
          controller.getSlider().setLowValue(from * S);
          controller.getSlider().setHighValue(to * S);
        });
  }

  private CheckBox subtitlesBox() {
    return controller.getSubtitlesBox();
  }

  private Image frame() {
    return ((ImageView) stage.getScene().lookup("#imageView")).getImage();
  }

  private static int gray(Image image) {
    // Green at (600,20), scaled to 0–255, is the gray value compared with MediaFiles.gray.
    return (int) Math.round(image.getPixelReader().getColor(600, 20).getGreen() * 255);
  }

  private Call storedCall(File file) throws Exception {
    // A second context reads the call from the stored data and is closed by try-with-resources.
    try (AnnotationConfigApplicationContext stored = new AnnotationConfigApplicationContext(VideoEditor.class)) {
      return stored.getBean(CallService.class).getCall(file);
    }
  }

  private static List<Class<?>> types(List<UserAction> actions) {
    return actions.stream().map(Object::getClass).collect(Collectors.toList());
  }

  private Node dialogNode(String selector) {
    // Searches every other showing window and takes the last match in Window.getWindows order. get
    // throws if nothing matches.
    return Window.getWindows().stream()
        .filter(window -> window != stage && window.isShowing())
        .map(window -> window.getScene().lookup(selector))
        .filter(node -> node != null)
        .reduce((first, last) -> last)
        .get();
  }

  private Button dialogButton(String text) {
    // Finds a dialog button by its label, using the same window search and last-match rule.
    return (Button) Window.getWindows().stream()
        .filter(window -> window != stage && window.isShowing())
        .flatMap(window -> window.getScene().getRoot().lookupAll(".button").stream())
        .filter(node -> text.equals(((Labeled) node).getText()))
        .reduce((first, last) -> last)
        .get();
  }

  /**
   * Unlike Runnable, this lets test lambdas throw checked exceptions.
   */
  private interface FxTask {
    void run() throws Exception;
  }

  private static void fx(FxTask task) throws Exception {
    fx(
        () -> {
          task.run();
          return null;
        });
  }

  /**
   * Runs the task on the FX thread and waits up to 30 s. A failure inside the task comes back as
   * an ExecutionException, and a stall as a TimeoutException.
   */
  private static <T> T fx(Callable<T> task) throws Exception {
    FutureTask<T> future = new FutureTask<>(task);
    Platform.runLater(future);
    return future.get(30, TimeUnit.SECONDS);
  }

  private static void waitFor(BooleanSupplier condition) throws Exception {
    // Polls every 50 ms for up to 600 tries, about 30 s, then asserts once more so that a timeout
    // fails the test.
    for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(condition.getAsBoolean());
  }
}
