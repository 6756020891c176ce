/*
 * Declares the services an implementation offers: configuring from a Properties set and tearing
 * down, starting a session on a named device that yields a SessionStatus, power control by string
 * target, event logging, and preference access at global, user and per-device scope.
 */
package com.valtarex.lib.interfaces;

import java.awt.Window;
import java.util.Properties;

public interface InterfaceViewer3
{
    // Initialization and destruction
    int init(Properties configParams);
    void destroy();

    // Session management
    SessionStatus startSession(String device, int sessionType);

    // Remote power management
    int powerOn(String power);
    int powerOff(String power);
    int powerCycle(String power);
    int getPowerState(String power);
    
    // Logging
    int logEvent(int type, String[] eventParams);

    // Global Preferences
    Properties getGlobalPreferences();
    String getGlobalPreference(String key);
    int setGlobalPreferences(Properties prefs);
    int setGlobalPreference(String key, String value);

    // User Preferences
    Properties getUserPreferences();
    String getUserPreference(String key);
    int setUserPreferences(Properties prefs);
    int setUserPreference(String key, String value);

    // User device Preferences
    Properties getUserDevicePreferences(String key);
    String getUserDevicePreference(String key, String value);
    /**
     * The first argument selects one device's preference set, the same key that
     * getUserDevicePreferences takes to return that set, and the remaining arguments name entries
     * within it.
     */
    int setUserDevicePreferences(String key, Properties prefs);
    int setUserDevicePreference(String key, String name, String value);

    void registerWindow(Window wind, String name, int type);
}
