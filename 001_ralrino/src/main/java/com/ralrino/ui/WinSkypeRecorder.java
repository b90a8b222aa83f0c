/*
 * Windows variant of the recorder: startup registration and its state go through RegistryUtil, and
 * starting minimized is read from the command line.
 */
package com.ralrino.ui;

import com.ralrino.tools.StartupLogger;
import com.ralrino.ui.util.RegistryUtil;

/**
 * Windows specific variant of the recorder
 */
public class WinSkypeRecorder extends SkypeRecorder {
	
	public WinSkypeRecorder (final String[] args) {
		super (args);
		StartupLogger.logMessage("Started Windows version ...");
	}
	
	public boolean updateStartup (boolean startUp, boolean minimize) {
		return RegistryUtil.startUp (startUp, minimize);
	}
	
	protected Boolean[] checkStartup (){
		return RegistryUtil.checkStartUp ();
	}
	
	protected boolean readMinimize (String[] args) {
		
		// True only when an argument equals RegistryUtil.MINIMIZE exactly, case included; with no
		// arguments, the result is false.
		for (String arg : args) {
			if (arg.equals(RegistryUtil.MINIMIZE)) {
				return true;
			}
		}
	
		return false;
	}
}
