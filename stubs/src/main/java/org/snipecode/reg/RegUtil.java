// Stand-in for org.snipecode.reg.RegUtil (Windows registry JNI): keys and values kept in the properties file named by -Dregistry.file (default ~/registry.properties).
package org.snipecode.reg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RegUtil {
    private static final int ERROR_SUCCESS = 0;
    private static final int ERROR_FILE_NOT_FOUND = 2;
    private static final int ERROR_ACCESS_DENIED = 5;
    private static final int ERROR_INVALID_HANDLE = 6;

    private static final Map<Integer, String> openKeys = new HashMap<Integer, String>();
    private static int nextHandle = 1;

    /**
     * Always succeeds and ignores securityMask; Windows returns ERROR_FILE_NOT_FOUND for a missing
     * key and ERROR_ACCESS_DENIED when the access asked for is not granted.
     */
    public static synchronized int[] RegOpenKey(int hKey, String subKey, int securityMask) {
        openKeys.put(nextHandle, hKey + "\\" + subKey + "\\");
        return new int[] { nextHandle++, ERROR_SUCCESS };
    }

    public static synchronized byte[] RegQueryValueEx(int hKey, String valueName) {
        String value = load().getProperty(openKeys.get(hKey) + valueName);
        return value == null ? null : (value + "\0").getBytes();
    }

    public static synchronized int RegSetValueEx(int hKey, String valueName, String value) {
        Properties values = load();
        values.setProperty(openKeys.get(hKey) + valueName, value);
        return store(values);
    }

    public static synchronized int RegDeleteValue(int hKey, String valueName) {
        Properties values = load();
        if (values.remove(openKeys.get(hKey) + valueName) == null) {
            return ERROR_FILE_NOT_FOUND;
        }
        return store(values);
    }

    public static synchronized int RegCloseKey(int hKey) {
        return openKeys.remove(hKey) == null ? ERROR_INVALID_HANDLE : ERROR_SUCCESS;
    }

    private static File file() {
        return new File(System.getProperty("registry.file", System.getProperty("user.home") + File.separator + "registry.properties"));
    }

    private static Properties load() {
        Properties values = new Properties();
        if (file().exists()) {
            try (InputStream in = new FileInputStream(file())) {
                values.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    private static int store(Properties values) {
        file().getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file())) {
            values.store(out, null);
            return ERROR_SUCCESS;
        } catch (IOException e) {
            return ERROR_ACCESS_DENIED;
        }
    }
}
