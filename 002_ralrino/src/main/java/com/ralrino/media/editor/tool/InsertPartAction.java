/*
 * An insert action is also an ImageOverlayAction, so filters that collect overlays, as
 * EditorService.show does, pick it up too.
 */
package com.ralrino.media.editor.tool;

/**
 * An action that inserts a picture of the given duration at its start time.
 */
public interface InsertPartAction extends ImageOverlayAction {
	public Long getDuration();
}
