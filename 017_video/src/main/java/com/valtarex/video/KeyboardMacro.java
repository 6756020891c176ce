package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.io.Serializable;
import java.util.Vector;

/**
 * Macro class, allows a collection of keystrokes to be stored and later
 * executed as a single unit.
 */

public class KeyboardMacro implements Serializable {
    // this is the resources for standard macros (control alt del, etc)
    static final ResourceManager resources =
            ResourceManager.getManager("com.valtarex.video.Res");


    private String macroId;              // unique id field to identify macro
    private KeyStroke[] keyStrokes;      // ordered collection of keystrokes
    private String name;                 // visible name of macro
    private int iconIndex;               // index into icon array for the macro
    private boolean macroOnToolbar;      // flag if macro is assigned to toolbar
    private boolean globalMacro = false; // flag if macro is global or not
    private String keyboardLanguage;     // specifies the keyboard language

    /**
     * These names are read from the resource bundle when the class loads, so they follow the
     * locale in effect at that time.
     */
    public static final String macroCtrlAltDel =
            resources.getString("KeyboardMacro_Macro_Ctrl_Alt_Del");
    public static final String macroAltTab =
            resources.getString("KeyboardMacro_Macro_Alt_Tab");
    public static final String macroAltEsc =
            resources.getString("KeyboardMacro_Macro_Alt_ESC");
    public static final String macroCtrlEsc  =
            resources.getString("KeyboardMacro_Macro_Ctrl_ESC");
    public static final String macroAltSpace =
            resources.getString("KeyboardMacro_Macro_Alt_Space");
    public static final String macroAltEnter =
            resources.getString("KeyboardMacro_Macro_Alt_Enter");
    public static final String macroAltHyphen =
            resources.getString("KeyboardMacro_Macro_Alt_Hyphen");
    public static final String macroAltF4 =
            resources.getString("KeyboardMacro_Macro_Alt_F4");
    public static final String macroPrtScrn =
            resources.getString("KeyboardMacro_Macro_PrtScrn");
    public static final String macroAltPrtScrn =
            resources.getString("KeyboardMacro_Macro_Alt_PrtScrn");
    public static final String macroF1  =
            resources.getString("KeyboardMacro_Macro_F1");
    public static final String macroPause =
            resources.getString("KeyboardMacro_Macro_Pause");
    public static final String macroOpenExecute =
            resources.getString("KeyboardMacro_Macro_Open_Execute");
    public static final String macroHelp =
            resources.getString("KeyboardMacro_Macro_Help");
    public static final String macroPropsMenu =
            resources.getString("KeyboardMacro_Macro_Props_Menu");
    public static final String macroFrontSelect =
            resources.getString("KeyboardMacro_Macro_Front_Select");
    public static final String macroStopQ =
            resources.getString("KeyboardMacro_Macro_Stop_Q");
    public static final String macroStop =
            resources.getString("KeyboardMacro_Macro_Stop");
    public static final String macroAgain =
            resources.getString("KeyboardMacro_Macro_Again");
    public static final String macroUndo =
            resources.getString("KeyboardMacro_Macro_Undo");
    public static final String macroCopy =
            resources.getString("KeyboardMacro_Macro_Copy");
    public static final String macroCut =
            resources.getString("KeyboardMacro_Macro_Cut");
    public static final String macroPaste =
            resources.getString("KeyboardMacro_Macro_Paste");
    public static final String macroFind =
            resources.getString("KeyboardMacro_Macro_Find");
    public static final String macroPowerSleep =
            resources.getString("KeyboardMacro_Macro_Power_Sleep");
    public static final String macroMute =
            resources.getString("KeyboardMacro_Macro_Mute");
    public static final String macroVolPlus =
            resources.getString("KeyboardMacro_Macro_Vol_Plus");
    public static final String macroVolMinus =
            resources.getString("KeyboardMacro_Macro_Vol_Minus");
    public static final String macroLeftAlt =
      resources.getString("KeyboardMacro_Macro_Left_Alt");
    public static final String macroCtrlAltPlus =
            resources.getString("KeyboardMacro_Macro_Ctrl_Alt_Plus");
    public static final String macroCtrlAltMinus =
            resources.getString("KeyboardMacro_Macro_Ctrl_Alt_Minus");
    public static final String macroCtrlAltEsc =
            resources.getString("KeyboardMacro_Macro_Ctrl_Alt_Esc");
    public static final String macroCtrlAltBackspace =
            resources.getString("KeyboardMacro_Macro_Ctrl_Alt_Backspace");

    /**
     * Main constructor that takes explicit arguments.
     *
     * @param macroID ID for the macro
     * @param name name of the macro, visible to the user
     * @param keyStrokes collection of keystrokes to execute
     * @param iconIndex index into icon array
     * @param macroOnToolbar flag to indicate if macro is on the
     * toolbar or not
     * @param keyboardLanguage keyboard language of the macro
     */
    public KeyboardMacro(String macroID, String name,
                         KeyStroke[] keyStrokes,
                         int iconIndex, boolean macroOnToolbar, String keyboardLanguage) {
        this.macroId = macroID;
        this.name = name;
        // The array is stored as given, not copied, so the caller must not change it afterwards.
        this.keyStrokes = keyStrokes;
        this.iconIndex = iconIndex;
        this.macroOnToolbar = macroOnToolbar;
        // Macros built with this constructor are never global unless setGlobalMacro is called
        // later.
        this.globalMacro = false;
        this.keyboardLanguage = keyboardLanguage;
    }

