// Stand-in for com.sun.awt.AWTUtilities (JDK 8 only): hands on to java.awt.Window's own translucency calls where the screen supports them.
package com.sun.awt;

import java.awt.Color;
import java.awt.GraphicsDevice.WindowTranslucency;
import java.awt.SystemColor;
import java.awt.Window;

public class AWTUtilities {

    public static void setWindowOpaque(Window window, boolean opaque) {
        // Here both methods silently skip unsupported screens, whereas AWTUtilities throws
        // UnsupportedOperationException instead.
        if (isSupported(window, WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
            window.setBackground(opaque ? SystemColor.window : new Color(0, 0, 0, 0));
        }
    }

    public static void setWindowOpacity(Window window, float opacity) {
        if (isSupported(window, WindowTranslucency.TRANSLUCENT)) {
            window.setOpacity(opacity);
        }
    }

    private static boolean isSupported(Window window, WindowTranslucency translucency) {
        return window.getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(translucency);
    }
}
