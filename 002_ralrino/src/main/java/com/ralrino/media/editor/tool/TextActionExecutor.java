package com.ralrino.media.editor.tool;

import com.ralrino.media.Metadata;

/**
 * Base executor for text overlay actions.
 */
public abstract class TextActionExecutor extends MediaActionExecutor {
	protected final int OVERLAY_WIDTH = 460;
	protected final int OVERLAY_HEIGHT = 185;

	public TextActionExecutor(UserAction action, String outputFilePath,
			Metadata requestedMetadata) {
		super(action, outputFilePath, requestedMetadata);
	}

	protected String getOverlayPosition() {
		int width = (requestedMetadata.getWidth() - OVERLAY_WIDTH) / 2;
		int height = (requestedMetadata.getHeight() - OVERLAY_HEIGHT) / 2;
		return width + ":" + height;
	}
}
