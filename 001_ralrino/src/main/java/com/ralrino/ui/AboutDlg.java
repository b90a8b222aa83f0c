/*
 * Borderless About dialog that shows the application name and version from the SkypeRecorder
 * resource bundle on an ImagePanel. The constructor builds the component tree in setupUi and
 * installs it as the content pane. It then hides the dialog when Escape is pressed or when the
 * content panel loses focus. loadLabelText turns each bundle text into a caption and an optional
 * keyboard mnemonic.
 */
package com.ralrino.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.ralrino.ui.component.ImagePanel;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A dialog to display current about info
 *
 */
public class AboutDlg extends JDialog {

    // root content panel
    private JPanel content;
    // reference to the dialog itself
    private final AboutDlg self = this;

    /**
     * Creates a new <code>AboutDlg</code> dialog.
     */
    public AboutDlg() {
        setupUi();
        setContentPane(content);
        setUndecorated(true);

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work while the content panel or anything
        // inside it has focus.
        content.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                self.setVisible(false);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Hiding on focus loss makes the dialog close like a popup once focus leaves the panel;
        // the dialog is only hidden, not disposed.
        content.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                self.setVisible(false);
                super.focusLost(e);
            }
        });

        content.requestFocus();

        // pack sizes the dialog to the labels' preferred sizes before it is positioned.
        pack();
        setLocationRelativeTo(this);
    }

    private void setupUi() {
        final JPanel jPanel1 = new JPanel();
        content = jPanel1;
        jPanel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel jPanel2 = new JPanel();
        jPanel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        jPanel1.add(jPanel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final ImagePanel jPanel3 = new ImagePanel();
        // The 10-pixel left inset keeps the labels off the image panel's left edge.
        jPanel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 0), -1, -1, false, false));
        jPanel2.add(jPanel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel jPanel4 = new JPanel();
        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        // Not opaque, so this panel paints no background and the ImagePanel behind the labels
        // stays visible.
        jPanel4.setOpaque(false);
        jPanel3.add(jPanel4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label1 = new JLabel();
        loadLabelText(label1, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("app.name"));
        jPanel4.add(label1);
        final JLabel label2 = new JLabel();
        loadLabelText(label2, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("app.version"));
        jPanel4.add(label2);
    }

    public JComponent $$$getRootComponent$$$(){
        return content;
    }
    
    /**
     * Strips '&' markers from the text. The character after the first single '&' becomes the
     * mnemonic, with its index in the output text. "&&" yields a literal '&', and a trailing '&'
     * is dropped. Example: "Save && &Exit" gives "Save & Exit" with mnemonic 'E' at index 7.
     */
    private void loadLabelText(JLabel label, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                // A lone '&' at the end has no following character, so the loop stops without
                // appending anything.
                if (i == text.length()) break;
                // Only the first marker counts; a later "&x" still loses its '&' but sets no
                // mnemonic.
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken from the stripped text, because the label underlines a
                    // position in the displayed string.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        label.setText(result.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
