/*
 * Manages a Windows run-at-login entry for the app, a value named Constant.APP_NAME under the
 * current user's Run key, through RegUtil. A static initializer derives the quoted executable path
 * from the location this class was loaded from. startUp writes that path, with /minimize appended
 * when requested, or deletes the value. checkStartUp reads the value back and parses it into two
 * flags. Both methods close any key they opened before returning.
 */
package com.ralrino.ui.util;

import com.ralrino.Constant;
import com.ralrino.SystemOS;

import java.io.File;
import java.net.URLDecoder;

import org.snipecode.reg.RegUtil;

public class RegistryUtil {

    private static final String VALUE_NAME = Constant.APP_NAME;
    private static final String SUB_KEY = "Software\\Microsoft\\Windows\\CurrentVersion\\Run";
    private static final String APP_EXE_NAME = "callnote.exe";
    public static final String MINIMIZE = "/minimize";

    private static String APP_PATH;

    static {
        try {
            // Starts from the absolute path of the code source this class was loaded from.
            APP_PATH = new File(RegistryUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getAbsolutePath();

            if (APP_PATH.endsWith(Constant.FILE_SEPARATOR)) {
                APP_PATH = APP_PATH.substring(0, APP_PATH.length() - Constant.FILE_SEPARATOR.length());
            }

            // When the location is a directory rather than the executable, callnote.exe is
            // appended to it.
            if (!APP_PATH.endsWith(APP_EXE_NAME)) {
                APP_PATH = APP_PATH + Constant.FILE_SEPARATOR + APP_EXE_NAME;
            }

            // URL-decoding turns sequences such as %20 into spaces. The quotes keep a path
            // containing spaces as a single token in the Run value.
            APP_PATH = "\"" + URLDecoder.decode(APP_PATH, "Utf-8") + "\"";
        } catch (Exception e) {
            // Any failure leaves APP_PATH null.
            APP_PATH = null;
        }
    }

    public static boolean startUp(boolean startUp, boolean minimize) {

        if (SystemOS.isWindows()) {
            return startUpOnWindows(startUp, minimize);
        }

        // Platforms other than Windows always return false.
        return false;
    }

    private static boolean startUpOnWindows(boolean startUp, boolean minimize) {
        // HKEY_CURRENT_USER, KEY_WRITE
        int handle = RegUtil.RegOpenKey(-2147483647, SUB_KEY, 131078)[0];
        if (handle <= 0) {
            return false;
        }
        int res;
        if (startUp) {
            String value = APP_PATH;
            if (minimize) {
                // The stored value becomes "<path>" /minimize.
                value += " " + MINIMIZE;
            }
            res = RegUtil.RegSetValueEx(handle, VALUE_NAME, value);
        } else {
            res = RegUtil.RegDeleteValue(handle, VALUE_NAME);
            if (res == 2) { // The system cannot find the file specified = already not present
                res = 0;
            }
        }
        RegUtil.RegCloseKey(handle);
        // A result code of 0 means success.
        return res == 0;
    }

    public static Boolean[] checkStartUp() {
       
        // HKEY_CURRENT_USER, KEY_QUERY_VALUE
        int handle = RegUtil.RegOpenKey(-2147483647, SUB_KEY, 1)[0];
        if (handle <= 0) {
            // null signals that the key could not be opened, unlike {false, false}, which means
            // the value is absent.
            return null;
        }
        Boolean[] res = new Boolean[] { false, false };
        byte[] value = RegUtil.RegQueryValueEx(handle, VALUE_NAME);

        if (value == null) {
            RegUtil.RegCloseKey(handle);
            return res;
        }

        // Removes NUL characters from the raw bytes so they cannot break the comparison below.
        String appPath = new String(value).replace("\0", ""); 
       
        // An entry pointing at any other executable counts as not enabled.
        if (appPath.equals(APP_PATH) || appPath.startsWith(APP_PATH + " ")) {
            res[0] = true; 
            // Whatever follows the path is split on single spaces, and a /minimize token sets
            // index 1.
            String options = appPath.substring(APP_PATH.length()).trim(); 
            
            if (!"".equals(options)) {
                String[] opts = options.split(" ");
                for (String opt : opts) {
                    if (opt.equals(MINIMIZE)) {
                        res[1] = true;
                    }
                }
            }

        }

        RegUtil.RegCloseKey(handle);

        return res;
    }

}
