/*
 * Gives the path of the image an action overlays.
 */
package com.ralrino.media.editor.tool;

public interface ImageOverlayAction {
	public String getImagePath();
}
