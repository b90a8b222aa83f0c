/*
 * Application-wide system log. A static initializer runs on first use of the class and points a
 * log4j logger at the file from FileHelper.getSystemLogFilePath. logMessage and logError then
 * write INFO and ERROR entries there. Unlike CallLogger, it has no init or reset step.
 */
package com.ralrino.tools;

import com.ralrino.FileHelper;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

public class StartupLogger {
    
	private static Logger logger = null;
    private static final Layout layout = new PatternLayout("%d{HH:mm:ss,SSS} [%t] %p - %m%n");
    
    static{
        logger = Logger.getLogger(StartupLogger.class.toString());        
        logger.setLevel(Level.INFO);

        final String logFile = FileHelper.getSystemLogFilePath();
        File fileLocation = new File(logFile);
        try{
            // create new rolling appender
            RollingFileAppender appender = new RollingFileAppender(layout, fileLocation.getAbsolutePath(), false);
            appender.setMaxFileSize("1MB");
            appender.setMaxBackupIndex(0);

            // remove all configured appenders
            logger.removeAllAppenders();
            logger.addAppender(appender);
        }catch(IOException e){
            // On failure, the logger is left without this appender, and the problem is reported
            // only on the console.
            System.out.print("Can't initialize logger appender for file " + logFile);
            e.printStackTrace();
        }
    }
    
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
    
}
