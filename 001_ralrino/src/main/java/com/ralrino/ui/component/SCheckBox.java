/*
 * Replaces the look-and-feel check mark with two image icons, one unchecked and one checked,
 * left-aligned beside the label.
 */
package com.ralrino.ui.component;

import com.ralrino.FileHelper;

import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class SCheckBox extends JCheckBox {

	public SCheckBox() {
		setHorizontalAlignment(SwingConstants.LEFT);
		setIcon(FileHelper.getImageIcon("checkbox-0.png"));
		setSelectedIcon(FileHelper.getImageIcon("checkbox-1.png"));
		setIconTextGap(8);
		setMargin(new Insets(2, 0, 2, 2));
	}
}
