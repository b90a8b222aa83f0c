/*
 * Keeps the pending actions in the order they were added, and tells the registered listeners of
 * each addition and removal. The action list is copy-on-write, so it can be walked while it
 * changes, whereas the listener list is a plain ArrayList.
 */
package com.ralrino.media.editor.tool;

import com.ralrino.media.editor.listener.UserActionQueueListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The user's actions waiting to be applied, in the order they were added.
 */
public class UserActionQueue {
	private List<UserAction> actions = new CopyOnWriteArrayList<UserAction>();
	private List<UserActionQueueListener> listeners = new ArrayList<UserActionQueueListener>();

	public void addListener(UserActionQueueListener listener) {
		listeners.add(listener);
	}

	public List<UserAction> getActions() {
		// The live list: anything added or removed through it bypasses the listeners.
		return actions;
	}

	public void addUserAction(UserAction action) {
		actions.add(action);
		listeners.forEach(listener -> listener.onActionAdded(action));
	}

	public void removeUserAction(UserAction action) {
		// Removal uses equals, which UserAction doesn't override here, so only the same instance
		// matches; listeners hear only of a real removal.
		if (actions.remove(action)) {
			listeners.forEach(listener -> listener.onActionRemoved(action));
		}
	}

	public void clear() {
		// Empties the queue without telling any listener.
		actions.clear();
	}

	public List<UserAction> getActionsByTimestamp(Long timestamp) {
		// Both ends are inclusive, and the result is a new list that later queue changes don't
		// affect.
		return actions.stream().filter(action -> action.isIncludeTimeStamp(timestamp)).collect(Collectors.toList());
	}
}
