/*
 * Builds one key button of an on-screen keyboard inside the macro dialog from a text definition,
 * then relabels it as modifier keys change. The constructor parses comma-separated name:value
 * entries into the key's type, USB code, bounds, per-modifier labels and icons. It then sets the
 * first face and bounds and attaches an action listener that holds both the key and the dialog.
 * setState, which other classes reach through the static callSetState, keeps a bitmask of active
 * modifiers in modifierState and picks the label for the resulting combination. getDialog exposes
 * the owning dialog the same way.
 */
package com.valtarex.video;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A JButton whose face depends on the modifier state; its fields are package-private and so
 * readable by other classes in the package.
 */
class JDialogCreateEditMacro$JButtonMacroKey extends JButton {
    /**
     * Key kind from the type entry: 0 NORMAL, 1 LSHIFT, 2 RSHIFT, 3 CTRL, 4 ALT, 5 CAPS-LOCK, 6
     * NUM-LOCK, 7 NUMPAD, 8 ALT-GR, 9 HAN-ZEN, 10 SUN-KEYS; setState compares its modifierKeyType
     * argument against these same codes.
     */
    int keyType;
    /**
     * Parsed from the usb entry and stays 0 when the definition has none.
     */
    int usbCode;
    int positionX;
    int positionY;
    int width;
    int height;
    /**
     * Labels for each modifier combination; a value starting with KEY_ is replaced by its
     * localized text during parsing, and an empty string means none was given.
     */
    String textNormal;
    String textNormalExt;
    String textShift;
    String textShiftExt;
    String textCapsLock;
    String textCapsLockExt;
    /**
     * When present, an icon takes precedence over the matching text label; null means the text is
     * shown instead.
     */
    ImageIcon iconNormal;
    ImageIcon iconShift;
    String textNumLock;
    String textNumLockExt;
    ImageIcon iconNumLock;
    String textAltGr;
    ImageIcon iconAltGr;
    String textHanZen;
    ImageIcon iconHanZen;
    String textShiftAltGr;
    /**
     * Bitmask of the modifier bits applied through setState; only the exact values matched in
     * setState change the label.
     */
    int modifierState;
    private final JDialogCreateEditMacro dialog;
    
