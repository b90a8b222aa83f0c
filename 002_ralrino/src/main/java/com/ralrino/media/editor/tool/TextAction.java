/*
 * Base for text actions whose text appears as an overlay image of fixed 460 by 185 size, either
 * given as a path or generated when the action is built.
 */
package com.ralrino.media.editor.tool;

/**
 * Base class for actions that overlay text rendered as an image.
 */
public abstract class TextAction extends UserAction implements ImageOverlayAction {
	protected String text;
	protected String overlayImagePath;
	public static final int OVERLAY_WIDTH = 460;
	public static final int OVERLAY_HEIGHT = 185;

	public TextAction(String text, String overlayImagePath) {
		this.text = text;
		this.overlayImagePath = overlayImagePath;
	}
	
	public TextAction(String text, OverlayImageGenerator imageGenerator) throws Exception {
		this.text = text;
		// Generation runs during construction, so any failure surfaces from this constructor.
		this.overlayImagePath = imageGenerator.generate(text, OVERLAY_WIDTH, OVERLAY_HEIGHT);
	}

	@Override
	public String getImagePath() {
		return overlayImagePath;
	}

	public String getText() {
		return text;
	}
}
