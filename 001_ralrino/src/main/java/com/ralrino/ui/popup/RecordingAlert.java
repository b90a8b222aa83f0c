/*
 * Builds the panel shown while recording: a progress label on the left, a stretching spacer, and a
 * stop label on the right whose mouse events go to the caller's MouseAdapter. Callers take it from
 * getContent, as ApplicationPopup.main does.
 */
package com.ralrino.ui.popup;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 录音开始提示
 */
public class RecordingAlert {
    private JPanel content;
    private JLabel stopButton;

    public RecordingAlert(MouseAdapter listener) {
        setupUi();
        // The listener can only be attached after setupUi has created stopButton.
        stopButton.addMouseListener(listener);
    }

    public RecordingAlert() {
        // With this constructor, clicking stop does nothing.
        this(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }
        });
    }

    public JPanel getContent() {
        return content;
    }

    private void setupUi() {
        content = new JPanel();
        content.setLayout(new GridLayoutManager(1, 3, new Insets(0, 10, 0, 10), -1, -1, false, false));
        content.setBackground(new Color(-593423));
        // The fixed 200x40 preferred size is what ApplicationPopup reads for the popup width and
        // for 40 pixels of growth, 20 steps of 2.
        content.setPreferredSize(new Dimension(200, 40));
        final JLabel progressLabel = new JLabel();
        // Text comes from the resource key popup.record.progress, with & markers handled by
        // loadLabelText.
        loadLabelText(progressLabel, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("popup.record.progress"));
        progressLabel.setForeground(new Color(-6710887));
        content.add(progressLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer = new Spacer();
        content.add(spacer, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        stopButton = new JLabel();
        stopButton.setText("");
        stopButton.setIcon(new ImageIcon(getClass().getResource("/com/ralrino/resources/btn-stop.png")));
        content.add(stopButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return content;
    }

    /**
     * The first single & marks the next character as the mnemonic, && becomes &, and a trailing &
     * is dropped; "&Stop" shows "Stop" with S at index 0.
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
