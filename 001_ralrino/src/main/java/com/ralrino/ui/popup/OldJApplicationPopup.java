/*
 * Shows a borderless, always-on-top dialog near the lower right of Constant.VISIBLE_SCREEN_SIZE,
 * or centered when that is null, with a caller-supplied panel in its middle band. setVisible(true)
 * lays out and shows the collapsed popup on the calling thread. A worker thread then grows it 2
 * pixels every 10 ms while moving it up, inserts the content and sets opened. An 8-second
 * HideThread hides it, and AlertMouseListener stops that timer and shows the close label while the
 * pointer is inside.
 */
package com.ralrino.ui.popup;

import com.ralrino.Constant;
import com.sun.awt.AWTUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * 在屏幕右下角弹出的提示窗口,内容由下向上展开
 *
 */
public class OldJApplicationPopup extends JDialog {
    private JPanel contentPane;
    private JPanel topPanel;
    private JPanel middlePanel;
    private JLabel closeButton;
    private JPanel bottomPanel;
    private volatile boolean opened = false;
    private final Dimension middleDimension;
    private final JPanel content;
    private HideThread hideThread;

    public OldJApplicationPopup(JPanel content) {
        this.content = content;
        setupUi();
        setContentPane(this.contentPane);
        setUndecorated(true);
        setAlwaysOnTop(true);

        //开始时隐藏关闭按钮
        closeButton.setVisible(false);
        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                hidePopup();
            }
        });

        this.addMouseListener(new AlertMouseListener());

        //计算popup窗口初始大小
        final Insets borderInsets = middlePanel.getBorder().getBorderInsets(middlePanel);
        // All three bands share this width: the content's preferred width plus middlePanel's left
        // and right border insets. The top bar is 30 high, the bottom strip 5, and the middle
        // starts at 3.
        int width = (int) content.getPreferredSize().getWidth() + (borderInsets.left + borderInsets.right);
        topPanel.setPreferredSize(new Dimension(width, 30));
        middleDimension = new Dimension(width, 3);
        bottomPanel.setPreferredSize(new Dimension(width, 5));

        // Makes the window non-opaque, so areas left unpainted show through.
        AWTUtilities.setWindowOpaque(this, false);
    }

    @Override
    public void setVisible(boolean b) {
        // Only showing is handled here, and false returns with no effect; hiding goes through
        // hidePopup or HideThread, which call JDialog's setVisible directly.
        if (!b) return;

        //记录间隙高度
        middlePanel.removeAll();
        // Resetting the preferred size collapses the middle band to 3 pixels after any earlier
        // showing, and the window minimum left by the last growth is cleared.
        middlePanel.setPreferredSize(middleDimension);
        setMinimumSize(null);
        pack();

        //定位
        if (Constant.VISIBLE_SCREEN_SIZE != null) {
            // Leaves 5 pixels to the right and bottom edges; a 1280x1000 area with a 210x38 popup
            // gives (1065, 957).
            setLocation(Constant.VISIBLE_SCREEN_SIZE.width - getWidth() - 5, Constant.VISIBLE_SCREEN_SIZE.height - getHeight() - 5);
        } else {
            setLocationRelativeTo(null);
        }

        // Unlike ApplicationPopup, this sequence runs on whichever thread called setVisible.
        super.setVisible(true);


        //show后开始隐藏计时
        hidePopupWithDelay();

        //添加内容
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Size is read once after the pause. Each step grows it by 2 and sets it as the
                // window minimum, while the location is re-read and moved up 2 so the bottom edge
                // stays put; 38 high with 40-pixel content ends at 78 after 20 steps.
                final Dimension size = getSize();
                int height = size.height + content.getPreferredSize().height;
                while (size.height < height) {
                    try {
                        Thread.sleep(10);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                Point location = getLocation();
                                size.setSize(size.width, size.height + 2);
                                setLocation(location.x, location.y - 2);
                                setMinimumSize(size);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Content goes in only after growth, and setting opened lets the mouse
                        // listener keep its cached bounds.
                        middlePanel.add(content);

                        pack();

                        opened = true;
                    }
                });
            }
        }.start();
    }

    //////////////////////////////////////////////////////////////////////////follow methods auto hide tips feature
    private class AlertMouseListener extends MouseAdapter {
        private Rectangle popupBounds = null;
        private boolean exited = true;

        @Override
        public void mouseEntered(MouseEvent e) {
            // mouseRealEntered always returns true, so every enter stops the timer and shows the
            // close label.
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
         * An exit counts if its point is outside the cached contentPane bounds, or if no enter
         * followed the last real exit; bounds are re-read until opened is true.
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
     * Close-label path: the timer is stopped before the window is hidden at once.
     */
    private void hidePopup() {
        cancelHidePopup();
        super.setVisible(false);
        opened = false;
    }

    /**
     * Each call restarts the 8-second countdown after the old timer has been interrupted and
     * joined.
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

        public void run() {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // An interrupted sleep means the timer was cancelled, so it returns without
                // hiding.
                return;
            }
            OldJApplicationPopup.super.setVisible(false);
            opened = false;
        }

        /**
         * When cancel returns the timer thread has ended, so it cannot hide the popup afterwards.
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
     * Top bar with the close label at the right, middle panel for the content, bottom strip; top
     * and bottom share one background color.
     */
    private void setupUi() {
        contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout(0, 0));
        topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(0, 0));
        topPanel.setEnabled(true);
        topPanel.setBackground(new Color(-6697729));
        contentPane.add(topPanel, BorderLayout.NORTH);
        // An empty border with 3 pixels on the right, inside a titled border with no title, keeps
        // the close label off the edge.
        topPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        closeButton = new JLabel();
        closeButton.setText("");
        closeButton.setHorizontalAlignment(SwingConstants.RIGHT);
        closeButton.setIcon(new ImageIcon(getClass().getResource("/com/ralrino/resources/tab-evn.png")));
        topPanel.add(closeButton, BorderLayout.EAST);
        middlePanel = new JPanel();
        middlePanel.setLayout(new BorderLayout(0, 0));
        contentPane.add(middlePanel, BorderLayout.CENTER);
        // Five-pixel sides; these insets feed the width computed in the constructor.
        middlePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout(0, 0));
        bottomPanel.setBackground(new Color(-6697729));
        contentPane.add(bottomPanel, BorderLayout.SOUTH);
    }

    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

}
