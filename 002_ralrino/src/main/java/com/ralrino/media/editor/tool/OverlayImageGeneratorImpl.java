/*
 * Renders HTML text to a PNG file. A JEditorPane sized to the requested width and height, with a
 * one-pixel black border, paints into an image compatible with the default screen. The image is
 * written to a temporary path obtained from FileService, and that path is returned to the caller.
 */
package com.ralrino.media.editor.tool;

import com.ralrino.service.FileService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.border.LineBorder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OverlayImageGeneratorImpl implements OverlayImageGenerator {
	private final String FILE_FORMAT = "png";

	@Autowired
	private FileService fileService;

	@Autowired
	public OverlayImageGeneratorImpl(FileService fileService) {
		this.fileService = fileService;
	}

	@Override
	public String generate(String text, int width, int height) throws Exception {
		String imageFilePath = fileService.getTemporaryFilePath(FILE_FORMAT);
		BufferedImage image = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDefaultConfiguration()
				.createCompatibleImage(width, height);
		Graphics graphics = image.createGraphics();
		JEditorPane jep = new JEditorPane("text/html", text);
		jep.setSize(new Dimension(width, height));
		jep.setPreferredSize(new Dimension(width, height));
		jep.setBorder(new LineBorder(Color.black, 1));

		// The pane is painted straight onto the image graphics without ever being shown, and its
		// text is read as HTML.
		jep.print(graphics);
		ImageIO.write(image, FILE_FORMAT, new File(imageFilePath));
		return imageFilePath;
	}
}
