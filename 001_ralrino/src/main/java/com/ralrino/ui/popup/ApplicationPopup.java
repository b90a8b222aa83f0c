/*
 * Shows a borderless, always-on-top, slightly translucent dialog that wraps a caller-supplied
 * panel and slides open from the bottom up near the lower right of Constant.VISIBLE_SCREEN_SIZE,
 * or centered when that is null. setVisible(true) queues a sizing pass on the event thread and
 * shows the collapsed window. A worker thread then grows the window 2 pixels every 10 ms while
 * moving it up, and finally inserts the content and sets opened. A HideThread hides the popup 8
 * seconds after showing. PopupMouseListener stops that timer while the pointer is over the popup
 * and restarts it on exit.
 */
package com.ralrino.ui.popup;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.ralrino.Constant;
import com.sun.awt.AWTUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 应用消息提示弹出框
 */
public class ApplicationPopup extends JDialog {

    private JPanel contentPane;
    private JLabel closeButton;
    private JPanel middlePanel;
    /**
     * Becomes true only once the content is inserted after growth, and false again on hiding;
     * volatile because the timer thread writes it while the event thread reads it in the mouse
     * listener.
     */
    private volatile boolean opened = false;
    private final JPanel content;
    private final Dimension initDimension;
    /**
     * Pending auto-hide timer, or null; hidePopupWithDelay cancels and joins the previous one
     * before starting another, so only one started here runs at a time.
     */
    private HideThread hideThread;

