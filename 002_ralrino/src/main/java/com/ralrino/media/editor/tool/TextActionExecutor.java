/*
 * Shared base for text executors that centres the fixed-size overlay on the requested frame.
 */
package com.ralrino.media.editor.tool;

import com.ralrino.media.Metadata;

/**
 * Base executor for text overlay actions.
 */
public abstract class TextActionExecutor extends MediaActionExecutor {

	public TextActionExecutor(UserAction action, String outputFilePath,
			Metadata requestedMetadata) {
		super(action, outputFilePath, requestedMetadata);
	}

	protected String getOverlayPosition() {
		// E.g. 1280x720 gives 410:267 by integer division; frames smaller than the overlay give
		// negative offsets.
		int width = (requestedMetadata.getWidth() - TextAction.OVERLAY_WIDTH) / 2;
		int height = (requestedMetadata.getHeight() - TextAction.OVERLAY_HEIGHT) / 2;
		return width + ":" + height;
	}
}
