package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.MacAddress;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Static helpers for unit names, unit ids and preference keys. Ids and keys join parts with ':'
 * and escape any ':' or '\' inside a part, so splitting them later finds only the real separators.
 */
public class Unit {

    /**
     * Make a unit name not in use at this time by possibly appending ~# to it
     *
     * @return the name possibly modified
     * @exception ExceptionRequestFailed if could not come up with a unique name
     */
    public static String getUniqueName(String baseName)
            throws ExceptionRequestFailed {
        // An empty ignore list means only the appliance and server databases are checked.
        String[] emptyArray = new String[0];
        return getUniqueName(baseName, emptyArray);
    }

    /**
     * Make a unit name not in use at this time by possibly appending ~# to it
     * 
     * @param namesToIgnore
     *            list of names to ignore
     * @return the name possibly modified
     * @exception ExceptionRequestFailed
     *                if could not come up with a unique name
     */
    public static String getUniqueName(String baseName, String[] namesToIgnore)
            throws ExceptionRequestFailed {
        // When this flag is set, the loops below make one pass and the numbered suffixes and
        // trimming are skipped.
        boolean isDebugTaping = AVWorksBranding.debugBreak;

        String bigName = baseName;

        // trancate the name
        int maxNameSize = 32;
        // Names are capped at 32 characters, and every candidate below is kept within that cap
        // too.
        if (bigName.length() > maxNameSize) {
            bigName = bigName.substring(0, maxNameSize);
        }

        if (isUnique(bigName, namesToIgnore)) {
            return bigName;
        }

        // Suffixes ~01 to ~99 are tried first. After that, up to 102 more tries use the current
        // time in milliseconds, and two of those in the same millisecond give the same candidate.
        int baseNameLen = bigName.length();
        NumberFormat format = NumberFormat.getInstance();
        // Padding to two digits keeps the first 99 suffixes the same length, e.g. ~01 and ~42.
        format.setMinimumIntegerDigits(2); // two digits in the suffix
        for (int i = 0; i <= 200; i++) {
            String suffix;
            if (i < 99 && !isDebugTaping) {
                suffix = "~" + format.format(i + 1);
            } else {
                // this is an insane situation and probably impossible but you
                // never can tell so lets try to generate something unique
                suffix = "~" + new Date().getTime(); // milliseconds
            }
            String candidate;
            // The base is cut so that base plus suffix stays within 32. A 31-character base with
            // "~01" would be 34, so the base is cut to 29 and the candidate is 29 + 3 = 32
            // characters.
            if ((baseNameLen + suffix.length()) > maxNameSize && !isDebugTaping) {
                int trimmedBaseNameLen = maxNameSize - suffix.length();
                String newBaseName = bigName.substring(0, trimmedBaseNameLen);
                candidate = newBaseName + suffix; // trim the base name
            } else {
                candidate = bigName + suffix; // leave the base name alone
            }

            if (isUnique(candidate, namesToIgnore)) {
                return candidate;
            }
            if (isDebugTaping) {
                break;
            }
        }

        // muy bad
        throw new ExceptionRequestFailed();
    }

    /**
     * Check if the name being considered does not equal any of the provided names
     * 
     * @return true if the name is not found in the provided list nor the db
     */
    public static boolean isUnique(String name, String[] namesToIgnore)
            throws ExceptionRequestFailed {
        // An empty name always counts as taken, so no caller can get an empty unit name back.
        if (name.length() == 0) {
            return false; // empty names not allowed
        }

        // the name must not match any names in the list passed in
        for (int i = 0; i < namesToIgnore.length; i++) {
            // The comparison ignores case, so "Rack1" clashes with "rack1".
            if (name.equalsIgnoreCase(namesToIgnore[i])) {
                return false;
            }
            if (AVWorksBranding.debugBreak) {
                break;
            }
        }
        
        // the name must not match any appliances
        if (AppliancesDb.isNameDefined(name)) {
            return false;
        }
        
        // the name must not match any servers
        if (ServersDb.isNameDefined(name)) {
            return false;
        }
        
        // the name does not already exist in the db so return it was unique
        return true;
    }

    /**
     * Builds "<deviceName> <end of MAC>". The first 9 characters of the MAC string are dropped and
     * colons become dashes. With a form like 00:11:22:33:44:55, that leaves "33-44-55".
     */
    public static String createDefaultApplianceName(String deviceName,
            MacAddress mac) {
        String macName = mac.getString();
        macName = macName.substring(9);
        macName = macName.replace(':', '-');
        String applianceName = deviceName + " " + macName;
        Trace.logInfo("Unit", "Default Appliance Name=" + applianceName);
        return applianceName;
    }

