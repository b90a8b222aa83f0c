/*
 * Modal dialog for sending to Evernote: an EvernotePanel above Send and Cancel buttons. The caller
 * passes a model and a SendFlag, and the panel is loaded from that model. Once the dialog closes,
 * getModel returns a new model built by the panel if Send was pressed. It returns null if the
 * dialog was cancelled or closed from the window frame. Send starts disabled and stays so for the
 * AUTH and AUTH_AND_DATA flags, until the panel's processDirty hook re-checks isAuthFilled.
 */
package com.ralrino.ui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.ralrino.Constant;
import com.ralrino.ui.component.EvernotePanel;
import com.ralrino.ui.model.EvernoteModel;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class EvernoteDlg extends JDialog {
    private JPanel contentPane;
    private JButton sendBtn;
    private JButton cancelBtn;
    private EvernotePanel evernotePanel;
    /**
     * Result for getModel. It starts as the caller's model; Send replaces it, while Cancel or
     * closing sets it to null.
     */
    private EvernoteModel model;

    public EvernoteDlg(JFrame frame, SkypeRecorder.SendFlag flag, EvernoteModel model) {
        super(frame);
        // Must run first, because it creates evernotePanel and the buttons that the rest of the
        // constructor uses.
        setupUi();

        setTitle(Constant.DIALOG_EVERNOTE);

        this.model = model;
        setContentPane(contentPane);
        // Being modal, showing the dialog blocks the caller until dispose, so getModel can be read
        // right after it returns.
        setModal(true);
        // Enter triggers Send, but only while that button is enabled.
        getRootPane().setDefaultButton(sendBtn);

        evernotePanel.setVisible(flag);
        // When the owner is the main recorder window, the panel also receives the recorder's call
        // tracker; any other frame loads from the model alone.
        if (frame instanceof SkypeRecorder) {
            evernotePanel.load(model, ((SkypeRecorder) frame).getRecorder().getCallTracker());
        } else {
            evernotePanel.load(model);
        }

        // For the two AUTH flags, Send stays off until processDirty calls enableDlgButtons and the
        // panel reports its auth fields filled.
        sendBtn.setEnabled(flag != SkypeRecorder.SendFlag.AUTH && flag != SkypeRecorder.SendFlag.AUTH_AND_DATA);
        
        sendBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });

        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });

        // Closing from the title bar counts as cancel: the model is nulled, and JDialog's default
        // close action hides the window.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                nullModel();
            }
        });
    }


    private void createUIComponents() {
        // The anonymous subclass makes every change the panel reports through processDirty
        // recompute the Send button state.
        evernotePanel = new EvernotePanel() {
            @Override
            public void processDirty() {
                enableDlgButtons();
            }
        };
    }

    private void enableDlgButtons() {
        sendBtn.setEnabled(evernotePanel.isAuthFilled());
    }

    private void onOK() {
        // The model is read from the panel before dispose, while its fields still hold the user's
        // input.
        createModel();
        dispose();
    }

    private void onCancel() {
        nullModel();
        dispose();
    }

    /**
     * gets the evernote options
     * 
     * @return
     *    the EvernoteModel object with all set up options
     */
    public EvernoteModel getModel() {
        return model;
    }

    private void createModel() {
        model = evernotePanel.createModel();
    }

    private void nullModel() {
        model = null;
    }

    private void setupUi() {
        // Runs before any layout, so evernotePanel exists when its root component is added at the
        // end.
        createUIComponents();
        final JPanel jPanel1 = new JPanel();
        contentPane = jPanel1;
        // Three rows: the Evernote panel, a 10-pixel vertical spacer, and the button bar.
        jPanel1.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final JPanel jPanel2 = new JPanel();
        jPanel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        jPanel1.add(jPanel2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacer1 = new Spacer();
        // The growing spacer on the left pushes the button pair to the right edge.
        jPanel2.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel jPanel3 = new JPanel();
        // The true argument makes both buttons the same width.
        jPanel3.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        jPanel2.add(jPanel3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JButton button1 = new JButton();
        sendBtn = button1;
        // Disabled here; the constructor then sets the real state from the flag.
        button1.setEnabled(false);
        loadButtonText(button1, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.evernote.send"));
        button1.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.evernote.send.tooltip"));
        jPanel3.add(button1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton button2 = new JButton();
        cancelBtn = button2;
        loadButtonText(button2, ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.evernote.cancel"));
        button2.setToolTipText(ResourceBundle.getBundle("com/ralrino/resources/SkypeRecorder").getString("button.evernote.cancel.tooltip"));
        jPanel3.add(button2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        jPanel1.add(spacer2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 10), null, new Dimension(-1, 10)));
        jPanel1.add(evernotePanel.$$$getRootComponent$$$(), new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }
    
    public JComponent $$$getRootComponent$$$(){
        return contentPane;
    }

    /**
     * Same '&' parsing as AboutDlg.loadLabelText, applied to a button. setMnemonic also lets Alt
     * plus that key press the button. For example, "&Cancel" gives "Cancel" with mnemonic 'C' at
     * index 0.
     */
    private void loadButtonText(AbstractButton button, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        button.setText(result.toString());
        if (haveMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
