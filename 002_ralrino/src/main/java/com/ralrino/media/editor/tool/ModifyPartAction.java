package com.ralrino.media.editor.tool;

/**
 * An action that changes the part between its start and end time.
 */
public interface ModifyPartAction {
}