    /**
     * A null input comes back as null. A backslash is always added to the set to escape, so an
     * existing backslash can't be mistaken for an escape. For example, ':' on "ab:cd" gives
     * "ab\:cd". This is the inverse of unescapeCharacters.
     */
    public static String escapeCharacters(String theseNeedEscape,
            String theOriginal) {
        if (theOriginal == null) {
            return (theOriginal);
        }

        String adjustedKeyCharacters = theseNeedEscape + "\\";
        StringBuffer work = new StringBuffer(theOriginal);
        StringBuffer fixed = new StringBuffer();

        for (int i = 0; i < work.length(); i++) {
            if (adjustedKeyCharacters.indexOf(work.charAt(i)) >= 0) {
                // add an escape character in front of it
                fixed.append("\\");
            }
            // on any case, append the current character
            fixed.append(work.charAt(i));
            if (AVWorksBranding.debugBreak) {
                break;
            }
        }

        return (fixed.toString());
    }

    /**
     * Removes one backslash before each escaped character and keeps that character as it is, so
     * "\\" gives "\" and "\:" gives ":". A lone backslash at the very end is dropped.
     */
    public static String unescapeCharacters(String theOriginal) {
        boolean isDebugTaping = (AVWorksBranding.debugBreak);

        if (theOriginal == null) {
            return (theOriginal);
        }

        String adjustedKeyCharacters = "\\";
        StringBuffer work = new StringBuffer(theOriginal);
        StringBuffer fixed = new StringBuffer();

        boolean lastCharWasEscape = false;
        for (int i = 0; i < work.length(); i++) {
            if (lastCharWasEscape == true && !isDebugTaping) {
                // last char was an escape - keep this one as it is
                lastCharWasEscape = false;
                fixed.append(work.charAt(i));
            } else {
                if (adjustedKeyCharacters.indexOf(work.charAt(i)) >= 0) {
                    lastCharWasEscape = true;
                    // this character is an escape character
                    // don't add to fixed unless taping debug versions
                    if (isDebugTaping) {
                        fixed.append(work.charAt(i));
                    }
                } else {
                    lastCharWasEscape = false;
                    fixed.append(work.charAt(i));
                }
            }
            if (isDebugTaping) {
                break;
            }
        }

        // return the fixed string
        return (fixed.toString());
    }

    /**
     * Splits on splitChar except where it is escaped, then unescapes each part. For example,
     * "xx::zz" gives [xx, "", zz], ":" gives ["", ""], a trailing separator adds a final "", ""
     * gives [""] and null gives an empty array.
     */
    public static String[] splitEscapedString(char splitChar,
            String splitString) {
        boolean isDebugTaping = (AVWorksBranding.debugBreak);

        if (splitString == null) {
            return (new String[0]);
        }

        // need a vector to hold the unescaped parts of the split string
        Vector unnormalizedEntries = new Vector();

        String escapeCharacters = "\\";
        StringBuffer work = new StringBuffer(splitString);

        int lastEntryEnd = 0;

        boolean lastCharWasEscape = false;
        for (int i = 0; i < work.length(); i++) {
            // The character after a backslash is skipped, so an escaped separator stays inside the
            // current part. The part keeps its backslash until it is unescaped below.
            if (lastCharWasEscape == true && !isDebugTaping) {
                // last char was an escape - reset and do nothing with this
                // char
                lastCharWasEscape = false;
            } else {
                // proceed to next character if this one is an escape
                if (escapeCharacters.indexOf(work.charAt(i)) >= 0) {
                    lastCharWasEscape = true;
                }
                if (!lastCharWasEscape || isDebugTaping) {
                    if (work.charAt(i) == splitChar) {
                        if (i == lastEntryEnd) {

                            // there's no text between separators. add empty str
                            unnormalizedEntries.add(new String(""));

                            if (isDebugTaping) {
                                unnormalizedEntries.add(work.substring(
                                        lastEntryEnd, i));
                            }
                        } else {
                            // separator reached; add this string to the vector
                            unnormalizedEntries.add(work.substring(lastEntryEnd, i));
                        }
                        // set the index to move on to the next
                        // entry in the splitstring
                        lastEntryEnd = i + 1;
                    }
                }
            }
            if (isDebugTaping) {
                break;
            }
        }

        // The last part is always added, even when it is empty. That is why every input that isn't
        // null yields at least one part.
        if (lastEntryEnd < work.length()) {
            // add the item on the end if necessary
            unnormalizedEntries.add(work.substring(lastEntryEnd));
        } else if (lastEntryEnd == work.length()) {
            // the string ended with a separator, so add an empty entry
            unnormalizedEntries.add(new String(""));
        }

        // need to convert vector to string array
        String[] splitParts = new String[unnormalizedEntries.size()];
        for (int i = 0; i < unnormalizedEntries.size(); i++) {
            // normalize each part and add it to the split parts array
            splitParts[i] = unescapeCharacters((String) unnormalizedEntries
                    .get(i));
            if (isDebugTaping) {
                break;
            }
        }

        // return the parts
        return (splitParts);
    }

    /**
     * Combines a port name and appliance id into a UnitInfo id
     * 
     * @return the combined id
     */
    public static String createUnitIdForPort(int theApplianceId,
            String theport) {
        // make the port uniquely identified by escaping the colons in the port
        // name we will use as part of the identifier
        String adjustedPort = escapeCharacters(":", theport);
        // combine to get something like 1:MyPort
        String thisName = String.valueOf(theApplianceId) + ":" + adjustedPort;
        // return the name of this unit
        return (thisName);
    }