    public ApplicationPopup(JPanel content) {
        this.content = content;
        // setupUi must run first because it creates contentPane, middlePanel and closeButton,
        // which every later line uses.
        setupUi();
        setUndecorated(true);
        setAlwaysOnTop(true);
        setContentPane(contentPane);

        //计算popup窗口初始大小
        final Insets borderInsets = contentPane.getBorder().getBorderInsets(contentPane);
        // Collapsed width is the content's preferred width plus the content pane's left and right
        // border insets, which are zero with the border from createUIComponents; the height of 3
        // makes the popup open as a thin strip.
        int width = (int) content.getPreferredSize().getWidth() + (borderInsets.left + borderInsets.right);
        initDimension = new Dimension(width, 3);

        this.pack();

        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                hidePopup();
            }
        });

        this.setFocusable(false);

        //鼠标进入时取消自动隐藏,离开时重新开始计时
        this.addMouseListener(new PopupMouseListener());

        // With the window non-opaque, the corners left unpainted by the rounded fill stay
        // see-through; the whole window is then drawn at 95% opacity.
        AWTUtilities.setWindowOpaque(this, false);
        AWTUtilities.setWindowOpacity(this, 0.95f);
    }

    /**
     * Gives contentPane a rounded look: the border strokes an outline with 8-pixel arcs in the
     * foreground color but reports zero insets, so it takes no layout space, and the panel UI
     * fills the same rounded shape.
     */
    private void createUIComponents() {
        contentPane = new JPanel();
        contentPane.setBorder(new Border() {
            public void paintBorder(Component c, Graphics g, int x, int y,
                                    int width, int height) {
                Color oldColor = g.getColor();
                g.setColor(contentPane.getForeground());
                g.drawRoundRect(x, y, width - 1, height - 1, 8, 8);
                // The previous color is restored so later painting with the same Graphics is
                // unaffected.
                g.setColor(oldColor);
            }

            public boolean isBorderOpaque() {
                return false;
            }

            public Insets getBorderInsets(Component c) {
                return new Insets(0, 0, 0, 0);
            }
        });
        contentPane.setUI(new BasicPanelUI() {
            @Override
            public void update(Graphics g, JComponent c) {
                g.setColor(c.getBackground());
                // update is overridden to replace the default full-rectangle background fill with
                // the rounded one; calling super.paint rather than super.update avoids that fill.
                g.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, 8, 8);
                super.paint(g, c);
            }
        });
    }

    /**
     * Hiding is immediate. Showing is queued on the event thread and returns at once, so the popup
     * is not yet on screen or grown when this returns.
     */
    @Override
    public void setVisible(boolean b) {
        if (!b) {
            super.setVisible(b);
            return;
        }

        // The whole show sequence runs on the event thread because it changes layout and window
        // geometry; the worker thread below touches Swing only through invokeAndWait and
        // invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                //记录间隙高度
                closeButton.setVisible(true);
                // Resets any earlier showing: it removes the content, restores the 3-pixel middle
                // height and drops the grown window minimum. pack then measures the collapsed
                // popup with the close button visible, and size and middleSize are captured from
                // that state.
                middlePanel.removeAll();
                middlePanel.setMinimumSize(initDimension);
                setMinimumSize(null);
                pack();
                final Dimension size = getSize();
                final Dimension middleSize = middlePanel.getSize();
                // Hidden again after measuring; the close button is shown only while the pointer
                // is over the popup.
                closeButton.setVisible(false);

                //定位
                if (Constant.VISIBLE_SCREEN_SIZE != null) {
                    // Keeps the right and bottom edges 6 and 4 pixels inside the visible size; a
                    // 1280x1000 area and a 220x40 popup give (1054, 956).
                    setLocation(Constant.VISIBLE_SCREEN_SIZE.width - getWidth() - 6, Constant.VISIBLE_SCREEN_SIZE.height - getHeight() - 4);
                } else {
                    setLocationRelativeTo(null);
                }

                //记住当前位置
                Point alertLocation = getLocation();

                // Calls JDialog's setVisible directly, since calling this override would queue
                // another show.
                ApplicationPopup.super.setVisible(true);

                setFocusable(false);

                //show后开始隐藏计时
                hidePopupWithDelay();

                //添加内容
                new Thread() {
                    public void run() {
                        try {
                            // Short pause after showing before growth starts; an interrupt only
                            // prints, and growth goes on.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The target is the collapsed height plus the content's preferred height,
                        // and growBy raises size.height by 2 per step, which ends the loop.
                        // Collapsed 30 with content 40 gives 70 after 20 steps; an odd content
                        // height of 41 ends at 72.
                        int height = size.height + content.getPreferredSize().height;
                        while (size.height < height) {
                            try {
                                Thread.sleep(10);
                                // invokeAndWait makes each step finish on the event thread before
                                // the next 10 ms pause. The middle and window minimums grow
                                // together while the window moves up the same 2 pixels, so its
                                // bottom edge stays fixed.
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        middlePanel.setMinimumSize(growBy(middleSize, 2));

                                        setMinimumSize(growBy(size, 2));

                                        alertLocation.move(alertLocation.x, alertLocation.y - 2);
                                        setLocation(alertLocation);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Content is inserted only after growth, and pack lays it into the
                                // space; setting opened here makes the mouse listener keep its
                                // cached bounds.
                                middlePanel.add(content);

                                pack();

                                opened = true;
                            }
                        });
                    }

                    // Mutates and returns the same Dimension, so size and middleSize keep their
                    // growth across steps.
                    private Dimension growBy(Dimension dimension, int by) {
                        dimension.setSize(dimension.width, dimension.height + by);
                        return dimension;
                    }
                }.start();
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////follow methods auto hide tips feature
    private class PopupMouseListener extends MouseAdapter {
        /**
         * Bounds of contentPane used to judge exits; they are re-read on every exit until the
         * popup is opened, then kept.
         */
        private Rectangle popupBounds = null;
        /**
         * True while the pointer counts as outside; starts true.
         */
        private boolean exited = true;

        @Override
        public void mouseEntered(MouseEvent e) {
            // mouseRealEntered always ends with exited false and returns true, so every enter
            // stops the timer and shows the close button.
            if (mouseRealEntered()) {
                cancelHidePopup();
                closeButton.setVisible(true);
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            //只有鼠标确实离开弹出框边界时才处理
            if (mouseRealExited(e, contentPane)) {
                hidePopupWithDelay();
                closeButton.setVisible(false);
            }
        }

        /**
         * An exit counts when its point lies outside the cached bounds, or when no enter came
         * after the last real exit. An exit reported inside the bounds after an enter is ignored,
         * and the timer is not restarted.
         */
        private boolean mouseRealExited(MouseEvent e, Component component) {
            if (!opened || popupBounds == null) {
                popupBounds = component.getBounds();
            }

            if (!popupBounds.contains(e.getPoint())) {
                exited = true;
            }
            return exited;
        }

        private boolean mouseRealEntered() {
            if (exited) {
                exited = false;
            }
            return !exited;
        }
    }

    /**
     * Close-button path: the timer is stopped first so it cannot fire later, then the window hides
     * at once through JDialog instead of the override.
     */
    private void hidePopup() {
        cancelHidePopup();
        super.setVisible(false);
        opened = false;
    }

    /**
     * Restarts the 8-second countdown from zero.
     */
    private void hidePopupWithDelay() {
        cancelHidePopup();

        hideThread = new HideThread(8000);
        hideThread.start();
    }

    private class HideThread extends Thread {
        private long delay;

        private HideThread(long delay) {
            this.delay = delay;
        }

        /**
         * An interrupt during the sleep means the timer was cancelled, so it returns without
         * hiding; otherwise it hides from this thread and clears opened.
         */
        public void run() {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return;
            }
            ApplicationPopup.super.setVisible(false);
            opened = false;
        }

        /**
         * interrupt then join, so when cancel returns the timer thread has ended and has either
         * hidden the popup already or never will; an interrupt of the waiting thread only ends the
         * wait early.
         */
        public void cancel() {
            if (this.isAlive()) {
                this.interrupt();
                try {
                    this.join();
                } catch (InterruptedException e) {
                }
            }
        }

    }

    private void cancelHidePopup() {
        if (hideThread != null) {
            hideThread.cancel();
            hideThread = null;
        }
    }

    /**
     * Demo entry point: shows a RecordingAlert in the popup every 15 seconds; each show is queued,
     * so the loop only paces the calls.
     */
    public static void main(String[] args) {
        final ApplicationPopup popup = new ApplicationPopup(new RecordingAlert().getContent());
        while (true) {
            popup.setVisible(true);
            try {
                Thread.sleep(15000);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * A 2x3 grid with 4/1/8/1 pixel margins: row 0 holds the title, a growing spacer and the fixed
     * 20x16 close label, and row 1 holds middlePanel across all three columns, filling both ways.
     */
    private void setupUi() {
        createUIComponents();
        contentPane.setLayout(new GridLayoutManager(2, 3, new Insets(4, 1, 8, 1), -1, -1, false, false));
        contentPane.setForeground(new Color(-3355444));
        contentPane.setBackground(new Color(-3215666));
        middlePanel = new JPanel();
        middlePanel.setLayout(new BorderLayout(0, 0));
        contentPane.add(middlePanel, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        closeButton = new JLabel();
        closeButton.setIcon(new ImageIcon(getClass().getResource("/com/ralrino/resources/close-popup.png")));
        closeButton.setText("");
        contentPane.add(closeButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(20, 16), null, null));
        final Spacer spacer1 = new Spacer();
        contentPane.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 20), null, null));
        final JLabel titleLabel = new JLabel();
        // Title text comes from the resource bundle key app.name, with & markers handled by
        // loadLabelText.
        loadLabelText(titleLabel, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("app.name"));
        contentPane.add(titleLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 1));
    }

    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    /**
     * Strips & markers: the character after the first single & becomes the mnemonic at its index
     * in the stripped text, && gives a literal &, and a trailing & is dropped. "Sa&ve" shows
     * "Save" with v at index 2, and "A&&B" shows "A&B" with no mnemonic.
     */
    private void loadLabelText(JLabel component, String text) {
        final StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
