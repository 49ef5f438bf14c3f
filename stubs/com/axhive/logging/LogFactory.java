// Stand-in for the axhive logging library (not served): LogFactory.get().i(class, message)
// writes to android.util.Log under the class's simple name.
package com.axhive.logging;

import android.util.Log;

public final class LogFactory {
    private static final LogFactory INSTANCE = new LogFactory();

    public static LogFactory get() {
        return INSTANCE;
    }

    public void i(Class<?> source, String message) {
        Log.i(source.getSimpleName(), message);
    }
}
