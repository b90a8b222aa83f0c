/*
 * Renders text to an image file of given size; returns its path.
 */
package com.ralrino.media.editor.tool;

public interface OverlayImageGenerator {
	public String generate(String text, int overlayWidth, int overlayHeight) throws Exception;
}
