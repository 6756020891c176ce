/*
 * Keeps three sets of string preferences for the video viewer in memory and on disk: one tied to a
 * host, port, user and session type, one global, and one per user. The constructors that read
 * files fill each set from a file of serialized Java strings that alternate key and value, and
 * stop at the first exception, so a missing, empty or damaged file gives an empty or partial set.
 * Each single setter changes the in-memory set and then rewrites that set's whole file unless told
 * not to. The bulk setters pass write=false for every entry and write once at the end. The
 * remaining interface methods do nothing and report 0 or null.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.SessionStatus;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PersistentStorage implements InterfaceViewer3 {
   /**
    * initStorage reads the host-specific file only when this is non-null; the prefix-only and
    * Properties constructors leave it null.
    */
   private String hostName = null;
   private String userName;
   private int portNumber;
   private int sessionType;

   /**
    * Host-specific set; its file name is built from hostName, portNumber, userName and
    * sessionType, so each combination of the four gets its own file.
    */
   private Properties userDevicePreferences;
   private Properties globalPreferences;
   private Properties userPreferences;
   /**
    * Directory and prefix are joined to the file names as plain strings with no separator added,
    * so fileDirectory needs its own trailing separator; the empty defaults resolve names against
    * the working directory.
    */
   private String filePrefix;
   private String fileDirectory;

   public PersistentStorage(String hostName, int portNumber, String userName,
         int sessionType) {
      this.hostName = hostName;
      this.userName = userName;
      this.portNumber = portNumber;
      this.sessionType = sessionType;
      filePrefix = "";
      fileDirectory = "";
      initStorage();
   }

   public PersistentStorage(String hostName, int portNumber, String userName,
         int sessionType, String filePrefix, String fileDirectory) {
      this.hostName = hostName;
      this.userName = userName;
      this.portNumber = portNumber;
      this.sessionType = sessionType;
      this.filePrefix = filePrefix;
      this.fileDirectory = fileDirectory;
      initStorage();
   }

   public PersistentStorage(String filePrefix, String fileDirectory) {
      hostName = null;
      userName = null;
      portNumber = 0;
      sessionType = 0;
      this.filePrefix = filePrefix;
      this.fileDirectory = fileDirectory;
      initStorage();
   }

   /**
    * Fills the three sets from their files in a fixed order: host-specific, global, user. Each
    * read ends on an exception, normally the end-of-file error after the last pair, and every
    * exception is swallowed, so pairs read before a failure are kept.
    */
   private void initStorage() {
      ObjectInputStream ois = null;
      // Created before the try so the set exists even when hostName is null or the read fails.
      userDevicePreferences = new Properties();
      try {
         if (hostName != null) {
            // Example: fileDirectory "conf/", filePrefix "v_", host "srv", port 2068, user "op",
            // type 1 give "conf/v_srv-2068-op-1.dat".
            String prefFile = fileDirectory + filePrefix + hostName + "-"
                  + portNumber + "-" + userName + "-" + sessionType + ".dat";

            // Read user device preferences
            File iniFile = new File(prefFile);
            // Creates an empty file when none exists; the ObjectInputStream constructor then fails
            // reading the stream header of that empty file, which leaves the set empty.
            iniFile.createNewFile();
            FileInputStream fis = new FileInputStream(iniFile);
            ois = new ObjectInputStream(fis);
            // Runs until readObject throws; keys and values must alternate, and an object that is
            // not a String ends the read with a ClassCastException.
            while (true) {
               String key = (String) ois.readObject();
               String value = (String) ois.readObject();
               userDevicePreferences.put(key, value);
            }
         }
      } catch (Exception e) {
      } finally {
         try {
            ois.reset();
            ois.close();
         } catch (Exception e) {
         }
      }

      // The global and user files do not depend on the host fields, so these two reads run
      // whenever initStorage is called.
      try {
         // Read global preferences
         globalPreferences = new Properties();
         ois = new ObjectInputStream(new FileInputStream(fileDirectory
               + filePrefix + "avctVideoGlobal.dat"));
         while (true) {
            String key = (String) ois.readObject();
            String value = (String) ois.readObject();
            globalPreferences.put(key, value);
         }
      } catch (Exception e) {
      } finally {
         try {
            ois.reset();
            ois.close();
         } catch (Exception e) {
         }
      }

      try {
         // Read user preferences
         userPreferences = new Properties();
         ois = new ObjectInputStream(new FileInputStream(fileDirectory
               + filePrefix + "avctVideoUser.dat"));
         while (true) {
            String key = (String) ois.readObject();
            String value = (String) ois.readObject();
            userPreferences.put(key, value);
         }
      } catch (Exception e) {
      } finally {
         try {
            ois.reset();
            ois.close();
         } catch (Exception e) {
         }
      }
   } // end initStorage


   /**
    * Reads only the global set, from "avctVideoGlobal.dat" in the working directory, and does not
    * call initStorage; the host-specific and user sets start empty.
    */
   public PersistentStorage() {
      ObjectInputStream ois = null;
      hostName = "";
      userName = "";
      filePrefix = "";
      fileDirectory = "";
      portNumber = 0;
      sessionType = 0;
      try {
         userDevicePreferences = new Properties();
         globalPreferences = new Properties();
         userPreferences = new Properties();
         String prefFile = "avctVideoGlobal.dat";

         // Read global preferences
         ois = new ObjectInputStream(new FileInputStream(prefFile));
         while (true) {
            String key = (String) ois.readObject();
            String value = (String) ois.readObject();
            globalPreferences.put(key, value);
         }
      } catch (Exception ex) {
      } finally {
         try {
            ois.reset();
            ois.close();
         } catch (Exception ex) {
         }
      }
   }

   /**
    * Uses the passed Properties objects themselves as the three sets, so later setter calls change
    * the caller's objects as well; nothing is read from disk.
    */
   public PersistentStorage(Properties userDevicePreferences,
         Properties globalPreferences, Properties userPreferences) {
      this.userDevicePreferences = userDevicePreferences;
      this.globalPreferences = globalPreferences;
      this.userPreferences = userPreferences;
      filePrefix = "";
      fileDirectory = "";
   }

   // Set the global preferences specified in "prefs" in the properties file.
   public int setGlobalPreferences(Properties prefs) {
      // A null set can only come from the Properties constructor.
      if (globalPreferences == null) {
         globalPreferences = new Properties();
      }
      Enumeration keys = prefs.keys();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         // write=false defers the file write so the whole batch is saved once below; getProperty
         // returns null for a value that is not a String, which removes that key.
         setGlobalPreference(key, prefs.getProperty(key), false);
         // A non-zero PanelToolbar.abortFlag stops the batch; entries applied so far are still
         // written.
         if (PanelToolbar.abortFlag != 0)
            break;
      }
      writeGlobalPreferences();
      return (0);
   } // end setGlobalPreferences

   // Return a copy of the global preferences contained in the properties file.
   public Properties getGlobalPreferences() {
      // The new object holds the same key and value references, so callers can change it without
      // touching the stored set; it is partial if PanelToolbar.abortFlag turns non-zero during the
      // loop.
      Properties prefs = new Properties();
      Enumeration keys = globalPreferences.keys();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         prefs.put(key, globalPreferences.get(key));
         if (PanelToolbar.abortFlag != 0)
            break;
      }
      return (prefs);
   } // end getGlobalPreferences

   // Get the specified global preference from the properties file.
   public String getGlobalPreference(String pref) {
      String value = null;
      // Returns null for an absent key; a null pref throws NullPointerException, since Properties
      // is a Hashtable.
      if (globalPreferences.containsKey(pref)) {
         value = (String) globalPreferences.get(pref);
      }
      return (value);
   } // end getGlobalPreference

   public int setGlobalPreference(String key, String value) {
      return (setGlobalPreference(key, value, true));
   }

   /**
    * Always returns 0, even when the file write fails.
    */
   public int setGlobalPreference(String key, String value, boolean write) {
      if (value != null) {
         // An unchanged value returns before the write, so setting the same value twice writes the
         // file only once.
         if (globalPreferences.containsKey(key)
               && value.compareTo((String) globalPreferences.get(key)) == 0)
            return (0);
         globalPreferences.put(key, value);
         // With PanelToolbar.abortFlag non-zero the key is removed right after the put, so the
         // earlier value is gone too and the key ends up absent.
         if (PanelToolbar.abortFlag != 0) {
            globalPreferences.remove(key);
         }
      } else {
         // A null value deletes the key.
         globalPreferences.remove(key);
      }
      if (write) {
         writeGlobalPreferences();
      }
      return (0);
   }

   /**
    * Numbers and booleans are stored as their string forms, e.g. 3 as "3", 0.5 as "0.5", true as
    * "true", and these overloads always write the file at once.
    */
   public int setGlobalPreference(String key, int value) {
      return (setGlobalPreference(key, Integer.toString(value)));
   } // end setGlobalPreference

   public int setGlobalPreference(String key, double value) {
      return (setGlobalPreference(key, Double.toString(value)));
   } // end setGlobalPreference

   public int setGlobalPreference(String key, boolean value) {
      return (setGlobalPreference(key, value ? "true" : "false"));
   } // end setGlobalPreference

   // Return a copy of the user device preferences; "deviceName" is not used.
   public Properties getUserDevicePreferences(String deviceName) {
      Properties DevicePrefs = new Properties();
      Enumeration keys = userDevicePreferences.keys();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         DevicePrefs.put(key, userDevicePreferences.get(key));
         if (PanelToolbar.abortFlag != 0)
            break;
      }
      return (DevicePrefs);
   } // end getUserDevicePreferences

   // Get the specified user device preference from the properties file.
   public String getUserDevicePreference(String deviceName, String pref) {
      String value = null;
      // deviceName is ignored here too; the lookup uses pref alone.
      if (userDevicePreferences.containsKey(pref)) {
         value = (String) userDevicePreferences.get(pref);
      }
      return (value);
   } // end getUserDevicePreference

   // Set the user device preferences specified in "prefs" in the properties
   // file.
   public int setUserDevicePreferences(String deviceName, Properties prefs) {
      if (userDevicePreferences == null) {
         userDevicePreferences = new Properties();
      }
      Enumeration keys = prefs.keys();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         setUserDevicePreference(deviceName, key, prefs.getProperty(key),
               false);
         if (PanelToolbar.abortFlag != 0)
            break;
      }
      writeUserDevicePreferences();
      return (0);
   } // end setUserDevicePreferences

   public int setUserDevicePreference(String deviceName, String key,
         String value) {
      return (setUserDevicePreference(deviceName, key, value, true));
   } // end setUserDevicePreference

   // Set the given user device preference Key and value into the user device
   // properties.
   public int setUserDevicePreference(String deviceName, String key,
         String value, boolean write) {
      if (value != null) {
         // Same rules as setGlobalPreference: an equal value returns early, null removes, a set
         // abort flag drops the key; deviceName plays no part.
         if (userDevicePreferences.containsKey(key)
               && value.compareTo((String) userDevicePreferences.get(key)) == 0)
            return (0);
         userDevicePreferences.put(key, value);
         if (PanelToolbar.abortFlag != 0) {
            userDevicePreferences.remove(key);
         }
      } else {
         userDevicePreferences.remove(key);
      }
      if (write) {
         writeUserDevicePreferences();
      }
      return (0);
   } // end setUserDevicePreference

   public int setUserDevicePreference(String deviceName, String key, int value) {
      return (setUserDevicePreference(deviceName, key, Integer.toString(value)));
   }

   public int setUserDevicePreference(String deviceName, String key,
         double value) {
      return (setUserDevicePreference(deviceName, key, Double.toString(value)));
   }

   public int setUserDevicePreference(String deviceName, String key,
         boolean value) {
      return (setUserDevicePreference(deviceName, key, value ? "true" : "false"));
   }

   // Set the user preferences specified in "prefs" in the properties file.
   public int setUserPreferences(Properties prefs) {
      if (userPreferences == null) {
         userPreferences = new Properties();
      }
      Enumeration keys = prefs.keys();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         // Deferred write, as in setGlobalPreferences; the single write below saves the whole
         // batch.
         setUserPreference(key, prefs.getProperty(key), false);
         if (PanelToolbar.abortFlag != 0)
            break;
      }
      writeUserPreferences();
      return (0);
   } // end setUserPreferences

   public int setUserPreference(String key, String value) {
      return (setUserPreference(key, value, true));
   } // end setUserPreference

   // Set the given user preference Key and value into the user properties.
   public int setUserPreference(String key, String value, boolean write) {
      if (value != null) {
         if (userPreferences.containsKey(key)
               && value.compareTo((String) userPreferences.get(key)) == 0)
            return (0);
         userPreferences.put(key, value);
         if (PanelToolbar.abortFlag != 0) {
            userPreferences.remove(key);
         }
      } else {
         userPreferences.remove(key);
      }
      if (write) {
         writeUserPreferences();
      }
      return (0);
   } // end setUserPreference

   // Return a copy of the user preferences contained in the properties file.
   public Properties getUserPreferences() {
      Properties prefs = new Properties();
      Enumeration keys = userPreferences.keys();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         prefs.put(key, userPreferences.get(key));
         if (PanelToolbar.abortFlag != 0)
            break;
      }
      return (prefs);
   } // end getUserPreferences

   // Get the specified user preference from the properties file.
   public String getUserPreference(String pref) {
      String value = null;
      if (userPreferences.containsKey(pref)) {
         value = (String) userPreferences.get(pref);
      }
      return (value);
   } // end getUserPreference

   /**
    * This and the interface methods below do nothing and return 0, null or nothing.
    */
   public void destroy() {
   }

   public int init(Properties props) {
      return 0;
   }

   public int getPowerState(String userName) {
      return 0;
   }

   public int powerCycle(String userName) {
      return 0;
   }

   public int powerOff(String userName) {
      return 0;
   }

   public int powerOn(String userName) {
      return 0;
   }

   public int logEvent(int eventId, String[] eventParms) {
      return 0;
   }

   public SessionStatus startSession(String userName, int sessionType) {
      return null;
   }

   /**
    * Rewrites the whole host-specific file from the current set in the alternating key/value
    * format initStorage reads; returns 0 on success and 1 after a failure to open, write or close,
    * logging open and write errors. Callers ignore the status.
    */
   private int writeUserDevicePreferences() {
      int status = 0;
      ObjectOutputStream oos = null;
      try {
         // FileOutputStream truncates the file first, so a failure or abort partway leaves only
         // the pairs written so far.
         oos = new ObjectOutputStream(new FileOutputStream(fileDirectory
               + filePrefix + hostName + "-" + portNumber + "-" + userName
               + "-" + sessionType + ".dat"));
         Enumeration keys = userDevicePreferences.keys();
         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            oos.writeObject(key);
            oos.writeObject(userDevicePreferences.getProperty(key));
            // A non-zero PanelToolbar.abortFlag ends the write early.
            if (PanelToolbar.abortFlag != 0)
               break;
         }
      } catch (Exception e) {
         Trace.logError("VideoViewerTrace", e.getMessage(), e);
         status = 1;
      } finally {
         try {
            oos.reset();
            oos.close();
         } catch (Exception e) {
            status = 1;
         }
      }
      return (status);
   } // end writeUserDevicePreferences

   // Write the global preferences to the persistent storage
   private void writeGlobalPreferences() {
      ObjectOutputStream oos = null;
      try {
         // Failures here are logged at info level and not reported to the caller.
         oos = new ObjectOutputStream(new FileOutputStream(fileDirectory
               + filePrefix + "avctVideoGlobal.dat"));
         Enumeration keys = globalPreferences.keys();
         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            oos.writeObject(key);
            oos.writeObject(globalPreferences.getProperty(key));
            if (PanelToolbar.abortFlag != 0)
               break;
         }
      } catch (Exception e) {
         Trace.logInfo("PersistentStorage",
               "(PersistentStorage writeAppPreferences) " + e.getMessage());
      } finally {
         try {
            oos.reset();
            oos.close();
         } catch (Exception e) {
         }
      }
   } // end writeGlobalPreferences

   // Write the user preferences to the persistent storage
   private void writeUserPreferences() {
      ObjectOutputStream oos = null;
      try {
         oos = new ObjectOutputStream(new FileOutputStream(fileDirectory
               + filePrefix + "avctVideoUser.dat"));
         // Same format and truncation as the other writers, applied to the user set and its file.
         Enumeration keys = userPreferences.keys();
         while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            oos.writeObject(key);
            oos.writeObject(userPreferences.getProperty(key));
            if (PanelToolbar.abortFlag != 0)
               break;
         }
      } catch (Exception e) {
         Trace.logInfo("PersistentStorage",
               "(PersistentStorage writeAppPreferences) " + e.getMessage());
      } finally {
         try {
            oos.reset();
            oos.close();
         } catch (Exception e) {
         }
      }
   } // end writeUserPreferences

   /**
    * Windows are not tracked.
    */
   public void registerWindow(Window window, String windowName, int windowType) {
   }
} // end class PersistentStorage
