/*
 * Classifies the running OS once from os.name at class load; the is-methods then only compare the
 * cached value.
 */
package com.ralrino;

public class SystemOS {

    public static enum OS {WINDOWS, MAC, LINUX}
    
    private static OS os;
    
    static {
        String OSName = System.getProperty("os.name").toLowerCase();
        if (OSName.indexOf("mac") >= 0) {
            os = OS.MAC;
        } else if (OSName.indexOf("win") >= 0) {
            os = OS.WINDOWS;
        } else {
            // Any name containing neither "mac" nor "win", such as other Unix systems, is treated
            // as LINUX.
            os = OS.LINUX;
        }
    }
        
    public static boolean isMac() {
        return OS.MAC.equals(os);
    }
    
    public static boolean isWindows() {
        return OS.WINDOWS.equals(os);
    }
    
    public static boolean isLinux() {
        return OS.LINUX.equals(os);
    }
    
}
