package com.nornetor.android.platform;

import com.nornetor.engine.platform.BaseClassAvailability;

public class ClassAvailability extends BaseClassAvailability {
    /**
     * Dynamically looks for a class definition
     * @param className the fully qualified class name
     * @return true if the class is present in the classpath
     */
    public static boolean classExists(String className) {
        // A ClassNotFoundException leaves cls null, so a missing class yields false instead of
        // throwing.
        Class<?> cls = null;
        try {
            cls = Class.forName(className);
        }
        catch (ClassNotFoundException nf) {
        }
        return cls != null;
    }
}