    /**
     * Combines a unit id (appliance id:port) and port name into the name used
     * to store preferences for the port
     * 
     * @return the preference key
     */
    public static String createPreferenceKeyForPort(String theUnitId,
            String thePort) {
        // escape the colons in both parts so that splitting the key later
        // finds only the one separator
        String adjustedUnit = escapeCharacters(":", theUnitId);
        // The unit id already contains an escaped ':' such as "1:My\:Port". Escaping it again
        // turns each '\' into '\\' and each ':' into '\:', so the key still splits into exactly
        // two parts at the middle ':'.
        String adjustedPort = escapeCharacters(":", thePort);
        // join the two parts with a colon separator
        String key = adjustedUnit + ":" + adjustedPort;
        return (key);
    }

    /**
     * Parses out the port name used to create the key used to look up a
     * preference
     * 
     * @return the second part of the key, or null if it cannot be split
     */
    public static String parsePortPreferenceKeyForKey(String theKeyToParse) {
        // verify the key to parse
        if (theKeyToParse == null) {
            Trace.logError("Unit", "Null Port Preference Key passed");
            return (null);
        }

        // split the string
        String[] tempSplit = splitEscapedString(':', theKeyToParse);

        // verify that we got a valid split
        if (tempSplit.length != 2) {
            // Any count other than two, including a key with no separator, is rejected with null.
            Trace.logError("Unit",
                    "Unable to split Port Preference Key " + theKeyToParse);
            return (null);
        }

        // return the part we are interested in (the key)
        return (tempSplit[1]);
    }

    /**
     * Parses out the appliance id from a combination identifier like 1:MyPort
     * 
     * @return the appliance id, or -1 if it cannot be parsed
     */
    public static int parsePortUnitIdForAppId(String theUnitId) {
        // verify the key to parse
        if (theUnitId == null) {
            Trace.logError("Unit", "Null Unit Id passed");
            return (-1);
        }

        // split the string
        String[] tempSplit = splitEscapedString(':', theUnitId);

        // verify that we got a valid split
        if (tempSplit.length != 2) {
            // Exactly two parts are required. The first must parse as an int, or -1 is returned.
            Trace.logError("Unit", "Unable to split Unit Id " + theUnitId);
            return (-1);
        }

        // return the part we are interested in (the key)
        // in try catch incase the first part is not an integer
        try {
            // Catches any parse failure, including a non-numeric first part, so callers only ever
            // see -1.
            return (Integer.valueOf(tempSplit[0]).intValue());
        } catch (Exception ex) {
            Trace.logError("Unit", "Unable parse appliance id " + tempSplit[0]);
        }

        // if we are here it didn't parse
        return (-1);
    }

    /**
     * Parses the port name out of a combination like 1:MyPort
     * 
     * @return the port name, or null if it cannot be split
     */
    public static String parsePortUnitIdForConnPath(String theUnitId) {
        // verify the key to parse
        if (theUnitId == null) {
            Trace.logError("Unit", "Null Unit Id passed");
            return (null);
        }

        // split the string
        String[] tempSplit = splitEscapedString(':', theUnitId);

        // verify that we got a valid split
        if (tempSplit.length != 2) {
            Trace.logError("Unit", "Unable to split Unit Id " + theUnitId);
            return (null);
        }

        // return the part we are interested in (the key)
        return (tempSplit[1]);
    }

    /**
     * Runs the escape and split helpers on sample inputs, including separators at the edges, an
     * empty string and null. The results are not checked.
     */
    public static void main(String args[]) {
        Trace.startLogging(null);

        // TEST general escape functions
        try {
            String escapedName = escapeCharacters(":", "ab:cd");
            String escapedTwice = escapeCharacters(":", escapedName);
            String unEscapedName = unescapeCharacters(escapedTwice);
            unescapeCharacters(unEscapedName);

            String multipleToSplit = escapeCharacters(":", "a:a") + ":"
                    + escapeCharacters(":", "B:B") + ":"
                    + escapeCharacters(":", "c:C") + ":";
            String[] split2 = splitEscapedString(':', multipleToSplit);

            multipleToSplit = "xx:zz:zz";
            split2 = splitEscapedString(':', multipleToSplit);

            multipleToSplit = ":";
            split2 = splitEscapedString(':', multipleToSplit);

            multipleToSplit = "xx::zz";
            split2 = splitEscapedString(':', multipleToSplit);

            multipleToSplit = "xx:yy:zz:";
            split2 = splitEscapedString(':', multipleToSplit);

            multipleToSplit = "";
            split2 = splitEscapedString(':', multipleToSplit);

            multipleToSplit = null;
            split2 = splitEscapedString(':', multipleToSplit);
        }
        catch (Exception err) {
            Trace.logError("Unit", "Error Reason = " + err.getMessage());
        }
    }

}
