/*
 * Callbacks that UserActionQueue fires after an action is added, and after one is actually
 * removed.
 */
package com.ralrino.media.editor.listener;

import com.ralrino.media.editor.tool.UserAction;

public interface UserActionQueueListener {

    void onActionAdded(UserAction action);

    void onActionRemoved(UserAction action);
}
