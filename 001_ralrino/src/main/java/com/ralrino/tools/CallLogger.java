/*
 * Per-call file logging through a shared log4j logger. init must run first: it creates the logger
 * and points it at the given file. After that, logMessage and logError write to that file, and
 * reset detaches the file. Before init, both log methods drop messages silently.
 */
package com.ralrino.tools;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class CallLogger {
    
	private static Logger logger = null;
    private static final Layout layout = new PatternLayout("%d{HH:mm:ss,SSS} [%t] %p - %m%n");
    
    public synchronized static void logMessage(String message){
        if (logger != null) {
            logger.info(message);
        }            
    }
    
    public synchronized static void logError(String message, Exception cause){
        if (logger != null) {
            logger.error(message, cause);
        }            
    }
    
    public static void reset(){
        if (logger != null) {
            logger.removeAllAppenders();
        }
    }
    
    public static void init(String logFile){
        // Class.toString yields "class com.ralrino.tools.CallLogger" as the logger name, so every
        // init call gets back the same logger.
        logger = Logger.getLogger(CallLogger.class.toString());        
        logger.setLevel(Level.INFO);
        
        File fileLocation = new File(logFile);
        try{
            // create new rolling appender
            RollingFileAppender appender = new RollingFileAppender(layout, fileLocation.getAbsolutePath(), false);
            appender.setMaxFileSize("1MB");
            // With zero backups, log4j truncates the file once it passes 1MB; the false flag above
            // also truncates it on open.
            appender.setMaxBackupIndex(0);

            // remove all configured appenders
            logger.removeAllAppenders();
            // Removing first means repeated init calls leave a single file appender, not one per
            // call.
            logger.addAppender(appender);
        }catch(IOException e){
            // If opening fails, the earlier appenders remain attached, because the removal was
            // never reached.
            System.out.print("Can't initialize logger appender for file " + logFile);
            e.printStackTrace();
        }
    }
}
