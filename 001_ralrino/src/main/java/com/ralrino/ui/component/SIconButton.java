/*
 * Turns a label into a clickable 32 by 32 icon button with a hand cursor; subclasses override
 * onClick to react to mouse clicks.
 */
package com.ralrino.ui.component;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class SIconButton extends JLabel {

	public SIconButton() {
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setSize(32, 32);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent mouseEvent) {
				onClick();

				super.mouseClicked(mouseEvent);
			}
		});
	}

	/**
	 * Does nothing by default.
	 */
	protected void onClick() {
	}
}
