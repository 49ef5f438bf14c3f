/*
 * Holds a static initializer that runs once when the class loads, before Android creates the
 * application object or any activity.
 */
package com.mirabex.tunekast3;

import android.app.Application;

import roboguice.RoboGuice;

/**
 * The app; RoboGuice runs without its annotation databases, so that is set before the first
 * injector is made.
 */
public class MainApplication extends Application {
    static {
        RoboGuice.setUseAnnotationDatabases(false);
    }
}
