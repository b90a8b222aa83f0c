/*
 * Modal dialog with one text field, prefilled with the default record path, plus OK and Cancel
 * buttons. Both buttons only hide the dialog. Because it is modal, setVisible(true) returns after
 * either button, and the caller then reads getFilePath. A null result means cancel or blank text.
 */
package com.ralrino.ui;

import com.ralrino.Constant;
import com.ralrino.FileHelper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the path of the recording; getFilePath is null when cancelled.
 */
public class FileNameDlg extends JDialog {
    /**
     * Prefilled from FileHelper.getRecordFilePath(); 30 is the width in columns.
     */
    private final JTextField fileNameField = new JTextField(FileHelper.getRecordFilePath(), 30);
    /**
     * Stays null until OK is pressed with non-blank text.
     */
    private String filePath;

    public FileNameDlg(JFrame frame) {
        // The true flag makes the dialog modal, which is what lets the caller read the result
        // right after showing it.
        super(frame, Constant.APP_NAME, true);
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String text = fileNameField.getText().trim();
                // Trimmed text; blank input becomes null, the same result as Cancel.
                filePath = "".equals(text) ? null : text;
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(fileNameField, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Enter in the text field presses OK.
        getRootPane().setDefaultButton(okButton);
    }

    public String getFilePath() {
        return filePath;
    }
}
