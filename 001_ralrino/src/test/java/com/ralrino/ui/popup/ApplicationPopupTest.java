/*
 * Checks two popups driven from outside the event thread. ApplicationPopup must pack and position
 * itself only on the event dispatch thread, even when a test thread shows it. OldJApplicationPopup
 * must have the same height on every show, that is, start collapsed again. Showing completes
 * asynchronously, so the tests poll isShowing.
 */
package com.ralrino.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ApplicationPopupTest {

    private static JPanel content() {
        JPanel content = new JPanel();
        // A fixed preferred size gives the popup a known content to lay out.
        content.setPreferredSize(new Dimension(200, 40));
        return content;
    }

    private static void waitUntilShowing(JPanel content) throws InterruptedException {
        // Waits at most 100 × 50 ms = 5 s and returns quietly on timeout; the asserts then decide.
        for (int i = 0; i < 100 && !content.isShowing(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void popupIsLaidOutAndGrownOnTheEventThread() throws Exception {
        final List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        JPanel content = content();
        ApplicationPopup popup = new ApplicationPopup(content) {
            @Override
            public void pack() {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
                super.pack();
            }

            @Override
            public void setLocation(Point location) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
                super.setLocation(location);
            }
        };
        // Drops calls made while the popup was being built, so only those made while showing
        // count.
        onEventThread.clear();
        // Called from the test thread, so the popup itself must move pack and setLocation onto the
        // event thread.
        popup.setVisible(true);
        waitUntilShowing(content);
        popup.dispose();
        // Required to be non-empty, so the test cannot pass with no calls recorded.
        assertFalse(onEventThread.isEmpty());
        assertFalse(onEventThread.contains(false));
    }

    @Test
    public void oldPopupStartsCollapsedOnEveryShow() throws Exception {
        JPanel content = content();
        final OldJApplicationPopup popup = new OldJApplicationPopup(content);
        final int[] heights = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            popup.setVisible(true);
            heights[0] = popup.getHeight();
        });
        waitUntilShowing(content);
        SwingUtilities.invokeAndWait(() -> {
            // A second show while the popup is still showing must give the same height as the
            // first.
            popup.setVisible(true);
            heights[1] = popup.getHeight();
        });
        popup.dispose();
        assertEquals(heights[0], heights[1]);
    }
}