    // The definition is a comma-separated list of "name:value" entries.
    private JDialogCreateEditMacro$JButtonMacroKey(JDialogCreateEditMacro dialog, String definition) throws ExceptionRequestFailed {
        // Defaults apply to any entry left out, so an empty definition, which splits into one
        // empty entry matching no prefix, yields a blank 20x20 NORMAL key at 0,0.
        this.keyType = 0;
        this.usbCode = 0;
        this.positionX = 0;
        this.positionY = 0;
        this.width = 20;
        this.height = 20;
        this.textNormal = "";
        this.textNormalExt = "";
        this.textShift = "";
        this.textShiftExt = "";
        this.textCapsLock = "";
        this.textCapsLockExt = "";
        this.iconNormal = null;
        this.iconShift = null;
        this.textNumLock = "";
        this.textNumLockExt = "";
        this.iconNumLock = null;
        this.textAltGr = "";
        this.iconAltGr = null;
        this.textHanZen = "";
        this.iconHanZen = null;
        this.textShiftAltGr = "";
        this.modifierState = 0;
        this.dialog = dialog;
        // Splitting on commas means no value may contain a comma, so a comma label is written as
        // COMMA, which only textNormal and textCapsLock translate. Each entry is tested against
        // every prefix, entries matching none are skipped, and a repeated name keeps its last
        // value.
        final String[] entries = definition.split(",");
        for (int i = 0; i < entries.length; ++i) {
            // Type names match case-insensitively; an unknown name aborts the whole key with
            // ExceptionRequestFailed.
            if (entries[i].startsWith("type:")) {
                String str = entries[i].substring(5);
                if (str.compareToIgnoreCase("NORMAL") == 0) {
                    this.keyType = 0;
                }
                else if (str.compareToIgnoreCase("LSHIFT") == 0) {
                    this.keyType = 1;
                }
                else if (str.compareToIgnoreCase("RSHIFT") == 0) {
                    this.keyType = 2;
                }
                else if (str.compareToIgnoreCase("CTRL") == 0) {
                    this.keyType = 3;
                }
                else if (str.compareToIgnoreCase("ALT") == 0) {
                    this.keyType = 4;
                }
                else if (str.compareToIgnoreCase("CAPS-LOCK") == 0) {
                    this.keyType = 5;
                }
                else if (str.compareToIgnoreCase("NUM-LOCK") == 0) {
                    this.keyType = 6;
                }
                else if (str.compareToIgnoreCase("NUMPAD") == 0) {
                    this.keyType = 7;
                }
                else if (str.compareToIgnoreCase("ALT-GR") == 0) {
                    this.keyType = 8;
                }
                else if (str.compareToIgnoreCase("HAN-ZEN") == 0) {
                    this.keyType = 9;
                }
                else if (str.compareToIgnoreCase("SUN-KEYS") == 0) {
                    this.keyType = 10;
                }
                else {
                    throw new ExceptionRequestFailed("Unrecognized key type");
                }
            }
            // Numbers are parsed without trimming, so an entry like "usb: 4" fails the parse and
            // surfaces as ExceptionRequestFailed rather than NumberFormatException.
            if (entries[i].startsWith("usb:")) {
                final String value = entries[i].substring(4);
                try {
                    this.usbCode = new Integer(value);
                }
                catch (NumberFormatException ex) {
                    throw new ExceptionRequestFailed("Incorrect USB value");
                }
            }
            if (entries[i].startsWith("x:")) {
                final String value = entries[i].substring(2);
                try {
                    this.positionX = new Integer(value);
                }
                catch (NumberFormatException ex) {
                    throw new ExceptionRequestFailed("Incorrect X value");
                }
            }
            if (entries[i].startsWith("y:")) {
                final String value = entries[i].substring(2);
                try {
                    this.positionY = new Integer(value);
                }
                catch (NumberFormatException ex) {
                    throw new ExceptionRequestFailed("Incorrect Y value");
                }
            }
            if (entries[i].startsWith("width:")) {
                final String value = entries[i].substring(6);
                try {
                    this.width = new Integer(value);
                }
                catch (NumberFormatException ex) {
                    throw new ExceptionRequestFailed("Incorrect Width value");
                }
            }
            if (entries[i].startsWith("height:")) {
                final String value = entries[i].substring(7);
                try {
                    this.height = new Integer(value);
                }
                catch (NumberFormatException ex) {
                    throw new ExceptionRequestFailed("Incorrect Height value");
                }
            }
            // Example: "textNormal: a " trims to "a", "textNormal:COMMA" becomes ",", and
            // "textNormal:KEY_X" is replaced by the localization entry for KEY_X.
            if (entries[i].startsWith("textNormal:")) {
                this.textNormal = entries[i].substring(11).trim();
                if (this.textNormal.compareToIgnoreCase("COMMA") == 0) {
                    this.textNormal = ",";
                }
                if (this.textNormal.startsWith("KEY_")) {
                    this.textNormal = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(this.textNormal);
                }
            }
            if (entries[i].startsWith("textNormalExt:")) {
                this.textNormalExt = entries[i].substring(14).trim();
                if (this.textNormalExt.startsWith("KEY_")) {
                    this.textNormalExt = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(this.textNormalExt);
                }
            }
            if (entries[i].startsWith("textShift:")) {
                this.textShift = entries[i].substring(10).trim();
                if (this.textShift.startsWith("KEY_")) {
                    this.textShift = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(this.textShift);
                }
            }
            if (entries[i].startsWith("textShiftExt:")) {
                this.textShiftExt = entries[i].substring(13).trim();
                if (this.textShiftExt.startsWith("KEY_")) {
                    this.textShiftExt = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(this.textShiftExt);
                }
            }
            if (entries[i].startsWith("textCapsLock:")) {
                this.textCapsLock = entries[i].substring(13).trim();
                if (this.textCapsLock.compareToIgnoreCase("COMMA") == 0) {
                    this.textCapsLock = ",";
                }
                if (this.textCapsLock.startsWith("KEY_")) {
                    this.textCapsLock = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(this.textCapsLock);
                }
            }
            if (entries[i].startsWith("textCapsLockExt:")) {
                this.textCapsLockExt = entries[i].substring(16).trim();
                if (this.textCapsLockExt.startsWith("KEY_")) {
                    this.textCapsLockExt = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(this.textCapsLockExt);
                }
            }
            if (entries[i].startsWith("textAltGr:")) {
                this.textAltGr = entries[i].substring(10).trim();
                if (this.textAltGr.startsWith("KEY_")) {
                    this.textAltGr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(this.textAltGr);
                }
            }
            // textHanZen is trimmed but, unlike the other labels, gets neither COMMA nor KEY_
            // handling.
            if (entries[i].startsWith("textHanZen:")) {
                this.textHanZen = entries[i].substring(11).trim();
            }
            if (entries[i].startsWith("textShiftAltGr:")) {
                this.textShiftAltGr = entries[i].substring(15).trim();
                if (this.textShiftAltGr.startsWith("KEY_")) {
                    this.textShiftAltGr = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(this.textShiftAltGr);
                }
            }
            if (entries[i].startsWith("textNumLock:")) {
                this.textNumLock = entries[i].substring(12).trim();
                if (this.textNumLock.startsWith("KEY_")) {
                    this.textNumLock = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(this.textNumLock);
                }
            }
            if (entries[i].startsWith("textNumLockExt:")) {
                this.textNumLockExt = entries[i].substring(15).trim();
                if (this.textNumLockExt.startsWith("KEY_")) {
                    this.textNumLockExt = JDialogCreateEditMacro.getKeyboardLocalization().getProperty(this.textNumLockExt);
                }
            }
            // Icon names resolve under images/ relative to JDialogCreateEditMacro's package
            // through Class.getResource, so iconNormal:enter.png loads images/enter.png from
            // there.
            if (entries[i].startsWith("iconNormal:")) {
                final String path = "images/" + entries[i].substring(11).trim();
                this.iconNormal = new ImageIcon(JDialogCreateEditMacro.class.getResource(path));
            }
            if (entries[i].startsWith("iconShift:")) {
                final String path = "images/" + entries[i].substring(10).trim();
                this.iconShift = new ImageIcon(JDialogCreateEditMacro.class.getResource(path));
            }
            if (entries[i].startsWith("iconNumLock:")) {
                final String path = "images/" + entries[i].substring(12).trim();
                this.iconNumLock = new ImageIcon(JDialogCreateEditMacro.class.getResource(path));
            }
            if (entries[i].startsWith("iconAltGr:")) {
                final String path = "images/" + entries[i].substring(10).trim();
                this.iconAltGr = new ImageIcon(JDialogCreateEditMacro.class.getResource(path));
            }
            if (entries[i].startsWith("iconHanZen:")) {
                final String path = "images/" + entries[i].substring(11).trim();
                this.iconHanZen = new ImageIcon(JDialogCreateEditMacro.class.getResource(path));
            }
        }
        // Tahoma at 9 points with zero margins keeps labels inside small bounds such as the
        // default 20x20.
        this.setFont(new Font("Tahoma", 0, 9));
        this.setMargin(new Insets(0, 0, 0, 0));
        // The first face matches state 0 in setState: the normal icon if one was given, else the
        // normal text.
        if (this.iconNormal == null) {
            this.setText(this.textNormal);
        }
        else {
            this.setIcon(this.iconNormal);
        }
        // Absolute bounds from the definition; a layout manager on the parent container would
        // override them.
        this.setBounds(this.positionX, this.positionY, this.width, this.height);
        this.setVisible(true);
        // Not focusable, so clicking a key leaves keyboard focus where it was.
        this.setFocusable(false);
        this.repaint();
        // The listener receives both this key and the dialog, and decides what a click does.
        this.addActionListener(new JDialogCreateEditMacro$JButtonMacroKey$1(this, dialog));
    }
    
