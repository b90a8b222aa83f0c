package com.ralrino.ui.component;

import com.ralrino.FileHelper;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {

	private Image img;

	public ImagePanel() {
		// no client property is set yet while constructing, so the default image is used then
		String bgImagePath = (String) super.getClientProperty("background-image");
		if (bgImagePath == null) bgImagePath = "callnote-about.jpg";

		img = FileHelper.getImageIcon(bgImagePath).getImage();
		// All four sizes are pinned to the image's pixel size, so layouts never stretch or shrink
		// the panel.
		Dimension size = new Dimension(img.getWidth(null), img.getHeight(null));
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
		setSize(size);
	}

	@Override
	public void paintComponent(Graphics g) {
		// The image is drawn at natural size from the top-left corner, with no background fill.
		g.drawImage(img, 0, 0, null);
	}
}
