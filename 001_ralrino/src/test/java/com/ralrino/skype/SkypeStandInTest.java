/*
 * Runs SkypeStandInSession in a child JVM started under dbus-run-session, with the same classpath
 * and a temporary user home. The test passes only if the child's JUnit run exits with 0, and the
 * child's log is shown as the failure message.
 */
package com.ralrino.skype;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.JUnitCore;

public class SkypeStandInTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * skype-java-api reads the session bus address once, from the environment, so the session runs
     * in a JVM started under dbus-run-session.
     */
    @Test
    public void recorderFollowsTheStandInOnItsOwnSessionBus() throws Exception {
        // Skipped rather than failed on other architectures.
        Assume.assumeTrue("the Skype API's native part is x86-64 only",
                System.getProperty("os.arch").matches("amd64|x86_64"));
        File log = folder.newFile("session.log");
        Process session;
        try {
            session = new ProcessBuilder("dbus-run-session", "--",
                    new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), "-Duser.home=" + folder.newFolder("home"),
                    JUnitCore.class.getName(), SkypeStandInSession.class.getName())
                    .redirectErrorStream(true).redirectOutput(log).start();
        } catch (IOException e) {
            // A missing dbus-run-session makes start throw, which skips the test.
            Assume.assumeNoException(e);
            return;
        }
        int exit = session.waitFor();
        // JUnitCore exits with 0 only when no test failed; skipped tests still count as success.
        assertEquals(new String(Files.readAllBytes(log.toPath())), 0, exit);
    }
}
