/*
 * Spring configuration and entry point of the video editor. It defines a four-thread scheduler and
 * an H2 connection as beans and scans com.ralrino for the rest. main starts the JavaFX platform
 * and opens the editor window on the call for a file. The Spring context lives exactly as long as
 * that window: a close request is handed to the controller, and hiding the stage closes the
 * context.
 */
package com.ralrino;

import com.ralrino.service.CallService;
import com.ralrino.ui.EditVideoController;
import com.ralrino.ui.StageFactory;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/** Starts the video editor on the call recorded in the file named by the first argument. */
@Configuration
@ComponentScan("com.ralrino")
public class VideoEditor {
  public static final String STORE_FOLDER = "ralrino";

  @Bean
  public ScheduledExecutorService taskExecutor() {
    return Executors.newScheduledThreadPool(4);
  }

  /** The embedded database in the store folder under the user's home. */
  @Bean
  public Connection connection() throws SQLException {
    // The path is home/ralrino/editor. The INIT script from the classpath runs each time a
    // connection is opened.
    File database = new File(new File(System.getProperty("user.home"), STORE_FOLDER), "editor");
    return DriverManager.getConnection(
        "jdbc:h2:" + database.getAbsolutePath() + ";INIT=RUNSCRIPT FROM 'classpath:/com/ralrino/dao/schema.sql'");
  }

  public static void main(String[] args) {
    // args[0] is required; with no argument this throws before the platform starts.
    File file = new File(args[0]);
    // Runs on the FX thread; any failure while opening the window prints the trace and exits with
    // status 1.
    Platform.startup(
        () -> {
          try {
            open(new AnnotationConfigApplicationContext(VideoEditor.class), file).show();
          } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
          }
        });
  }

  /** The editor's window on the file's call; closing it closes the context. */
  public static Stage open(AnnotationConfigApplicationContext context, File file)
      throws IOException, SQLException {
    Stage stage = context.getBean(StageFactory.class).getStage(null, StageFactory.EDIT_VIDEO_VIEW);
    EditVideoController controller = context.getBean(EditVideoController.class);
    controller.setCall(context.getBean(CallService.class).getCall(file));
    stage.setOnCloseRequest(
        event -> {
          // Consuming the request stops the default handling from hiding the stage, so closing is
          // left to the controller.
          event.consume();
          controller.close();
        });
    // Hiding, by whatever path, is the single point where the Spring context is closed.
    stage.setOnHidden(event -> context.close());
    return stage;
  }
}
