/*
 * Tabbed pane with the rounded Plastic look that, when given a recorder, asks it to save a changed
 * tab before the user leaves it.
 */
package com.ralrino.ui.component;

import com.ralrino.ui.SkypeRecorder;
import com.ralrino.ui.component.ui.PlasticTabbedPaneUI;

import javax.swing.JTabbedPane;

public class STabbedPane extends JTabbedPane {

	private SkypeRecorder skypeRecorder = null;

	public STabbedPane() {
		this(null);
	}

	public STabbedPane(SkypeRecorder skypeRecorder) {
		setUI(PlasticTabbedPaneUI.createUI(this));
		this.skypeRecorder = skypeRecorder;
	}

	@Override
	public void setSelectedIndex(int index) {
		// Without a recorder every selection change goes straight through.
		if (skypeRecorder != null) {
			// the tab being left keeps the selection if its changes could not be saved
			switch (this.getSelectedIndex()) {
				// The index is the position of the tab being left: 1 for the Evernote tab, 2 for
				// options, and any other tab is left freely.
				case 1: {
					if (skypeRecorder.isTabEvernoteChanged())
						if (!skypeRecorder.onSaveEvernoteTab()) return;
				}
				break;
				case 2: {
					if (skypeRecorder.isTabOptionsChanged())
						if (!skypeRecorder.onSaveOptionsTab()) return;
				}
			}
		}
		super.setSelectedIndex(index);
	}
}