    /**
     * Main constructor that takes explicit arguments.
     *
     * @param macroID ID for the macro
     * @param name name of the macro, visible to the user
     * @param keyStrokes collection of keystrokes to execute
     * @param iconIndex index into icon array
     * @param macroOnToolbar flag to indicate if macro is on the
     * toolbar or not
     * @param globalMacro flag to indicate if macro is global
     */
    public KeyboardMacro(String macroID, String name,
                         KeyStroke[] keyStrokes,
                         int iconIndex, boolean macroOnToolbar,
                         boolean globalMacro, String keyboardLanguage) {
        this.macroId = macroID;
        this.name = name;
        this.keyStrokes = keyStrokes;
        this.iconIndex = iconIndex;
        this.macroOnToolbar = macroOnToolbar;
        this.globalMacro = globalMacro;
        this.keyboardLanguage = keyboardLanguage;
    }

    /**
     * Main constructor that takes explicit arguments. The vector
     * of keystrokes is cast to an array.
     *
     * @param macroID ID for the macro
     * @param name name of the macro, visible to the user
     * @param keyStrokes collection of keystrokes to execute
     * @param iconIndex index into icon array
     * @param macroOnToolbar flag to indicate if macro is on the
     * toolbar or not
     * @param keyboardLanguage keyboard language of the macro
     */
    public KeyboardMacro(String macroID, String name, Vector keyStrokes,
                         int iconIndex, boolean macroOnToolbar, String keyboardLanguage) {
        this.macroId = macroID;
        this.name = name;
        this.iconIndex = iconIndex;
        this.macroOnToolbar = macroOnToolbar;
        this.globalMacro = false;
        this.keyboardLanguage = keyboardLanguage;

        // A null Vector throws NullPointerException, and an element that is not a KeyStroke throws
        // ClassCastException. Neither is caught here.
        this.keyStrokes = new KeyStroke[keyStrokes.size()];
        for (int i = 0; i < keyStrokes.size(); i++) {
            this.keyStrokes[i] = (KeyStroke)keyStrokes.get(i);
        }
    }

    /**
     * Main constructor that takes explicit arguments. The vector
     * of keystrokes is cast to an array.
     *
     * @param macroID ID for the macro
     * @param name name of the macro, visible to the user
     * @param keyStrokes collection of keystrokes to execute
     * @param iconIndex index into icon array
     * @param macroOnToolbar flag to indicate if macro is on the
     * toolbar or not
     * @param globalMacro flag to indicate if macro is global
     */
    public KeyboardMacro(String macroID, String name, Vector keyStrokes,
                         int iconIndex, boolean macroOnToolbar,
                         boolean globalMacro, String keyboardLanguage) {
        this.macroId = macroID;
        this.name = name;
        this.iconIndex = iconIndex;
        this.macroOnToolbar = macroOnToolbar;
        this.globalMacro = globalMacro;
        this.keyboardLanguage = keyboardLanguage;

        // Same rules as the other Vector constructor: a null Vector or an element that is not a
        // KeyStroke throws.
        this.keyStrokes = new KeyStroke[keyStrokes.size()];
        for (int i = 0; i < keyStrokes.size(); i++) {
            this.keyStrokes[i] = (KeyStroke)keyStrokes.get(i);
        }
    }

    /**
     * Main constructor that takes a single comma-delimited
     * storage string.
     *
     * @param macroID ID of macro
     * @param storageString string with comma-delimited fields
     *
     * @throws ExceptionRequestFailed if conversion error occurs
     */
    public KeyboardMacro(String macroID, String storageString, boolean globalMacro)
            throws ExceptionRequestFailed {
        try {
            // The name and the key labels must not contain commas, because a comma would shift
            // every later field. String.split also drops trailing empty tokens, so an empty final
            // label shortens the last triple, and that triple is then discarded.
            String[] tokens = storageString.split(",");

            // set the id, name, language, icon and toolbar fields
            macroId = macroID;
            name = tokens[0];
            keyboardLanguage = tokens[1];
            // A non-numeric icon index throws NumberFormatException, which the catch below turns
            // into ExceptionRequestFailed. Fewer than four tokens fails the same way, through an
            // index error.
            iconIndex = new Integer(tokens[2]).intValue();
            // Only the exact string "1" sets the toolbar flag. Any other value, including "true",
            // leaves it false.
            macroOnToolbar = (tokens[3].compareTo("1") == 0 ? true : false);
            this.globalMacro = globalMacro;

            // start at token index 4 and gather up the keystrokes
            int nextToken = 4;
            KeyStroke nextStroke;
            Vector keyStrokeVector = new Vector();

            // Each keystroke is stored as a code, location, label triple, and KeyStroke takes
            // location first, so the first two values swap places here. Example: "...,76,2,Del"
            // gives new KeyStroke(2, 76, "Del").
            while (nextToken < tokens.length) {
                // each keystroke is a code, location, label triple;
                // an incomplete trailing triple is ignored
                int code = new Integer(tokens[nextToken++]).intValue();
                if (nextToken < tokens.length) {
                    int location = new Integer(tokens[nextToken++]).intValue();
                    if (nextToken < tokens.length) {
                        String label = tokens[nextToken++];

                        nextStroke = new KeyStroke(location, code, label);
                        keyStrokeVector.add(nextStroke);
                    }
                }
            }

            // set the key strokes
            keyStrokes = new KeyStroke[keyStrokeVector.size()];
            keyStrokeVector.toArray(keyStrokes);
        } catch (Exception e) {
            // log and report any failure as a failed request
            Trace.logError("VideoViewerTrace",e.getMessage(),e);
            // Every parse failure, including a null storageString, reaches the caller only as
            // ExceptionRequestFailed carrying the original message. The cause is kept only in the
            // trace log.
            throw new ExceptionRequestFailed(e.getMessage());
        }
    }