    /**
     * Returns the code from the usb entry, or 0 if none was given.
     */
    private int getUsbCode() {
        return this.usbCode;
    }
    
    // Sets or clears the modifier bit and shows the text or icon that fits the current modifiers.
    private void setState(final boolean pressed, final int stateBit, final int modifierKeyType) {
        // Only NORMAL (0) and NUMPAD (7) keys react; every other key type returns without touching
        // modifierState.
        switch (this.keyType) {
            case 0: {
                // A NORMAL key follows LSHIFT, RSHIFT, CTRL, ALT, CAPS-LOCK, ALT-GR and HAN-ZEN
                // changes; NUM-LOCK, NUMPAD and other types return before the bit is touched.
                if (modifierKeyType != 4 && modifierKeyType != 3 && modifierKeyType != 8 && modifierKeyType != 9
                        && modifierKeyType != 1 && modifierKeyType != 2 && modifierKeyType != 5) {
                    return;
                }
                if (pressed) {
                    this.modifierState |= stateBit;
                }
                else {
                    this.modifierState &= ~stateBit;
                }
                // The label comes from the exact combined mask, using the caller's bit values.
                // Example: from 0, pressing with stateBit 8 gives 8 and the AltGr label, then
                // stateBit 1 gives 9 and textShiftAltGr, and releasing 8 gives 1 and the shift
                // label. A mask with no case, such as 5, leaves the current label in place.
                switch (this.modifierState) {
                    case 0: {
                        // Each branch clears whichever of text or icon it does not use, so
                        // switching between an icon face and a text face never leaves both
                        // showing.
                        if (this.iconNormal == null) {
                            this.setText(this.textNormal);
                            this.setIcon(null);
                        }
                        else {
                            this.setIcon(this.iconNormal);
                            this.setText("");
                        }
                        break;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        if (this.iconShift == null) {
                            this.setText(this.textShift);
                            this.setIcon(null);
                        }
                        else {
                            this.setIcon(this.iconShift);
                            this.setText("");
                        }
                        break;
                    }
                    // Mask 4 shows textCapsLock, falling back to textShift when it is empty; an
                    // iconShift still wins over both.
                    case 4: {
                        if (this.iconShift == null) {
                            if (this.textCapsLock.length() > 0) {
                                this.setText(this.textCapsLock);
                            }
                            else {
                                this.setText(this.textShift);
                            }
                            this.setIcon(null);
                        }
                        else {
                            this.setIcon(this.iconShift);
                            this.setText("");
                        }
                        break;
                    }
                    case 8: {
                        if (this.iconAltGr == null) {
                            this.setText(this.textAltGr);
                            this.setIcon(null);
                        }
                        else {
                            this.setIcon(this.iconAltGr);
                            this.setText("");
                        }
                        break;
                    }
                    // Masks 9 to 11 have no icon form and show textShiftAltGr even when it is
                    // empty.
                    case 9:
                    case 10:
                    case 11: {
                        this.setText(this.textShiftAltGr);
                        this.setIcon(null);
                        break;
                    }
                    case 16: {
                        if (this.iconHanZen == null) {
                            this.setText(this.textHanZen);
                            this.setIcon(null);
                        }
                        else {
                            this.setIcon(this.iconHanZen);
                            this.setText("");
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return;
            }
            // NUMPAD keys skip the NORMAL branch and continue below, where only NUM-LOCK (6) and
            // ALT-GR (8) modifier types are handled.
            case 7: {
                break;
            }
            default: {
                return;
            }
        }
        // Mask 64 shows the NumLock face and mask 0 the normal one; pressing with stateBit 64 from
        // 0 switches to textNumLock or iconNumLock, and releasing returns to the normal face.
        if (modifierKeyType == 6) {
            if (pressed) {
                this.modifierState |= stateBit;
            }
            else {
                this.modifierState &= ~stateBit;
            }
            switch (this.modifierState) {
                case 0: {
                    if (this.iconNormal == null) {
                        this.setText(this.textNormal);
                        this.setIcon(null);
                    }
                    else {
                        this.setIcon(this.iconNormal);
                        this.setText("");
                    }
                    break;
                }
                case 64: {
                    if (this.iconNumLock == null) {
                        this.setText(this.textNumLock);
                        this.setIcon(null);
                    }
                    else {
                        this.setIcon(this.iconNumLock);
                        this.setText("");
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            return;
        }
        if (modifierKeyType == 8) {
            if (pressed) {
                this.modifierState |= stateBit;
            }
            else {
                this.modifierState &= ~stateBit;
            }
            // This tests the value 8 in the mask whatever stateBit was passed; while it is set the
            // numpad key shows neither text nor icon.
            if ((this.modifierState & 8) != 0) {
                this.setText("");
                this.setIcon(null);
                return;
            }
            switch (this.modifierState) {
                case 0: {
                    if (this.iconNormal == null) {
                        this.setText(this.textNormal);
                        this.setIcon(null);
                    }
                    else {
                        this.setIcon(this.iconNormal);
                        this.setText("");
                    }
                    break;
                }
                case 64: {
                    if (this.iconNumLock == null) {
                        this.setText(this.textNumLock);
                        this.setIcon(null);
                    }
                    else {
                        this.setIcon(this.iconNumLock);
                        this.setText("");
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Lets code outside this class reach the private constructor; the third argument only selects
     * this overload and is not used.
     */
    JDialogCreateEditMacro$JButtonMacroKey(JDialogCreateEditMacro dialog, String definition, JDialogCreateEditMacro$1 ignored) throws ExceptionRequestFailed {
        this(dialog, definition);
    }
    
    /**
     * Static bridge that lets other classes in the package drive the private setState on a given
     * key.
     */
    static void callSetState(JDialogCreateEditMacro$JButtonMacroKey key, boolean pressed, int stateBit, int modifierKeyType) {
        key.setState(pressed, stateBit, modifierKeyType);
    }
    
    /**
     * Returns the dialog the key was built for, as stored by the constructor.
     */
    static JDialogCreateEditMacro getDialog(JDialogCreateEditMacro$JButtonMacroKey key) {
        return key.dialog;
    }
}
