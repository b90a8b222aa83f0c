/*
 * Builds a Swing panel holding one right-aligned icon button, and makes each click on that button
 * open a popup that shows a new RecordingAlert's content.
 */
package com.ralrino.ui.component;

import com.ralrino.ui.popup.OldJApplicationPopup;
import com.ralrino.ui.popup.RecordingAlert;

import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ControlPanel {
    private SIconButton aboutBtn;
    public JPanel content;
    public ControlPanel()
    {
        // This must run before the listener is attached, because aboutBtn stays null until setupUI
        // assigns it.
        setupUI();
        aboutBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Every click builds a fresh popup and alert.
                new OldJApplicationPopup(new RecordingAlert().getContent()).setVisible(true);
                super.mouseClicked(e);
            }
        });
    }
    public JComponent $$$getRootComponent$$$()
    {
        return content;
    }

    private void setupUI()
    {
        content = new JPanel();
        // Buttons align right, with 10-pixel horizontal and 8-pixel vertical gaps.
        content.setLayout(new FlowLayout(FlowLayout.RIGHT,10,8));
        aboutBtn = new SIconButton();
        aboutBtn.setIcon(new ImageIcon(getClass().getResource("/com/ralrino/resources/tab-opt.png")));
        content.add(aboutBtn);
    }
}
