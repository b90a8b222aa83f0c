package com.ralrino.media.editor.tool;

/**
 * An action that changes only the audio of its part.
 */
public interface ModifyAudioAction extends ModifyPartAction {
}
