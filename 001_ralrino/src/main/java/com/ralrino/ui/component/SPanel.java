/*
 * A panel that starts with a rounded black outline border.
 */
package com.ralrino.ui.component;

import com.ralrino.ui.component.ui.RoundBorder;

import javax.swing.JPanel;

public class SPanel extends JPanel {

	public SPanel() {
		setBorder(new RoundBorder());
	}
}