    /**
     * Custom copy constructor.
     *
     * @param macro macro to make a copy of
     * @param makeNewID flag to indicate if we should create a new
     * macro ID on the new macro
     */
    public KeyboardMacro(KeyboardMacro macro, boolean makeNewID) {
        // Any NullPointerException raised below, for example from a null macro, name or keystroke
        // array, is only logged. The new object is then left partly filled, and it keeps whatever
        // fields were set before the failure.
        globalMacro = false;
        try {    
        
        // copy the ID or make a new one
        if (makeNewID) {
            // The new ID is based only on the current time in milliseconds.
            macroId = "MACRO_" + System.currentTimeMillis();
        }
        else {
            macroId = new String(macro.macroId);
        }

        name = new String(macro.name);
        iconIndex = macro.iconIndex;
        macroOnToolbar = macro.macroOnToolbar;
        globalMacro = macro.globalMacro;
        // The language reference is shared with the source rather than wrapped in a new String
        // like the name.
        keyboardLanguage = macro.keyboardLanguage;

        // copy all the keystrokes
        keyStrokes = new KeyStroke[macro.keyStrokes.length];
        for (int i = 0; i < macro.keyStrokes.length; i++) {
            // Each keystroke goes through the KeyStroke copy constructor, so this macro never
            // holds the source's keystroke array.
            keyStrokes[i] = new KeyStroke(macro.keyStrokes[i]);
        }
        } catch (NullPointerException ex) {            
            Trace.logError("VideoViewerTrace","(KeyboardMacro copy constructor) KeyboardMacro parameter was null.", ex);
        }
    }

    /**
     * Returns the collection of keystrokes executed by the macro.
     *
     * @return collection of keystrokes
     */
    public final KeyStroke[] getKeyStrokes() {
        // This returns the internal array itself, so changes made by the caller alter this macro's
        // keystrokes.
        return keyStrokes;
    }

    /**
     * Returns the ID of the macro.
     *
     * @return ID of the macro
     */
    public final String getID() {
        return macroId;
    }

    /**
     * Returns the name of the macro.
     *
     * @return name of macro
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Sets the name of the macro.
     *
     * @param name name for macro
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the keyboard language of the macro.
     *
     * @return keyboard language id for macro
     */
    public final String getKeyboardLanguage() {
        return this.keyboardLanguage;
    }

    /**
     * Returns the icon index of the macro.
     *
     * @return icon index of macro
     */
    public final int getIconIndex() {
        return iconIndex;
    }

    /**
     * Sets the icon index of the macro.
     *
     * @param iconIndex index of the macro icon
     */
    public final void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    /**
     * Returns the flag that indicates whether the macro
     * is assigned to the toolbar.
     *
     * @return flag that indicates if macro is on toolbar
     */
    public final boolean isMacroOnToolbar() {
        return macroOnToolbar;
    }

    /**
     * Sets the flag that indicates whether the macro is on the
     * toolbar or not.
     *
     * @param onToolbar flag that indicates whether or not to
     * put macro on the toolbar
     */
    public final void setMacroOnToolbar(boolean onToolbar) {
        macroOnToolbar = onToolbar;
    }

    /**
     * Returns the flag that indicates if macro is
     * global or not.
     *
     * @return flag that indicates if macro is global
     */
    public final boolean isGlobalMacro() {
        return globalMacro;
    }

    /**
     * Sets the flag that indicates whether the macro is global or not.
     *
     * @param globalMacro flag that indicates whether or not the
     * macro is global
     */
    public final void setGlobalMacro(boolean globalMacro) {
        this.globalMacro = globalMacro;
    }

