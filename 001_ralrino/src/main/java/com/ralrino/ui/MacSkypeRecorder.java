/*
 * Mac OS variant of the recorder. Startup registration, the startup state and the start-minimized
 * setting all come from MacUtil. An application reopen event, such as a click on the Dock icon,
 * calls restore.
 */
package com.ralrino.ui;

import com.apple.eawt.AppEvent;
import com.apple.eawt.AppReOpenedListener;
import com.apple.eawt.Application;
import com.ralrino.tools.StartupLogger;
import com.ralrino.ui.util.MacUtil;

/**
 * Mac OS specific variant of the recorder
 */
public class MacSkypeRecorder extends SkypeRecorder {
	
	public MacSkypeRecorder (final String[] args) {
		super (args);
		StartupLogger.logMessage("Started Mac version ...");
		addRestoreListener();
	}
	
	private void addRestoreListener(){
        // reopen event listener
        Application.getApplication().addAppEventListener(new AppReOpenedListener() {
            @Override
            public void appReOpened(final AppEvent.AppReOpenedEvent appReOpenedEvent) {
                restore();
            }
        });
	}
	
	public boolean updateStartup (boolean startUp, boolean minimize) {
		return MacUtil.startUp (startUp, minimize);
	}
	
	protected Boolean[] checkStartup (){
		return MacUtil.checkStartUp ();
	}
	
	/**
	 * The command-line arguments are ignored; the minimized state comes from MacUtil.
	 */
	protected boolean readMinimize (String[] args) {
		return MacUtil.isMinimized ();
	}
}
