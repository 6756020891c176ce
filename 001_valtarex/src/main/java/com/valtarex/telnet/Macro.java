package com.valtarex.telnet;

/**
 * Class containing information on each macro
 */
public class Macro implements Cloneable {
    String              m_szMacroName="";                                       // name of the macro
    String              m_szMacroHotkey="";                                     // hot key
    /**
     * Slots 0, 1 and 2 add 2, 1 and 8 in getModifiers.
     */
    boolean []          m_baModifiers= new boolean[3];                          // modifier flags, see getModifiers()
    boolean             m_bIncludeInMenu=true;                                  // checkboxstate for includeinmenu
    String              m_szKeystrokes="";                                      // keystrokes
    String              m_szUserAccess= "G";                                    // user access mode

    /**
     * Convert the modifiers boolean array to an int
     * @return int returns the appropriate int value for the modifiers (Alt, Ctrl, etc)
     */
    int getModifiers() {
        int nModifierValue=0;
        // The values match the java.awt.event InputEvent masks for Ctrl (2), Shift (1) and Alt
        // (8). For example, slots 0 and 2 set give 10.
        if (m_baModifiers[0]) {
            nModifierValue += 2;
        }
        if (m_baModifiers[1]) {
            nModifierValue += 1;
        }
        if (m_baModifiers[2]) {
            nModifierValue += 8;
        }
        return nModifierValue;
    }

    /**
     * Convert the hot key string to a key code
     * @return int containing the hot key, or 0 if no hotkey is defined
     */
    int getHotKey(){
        int nHotKeyValue=0;
        if (m_szMacroHotkey.length()>0) {
            // A single-character hotkey uses the character's code unchanged. For example, "a"
            // gives 97, not the key code 65 for A.
            if (m_szMacroHotkey.length()==1) {
                char cHotKey;
                cHotKey=m_szMacroHotkey.charAt(0);
                nHotKeyValue=(int)cHotKey;
            }
            // Only "F1" to "F12" are recognised, mapping to key codes 112 to 123. Any other
            // multi-character string gives 0, which means no hotkey.
            if (m_szMacroHotkey.length()>1) {
                if (m_szMacroHotkey.compareTo("F1")==0){
                    nHotKeyValue=112;
                }
                if (m_szMacroHotkey.compareTo("F2")==0){
                    nHotKeyValue=113;
                }
                if (m_szMacroHotkey.compareTo("F3")==0){
                    nHotKeyValue=114;
                }
                if (m_szMacroHotkey.compareTo("F4")==0){
                    nHotKeyValue=115;
                }
                if (m_szMacroHotkey.compareTo("F5")==0){
                    nHotKeyValue=116;
                }
                if (m_szMacroHotkey.compareTo("F6")==0){
                    nHotKeyValue=117;
                }
                if (m_szMacroHotkey.compareTo("F7")==0){
                    nHotKeyValue=118;
                }
                if (m_szMacroHotkey.compareTo("F8")==0){
                    nHotKeyValue=119;
                }
                if (m_szMacroHotkey.compareTo("F9")==0){
                    nHotKeyValue=120;
                }
                if (m_szMacroHotkey.compareTo("F10")==0){
                    nHotKeyValue=121;
                }
                if (m_szMacroHotkey.compareTo("F11")==0){
                    nHotKeyValue=122;
                }
                if (m_szMacroHotkey.compareTo("F12")==0){
                    nHotKeyValue=123;
                }
            }
        }
        return nHotKeyValue;
    }

    /**
     * Convert details of the macro to a String
     * @return String a comma separated list of the details of the macro
     */
    String macroToString(){
        StringBuffer szbMacro=new StringBuffer();
        // Fields are joined without escaping, so a comma in the name or keystrokes shifts every
        // later field. The output always ends with a trailing comma.
        szbMacro.append(m_szMacroName+",");
        szbMacro.append(m_szMacroHotkey+",");
        szbMacro.append(m_baModifiers[0]+",");
        szbMacro.append(m_baModifiers[1]+",");
        szbMacro.append(m_baModifiers[2]+",");
        szbMacro.append(m_bIncludeInMenu+",");
        szbMacro.append(m_szKeystrokes+",");
        szbMacro.append(m_szUserAccess+",");
        return szbMacro.toString();
    }

    /**
     * Creates and returns a clone of this object.
     * @return Macro
     * @throws CloneNotSupportedException
     */
    public Object clone() throws  CloneNotSupportedException {
        // This is a shallow copy: the clone shares the m_baModifiers array with the original, so
        // changing a modifier in one changes both.
        return super.clone();
    }
}