    /**
     * Returns delimited string that contains all key strokes in the macro.
     *
     * @return string of delimited key stroke data
     */
    public final String getStorageString() {
        // this is the format for the macro storage string
        // name, keyboardLanguage, iconIndex, macroOnToolbar [ , keyCode, keyLocation,
        // keyLabel]...
        String outString = name + "," + keyboardLanguage + "," + iconIndex +
                "," + (macroOnToolbar ? "1" : "0");

        // encode each key stroke in turn
        for (int j = 0; j < keyStrokes.length; j++) {
            // Each keystroke adds its own storage string, which must follow the code, location,
            // label order that the parsing constructor expects.
            outString = outString + "," + keyStrokes[j].getStorageString();
        }

        return outString;
    }

    /*
     * Returns the macro name.
     */
    public final String toString() {
        return this.name;
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // STATIC METHODS
    //
    ////////////////////////////////////////////////////////////////////////////

    public static KeyboardMacro[] createStandardMacros(
            KeyboardMacroGroup windowsGroup,
            KeyboardMacroGroup sunGroup,
            KeyboardMacroGroup novellGroup,
            KeyboardMacroGroup macIntoshGroup) {// create the standard, default macros
        KeyboardMacro macro;
        // The counter starts at the current time and increases by one per macro, so every ID made
        // in one call is distinct. Example: a start of 1000 gives MACRO_1000, MACRO_1001 and so
        // on.
        long macroCounter = System.currentTimeMillis();
        String[][] brandingMacros=null;
        String[] macroElements;

        //total of all macros (including default ones).
        KeyboardMacro[] macros;
        //total of default macros (non-branding)
        final int NUM_DEFAULT_MACROS=32;
        KeyboardMacro brandingMacro;
        KeyStroke[] brandingKeyStrokes=null;
        brandingMacros=BrandNaming.getBrandableVideoMacros();
        // The array holds the branding macros first, then the 32 defaults, in the order they are
        // built below. A branding entry that is skipped or throws leaves its slot unfilled, so the
        // last slots of the array stay null. Callers must allow for null entries.
        macros=new KeyboardMacro[NUM_DEFAULT_MACROS + brandingMacros.length];
        int currentMacroPosition=0;
        int totalKeyMacros=0;
        // A failure in one branding entry is logged and only that entry is dropped. The remaining
        // entries and the defaults are still built.
        for ( int i=0;i<brandingMacros.length;i++){
            try {
                //branding macro elements format:
                // macro name, keyboard language, icon index, toolbar flag,
                // then one (key code, key location, key label) triple per keystroke
                macroElements=brandingMacros[i][2].split(",");
                // After the four header fields the element count must split evenly into triples,
                // or the entry is logged and skipped. Example: 10 elements give (10-4)/3 = 2
                // keystrokes, while 11 elements are rejected.
                if ((macroElements.length-4) % 3 != 0){
                  Trace.logError("VideoViewerTrace", "Invalid Branding String returned. Unable to add macro");
                  continue;
                }
                totalKeyMacros = (macroElements.length-4) / 3;                 
                brandingKeyStrokes= new KeyStroke[totalKeyMacros];
                // j points just before each triple, so the code is read at j+1, the location at
                // j+2 and the label at j+3. For the first keystroke that means elements 4, 5 and
                // 6.
                int j=3;//skip to next start of keyevent
                for (int k=0; k< totalKeyMacros; k++) {                  
                    if (j == macroElements.length) {
                        //somethings wrong
                        Trace.logError("VideoViewerTrace", "Invalid Branding String returned. Unable to add macro");
                        continue;
                    }
                    // Here the location is the first argument and the code the second, matching
                    // the order the storage-string constructor uses.
                    brandingKeyStrokes[k]= new KeyStroke(Integer.parseInt(macroElements[j+2]),
                            Integer.parseInt(macroElements[j+1]),  macroElements[j+3]);
                    j=j+3;
                }
                //is it on the toolbar
                boolean globalFlag= (macroElements[3].compareTo("1") == 0?true:false);
                brandingMacro = new KeyboardMacro( "MACRO_" + macroCounter++,
                        macroElements[0],
                        brandingKeyStrokes ,
                        Integer.parseInt(macroElements[2]),
                        globalFlag, macroElements[1]);
                macros[currentMacroPosition++]=brandingMacro;
                // The group is chosen by comparing the second branding field with the localized
                // group names, so both must come from the same resource locale. An entry that
                // matches no group is still returned in the array but joins no group.
                if (brandingMacros[i][1].equals(resources.getString("ApplianceSessionInfo_Macro_Group_Windows"))){
                    if (windowsGroup!=null)
                        windowsGroup.addMacroToGroup(brandingMacro);
                }
                else if (brandingMacros[i][1].equals(resources.getString("ApplianceSessionInfo_Macro_Group_Sun"))){
                    if (sunGroup!=null)
                        sunGroup.addMacroToGroup(brandingMacro);
                }
                else if (brandingMacros[i][1].equals(resources.getString("ApplianceSessionInfo_Macro_Group_Novell"))){
                    if (novellGroup!=null)
                        novellGroup.addMacroToGroup(brandingMacro);
                }
                else if (brandingMacros[i][1].equals(resources.getString("ApplianceSessionInfo_Macro_Group_MacIntosh"))){
                    if (macIntoshGroup!=null)
                        macIntoshGroup.addMacroToGroup(brandingMacro);
                }

            }
            catch (Exception ex){
            Trace.logError("VideoViewerTrace", "ERROR WITH BRANDING MACROS REASON:"+ex.getMessage());
            }
        }

        // ctrl + alt + del macro
        KeyStroke[] ctrlAltDel = new KeyStroke[5];
        ctrlAltDel[0] = new KeyStroke(0, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        ctrlAltDel[1] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltDel[2] = new KeyStroke(2, 76, resources.getString("KeyboardMacro_KEYCAP_DEL"));
        ctrlAltDel[3] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltDel[4] = new KeyStroke(1, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroCtrlAltDel, ctrlAltDel, 14, true, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            windowsGroup.addMacroToGroup(macro);
        }

        // alt + tab macro
        KeyStroke[] altTab = new KeyStroke[3];
        altTab[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altTab[1] = new KeyStroke(2, 43, resources.getString("KeyboardMacro_KEYCAP_TAB"));
        altTab[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroAltTab,
                altTab, 15, true, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            windowsGroup.addMacroToGroup(macro);
        }

        // alt + esc macro
        KeyStroke[] altEsc = new KeyStroke[3];
        altEsc[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altEsc[1] = new KeyStroke(2, 41, resources.getString("KeyboardMacro_KEYCAP_ESC"));
        altEsc[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroAltEsc,
                altEsc, 16, true, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            // This macro object is added to both the Windows and the Novell groups, so the two
            // groups share one instance. A change made through either group shows in both.
            windowsGroup.addMacroToGroup(macro);
        }

        if (novellGroup != null) {
            novellGroup.addMacroToGroup(macro);
        }

        // ctrl + esc macro
        KeyStroke[] ctrlEsc = new KeyStroke[3];
        ctrlEsc[0] = new KeyStroke(0, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        ctrlEsc[1] = new KeyStroke(2, 41, resources.getString("KeyboardMacro_KEYCAP_ESC"));
        ctrlEsc[2] = new KeyStroke(1, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroCtrlEsc,
                ctrlEsc, 17, true, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            windowsGroup.addMacroToGroup(macro);
        }

        if (novellGroup != null) {
            novellGroup.addMacroToGroup(macro);
        }

        // alt + space macro
        KeyStroke[] altSpace = new KeyStroke[3];
        altSpace[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altSpace[1] = new KeyStroke(2, 44, resources.getString("KeyboardMacro_KEYCAP_SPACE"));
        altSpace[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroAltSpace,
                altSpace, 18, false, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            windowsGroup.addMacroToGroup(macro);
        }

        // alt + enter macro
        KeyStroke[] altEnter = new KeyStroke[3];
        altEnter[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altEnter[1] = new KeyStroke(2, 40, resources.getString("KeyboardMacro_KEYCAP_ENTER"));
        altEnter[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroAltEnter,
                altEnter, 19, false, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            windowsGroup.addMacroToGroup(macro);
        }

        // alt + hyphen macro
        KeyStroke[] altHyphen = new KeyStroke[3];
        altHyphen[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altHyphen[1] = new KeyStroke(2, 45, resources.getString("KeyboardMacro_KEYCAP_HYPHEN"));
        altHyphen[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroAltHyphen,
                altHyphen, 20, false, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            windowsGroup.addMacroToGroup(macro);
        }

        // alt + f4 macro
        KeyStroke[] altF4 = new KeyStroke[3];
        altF4[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altF4[1] = new KeyStroke(2, 61, resources.getString("KeyboardMacro_KEYCAP_F4"));
        altF4[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroAltF4,
                altF4, 21, true, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            windowsGroup.addMacroToGroup(macro);
        }

        // print screen macro
        KeyStroke[] prtScrn = new KeyStroke[1];
        prtScrn[0] = new KeyStroke(2, 70, resources.getString("KeyboardMacro_KEYCAP_PRTSCN"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroPrtScrn,
                prtScrn, 22, false, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            windowsGroup.addMacroToGroup(macro);
        }

        // alt + print screen macro
        KeyStroke[] altPrtScrn = new KeyStroke[3];
        altPrtScrn[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altPrtScrn[1] = new KeyStroke(2, 70, resources.getString("KeyboardMacro_KEYCAP_PRTSCN"));
        altPrtScrn[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroAltPrtScrn,
                altPrtScrn, 23, false, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            windowsGroup.addMacroToGroup(macro);
        }

        // F1 macro
        KeyStroke[] f1 = new KeyStroke[1];
        f1[0] = new KeyStroke(2, 58, resources.getString("KeyboardMacro_KEYCAP_F1"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroF1,
                f1, 24, false, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            windowsGroup.addMacroToGroup(macro);
        }

        // pause macro
        KeyStroke[] pause = new KeyStroke[1];
        pause[0] = new KeyStroke(2, 72, resources.getString("KeyboardMacro_KEYCAP_PAUSE"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroPause,
                pause, 25, false, "en");
        macros[currentMacroPosition++]=macro;
        if (windowsGroup != null) {
            windowsGroup.addMacroToGroup(macro);
        }


        // open/execute macro
        KeyStroke[] openExecute = new KeyStroke[1];
        openExecute[0] = new KeyStroke(2, 116, resources.getString("KeyboardMacro_KEYCAP_EXECUTE"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroOpenExecute,
                openExecute, 26, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // help macro
        KeyStroke[] help = new KeyStroke[1];
        help[0] = new KeyStroke(2, 117, resources.getString("KeyboardMacro_KEYCAP_HELP"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroHelp,
                help, 27, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // props macro
        KeyStroke[] propsMenu = new KeyStroke[1];
        propsMenu[0] = new KeyStroke(2, 118, resources.getString("KeyboardMacro_KEYCAP_MENU"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroPropsMenu,
                propsMenu, 28, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // front select macro
        KeyStroke[] frontSelect = new KeyStroke[1];
        frontSelect[0] = new KeyStroke(2, 119, resources.getString("KeyboardMacro_KEYCAP_SELECT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroFrontSelect,
                frontSelect, 29, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // stop keystroke macro
        KeyStroke[] stop = new KeyStroke[3];
        stop[0] = new KeyStroke(0, 120, resources.getString("KeyboardMacro_KEYCAP_STOP"));
        stop[1] = new KeyStroke(2, 4, resources.getString("KeyboardMacro_KEYCAP_A"));
        stop[2] = new KeyStroke(1, 120, resources.getString("KeyboardMacro_KEYCAP_STOP"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroStop,
                stop, 30, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // stop q keystroke macro
        KeyStroke[] stopQ = new KeyStroke[3];
        stopQ[0] = new KeyStroke(0, 120, resources.getString("KeyboardMacro_KEYCAP_STOP"));
        stopQ[1] = new KeyStroke(2, 20, resources.getString("KeyboardMacro_KEYCAP_Q"));
        stopQ[2] = new KeyStroke(1, 120, resources.getString("KeyboardMacro_KEYCAP_STOP"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroStopQ,
                stopQ, 31, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // again keystroke macro
        KeyStroke[] again = new KeyStroke[1];
        again[0] = new KeyStroke(2, 121, resources.getString("KeyboardMacro_KEYCAP_AGAIN"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroAgain,
                again, 32, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // undo keystroke macro
        KeyStroke[] undo = new KeyStroke[1];
        undo[0] = new KeyStroke(2, 122, resources.getString("KeyboardMacro_KEYCAP_UNDO"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroUndo,
                undo, 33, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // copy keystroke macro
        KeyStroke[] copy = new KeyStroke[1];
        copy[0] = new KeyStroke(2, 124, resources.getString("KeyboardMacro_KEYCAP_COPY"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroCopy,
                copy, 34, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // cut keystroke macro
        KeyStroke[] cut = new KeyStroke[1];
        cut[0] = new KeyStroke(2, 123, resources.getString("KeyboardMacro_KEYCAP_CUT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroCut,
                cut, 35, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // paste keystroke macro
        KeyStroke[] paste = new KeyStroke[1];
        paste[0] = new KeyStroke(2, 125, resources.getString("KeyboardMacro_KEYCAP_PASTE"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroPaste,
                paste, 36, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // find keystroke macro
        KeyStroke[] find = new KeyStroke[1];
        find[0] = new KeyStroke(2, 126, resources.getString("KeyboardMacro_KEYCAP_FIND"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroFind,
                find, 37, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // power/sleep keystroke macro
        KeyStroke[] power = new KeyStroke[1];
        power[0] = new KeyStroke(2, 102, resources.getString("KeyboardMacro_KEYCAP_POWER"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroPowerSleep,
                power, 38, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // mute keystroke macro
        KeyStroke[] mute = new KeyStroke[1];
        mute[0] = new KeyStroke(2, 127, resources.getString("KeyboardMacro_KEYCAP_MUTE"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroMute,
                mute, 39, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // volume plus keystroke macro
        KeyStroke[] volumePlus = new KeyStroke[1];
        volumePlus[0] = new KeyStroke(2, 128, resources.getString("KeyboardMacro_KEYCAP_VOLUME_UP"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroVolPlus,
                volumePlus, 40, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // volume minus keystroke macro
        KeyStroke[] volumeMinus = new KeyStroke[1];
        volumeMinus[0] = new KeyStroke(2, 129, resources.getString("KeyboardMacro_KEYCAP_VOLUME_DOWN"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroVolMinus,
                volumeMinus, 41, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // ctrl + alt + plus keystroke macro
        KeyStroke[] ctrlAltPlus = new KeyStroke[5];
        ctrlAltPlus[0] = new KeyStroke(0, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        ctrlAltPlus[1] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltPlus[2] = new KeyStroke(2, 87, resources.getString("KeyboardMacro_KEYCAP_KEYPAD_PLUS"));
        ctrlAltPlus[3] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltPlus[4] = new KeyStroke(1, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroCtrlAltPlus, ctrlAltPlus, 42, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // ctrl + alt + minus keystroke macro
        KeyStroke[] ctrlAltMinus = new KeyStroke[5];
        ctrlAltMinus[0] = new KeyStroke(0, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        ctrlAltMinus[1] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltMinus[2] = new KeyStroke(2, 86, resources.getString("KeyboardMacro_KEYCAP_KEYPAD_MINUS"));
        ctrlAltMinus[3] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltMinus[4] = new KeyStroke(1, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroCtrlAltMinus, ctrlAltMinus, 43, false, "en");
        macros[currentMacroPosition++]=macro;
        if (sunGroup != null) {
            sunGroup.addMacroToGroup(macro);
        }

        // ctrl + alt + esc macro
        KeyStroke[] ctrlAltEsc = new KeyStroke[5];
        ctrlAltEsc[0] = new KeyStroke(0, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        ctrlAltEsc[1] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltEsc[2] = new KeyStroke(2, 41, resources.getString("KeyboardMacro_KEYCAP_ESC"));
        ctrlAltEsc[3] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltEsc[4] = new KeyStroke(1, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));

        // This reuses icon 14, the same icon as the ctrl + alt + del macro.
        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroCtrlAltEsc, ctrlAltEsc, 14, false, "en");
        macros[currentMacroPosition++]=macro;
        if (novellGroup != null) {
            novellGroup.addMacroToGroup(macro);
        }

        // ctrl + alt + backspace macro
        KeyStroke[] ctrlAltBackspace = new KeyStroke[5];
        ctrlAltBackspace[0] = new KeyStroke(0, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        ctrlAltBackspace[1] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltBackspace[2] = new KeyStroke(2, 42, resources.getString("KeyboardMacro_KEYCAP_BACKSPACE"));
        ctrlAltBackspace[3] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltBackspace[4] = new KeyStroke(1, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));

        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroCtrlAltBackspace, ctrlAltBackspace, 14, false, "en");
        macros[currentMacroPosition++]=macro;
        if(novellGroup != null) {
            novellGroup.addMacroToGroup(macro);
        }

        return macros;
    }

    public static KeyboardMacro[] createMacrosGlacierD() {
        // create the standard, default macros
        KeyboardMacro[] macros = new KeyboardMacro[17];
        int indexMacro = 0;
        KeyboardMacro macro;
        long macroCounter = System.currentTimeMillis();

        // ctrl + alt + del macro
        KeyStroke[] ctrlAltDel = new KeyStroke[5];
        ctrlAltDel[0] = new KeyStroke(0, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        ctrlAltDel[1] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltDel[2] = new KeyStroke(2, 76, resources.getString("KeyboardMacro_KEYCAP_DEL"));
        ctrlAltDel[3] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        ctrlAltDel[4] = new KeyStroke(1, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroCtrlAltDel,ctrlAltDel, 14, true, "en");
        macros[indexMacro++] = macro;


        // alt + tab macro
        KeyStroke[] altTab = new KeyStroke[3];
        altTab[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altTab[1] = new KeyStroke(2, 43, resources.getString("KeyboardMacro_KEYCAP_TAB"));
        altTab[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,macroAltTab,altTab, 15, true, "en");
        macros[indexMacro++] = macro;

        // alt + esc macro
        KeyStroke[] altEsc = new KeyStroke[3];
        altEsc[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altEsc[1] = new KeyStroke(2, 41, resources.getString("KeyboardMacro_KEYCAP_ESC"));
        altEsc[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,macroAltEsc,altEsc, 16, true, "en");
        macros[indexMacro++] = macro;

        // ctrl + esc macro
        KeyStroke[] ctrlEsc = new KeyStroke[3];
        ctrlEsc[0] = new KeyStroke(0, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        ctrlEsc[1] = new KeyStroke(2, 41, resources.getString("KeyboardMacro_KEYCAP_ESC"));
        ctrlEsc[2] = new KeyStroke(1, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,macroCtrlEsc,ctrlEsc, 17, true, "en");
        macros[indexMacro++] = macro;

        // alt + space macro
        KeyStroke[] altSpace = new KeyStroke[3];
        altSpace[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altSpace[1] = new KeyStroke(2, 44, resources.getString("KeyboardMacro_KEYCAP_SPACE"));
        altSpace[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,macroAltSpace, altSpace, 18, false, "en");
        macros[indexMacro++] = macro;

        // alt + enter macro
        KeyStroke[] altEnter = new KeyStroke[3];
        altEnter[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altEnter[1] = new KeyStroke(2, 40, resources.getString("KeyboardMacro_KEYCAP_ENTER"));
        altEnter[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroAltEnter,altEnter, 19, false, "en");
        macros[indexMacro++] = macro;


        // alt + hyphen macro
        KeyStroke[] altHyphen = new KeyStroke[3];
        altHyphen[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altHyphen[1] = new KeyStroke(2, 45, resources.getString("KeyboardMacro_KEYCAP_HYPHEN"));
        altHyphen[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,macroAltHyphen, altHyphen, 20, false, "en");
        macros[indexMacro++] = macro;

        // alt + f4 macro
        KeyStroke[] altF4 = new KeyStroke[3];
        altF4[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altF4[1] = new KeyStroke(2, 61, resources.getString("KeyboardMacro_KEYCAP_F4"));
        altF4[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,macroAltF4, altF4, 21, true, "en");
        macros[indexMacro++] = macro;

        // print screen macro
        KeyStroke[] prtScrn = new KeyStroke[1];
        prtScrn[0] = new KeyStroke(2, 70, resources.getString("KeyboardMacro_KEYCAP_PRTSCN"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,macroPrtScrn, prtScrn, 22, false, "en");
        macros[indexMacro++] = macro;


        // alt + print screen macro
        KeyStroke[] altPrtScrn = new KeyStroke[3];
        altPrtScrn[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altPrtScrn[1] = new KeyStroke(2, 70, resources.getString("KeyboardMacro_KEYCAP_PRTSCN"));
        altPrtScrn[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++, macroAltPrtScrn,altPrtScrn, 23, false, "en");
        macros[indexMacro++] = macro;


        // F1 macro
        KeyStroke[] f1 = new KeyStroke[1];
        f1[0] = new KeyStroke(2, 58, resources.getString("KeyboardMacro_KEYCAP_F1"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,macroF1, f1, 24, false, "en");
        macros[indexMacro++] = macro;

        // pause macro
        KeyStroke[] pause = new KeyStroke[1];
        pause[0] = new KeyStroke(2, 72, resources.getString("KeyboardMacro_KEYCAP_PAUSE"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,macroPause,pause, 25, false, "en");
        macros[indexMacro++] = macro;

        // tab macro
        KeyStroke[] tab = new KeyStroke[1];
        tab[0] = new KeyStroke(2, 43, resources.getString("KeyboardMacro_KEYCAP_TAB"));
        // These last five macros use icon index -1, unlike the numbered icons above. Code that
        // indexes an icon array with getIconIndex must handle -1.
        macro = new KeyboardMacro("MACRO_" + macroCounter++,resources.getString("KeyboardMacro_Macro_Tab"),tab, -1, true, "en");
        macros[indexMacro++] = macro;


        // ctrl + enter macro
        KeyStroke[] ctrlEnter = new KeyStroke[3];
        ctrlEnter[0] = new KeyStroke(0, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        ctrlEnter[1] = new KeyStroke(2, 40, resources.getString("KeyboardMacro_KEYCAP_ENTER"));
        ctrlEnter[2] = new KeyStroke(1, 224, resources.getString("KeyboardMacro_KEYCAP_CTRL_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,resources.getString("KeyboardMacro_Macro_Ctrl_Enter"),ctrlEnter,-1, true, "en");
        macros[indexMacro++] = macro;

        // sysreq macro
        KeyStroke[] sysreq = new KeyStroke[1];
        // This uses the same key code, 70, as the print screen macros, and differs from them only
        // in the label.
        sysreq[0] = new KeyStroke(2, 70, resources.getString("KeyboardMacro_KEYCAP_SYSREQ"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,resources.getString("KeyboardMacro_Macro_SysReq"),sysreq, -1, false, "en");
        macros[indexMacro++] = macro;

        // alt sysreq macro
        KeyStroke[] altSysreq = new KeyStroke[3];
        altSysreq[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altSysreq[1] = new KeyStroke(2, 70, resources.getString("KeyboardMacro_KEYCAP_SYSREQ"));
        altSysreq[2] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,resources.getString("KeyboardMacro_Macro_Alt_SysReq"),altSysreq, -1, false, "en");
        macros[indexMacro++] = macro;

        // alt + left shift + right shift + esc macro
        KeyStroke[] altLShiftRShiftEsc = new KeyStroke[7];
        altLShiftRShiftEsc[0] = new KeyStroke(0, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        altLShiftRShiftEsc[1] = new KeyStroke(0, 225, resources.getString("KeyboardMacro_KEYCAP_LSHIFT"));
        altLShiftRShiftEsc[2] = new KeyStroke(0, 229, resources.getString("KeyboardMacro_KEYCAP_RSHIFT"));
        altLShiftRShiftEsc[3] = new KeyStroke(2, 41, resources.getString("KeyboardMacro_KEYCAP_ESC"));
        altLShiftRShiftEsc[4] = new KeyStroke(1, 229, resources.getString("KeyboardMacro_KEYCAP_RSHIFT"));
        altLShiftRShiftEsc[5] = new KeyStroke(1, 225, resources.getString("KeyboardMacro_KEYCAP_LSHIFT"));
        altLShiftRShiftEsc[6] = new KeyStroke(1, 226, resources.getString("KeyboardMacro_KEYCAP_ALT_LEFT"));
        macro = new KeyboardMacro("MACRO_" + macroCounter++,resources.getString("KeyboardMacro_Macro_Alt_LShift_RShift_Esc"),altLShiftRShiftEsc, -1, false, "en");
        macros[indexMacro++] = macro;

        return macros;
    }
}
