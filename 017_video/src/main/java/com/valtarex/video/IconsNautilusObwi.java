/*
 * Supplies one concrete icon set for the Icons base class by filling the inherited icons and
 * rolloverIcons arrays from GIF resources under images/. loadIcons writes indices 0 through 43 of
 * both arrays. Each normal image is paired with a rollover image at the same index, whose name
 * adds "-rollover" before ".gif". It then passes the count 44 to trackIcons. Any code that reads a
 * slot by index depends on this fixed order, so the two arrays must stay aligned. A static block
 * also looks up the com.valtarex.video.Res bundle when the class is first initialized.
 */
package com.valtarex.video;

import java.util.ResourceBundle;

/**
 * The arrays written by loadIcons are not declared here but inherited from Icons, so each must
 * hold at least 44 elements or the first write past its end throws ArrayIndexOutOfBoundsException.
 */
public class IconsNautilusObwi extends Icons
{
    /** Get the current ResourceBundle for language specific strings **/
    private static final ResourceBundle resourceBundle2;

    /**
     * Loads the bundle once when the class initializes. If com.valtarex.video.Res cannot be found,
     * getBundle throws MissingResourceException and the class fails to initialize.
     */
    static
    {
        // The field is static final, so all instances of this class share the one bundle, looked
        // up with the default locale at class initialization.
        resourceBundle2 = ResourceBundle.getBundle( "com.valtarex.video.Res");
    }

    /**
     * Each slot gets exactly one assignment, so calling this again replaces the earlier images
     * rather than adding to them.
     */
    protected void loadIcons()
    {
        // Load the icon set which is referred to in the Icon base class
        icons[0] = loadIcon("images/align-local-cursor.gif");
        // The pairing rule shows at slot 13, which loads "images/exclusive-mode.gif" here and
        // "images/exclusive-mode-rollover.gif" into rolloverIcons[13] below.
        icons[1] = loadIcon("images/refresh-screen.gif");
        icons[2] = loadIcon("images/single-cursor-mode.gif");
        icons[3] = loadIcon("images/capture-to-file.gif");
        icons[4] = loadIcon("images/capture-to-clipboard.gif");
        icons[5] = loadIcon("images/connected-users.gif");
        icons[6] = loadIcon("images/macros.gif");
        icons[7] = loadIcon("images/macro-groups.gif");
        icons[8] = loadIcon("images/automatic-video-adjust.gif");
        icons[9] = loadIcon("images/manual-video-adjust.gif");
        icons[10] = loadIcon("images/session-options.gif");
        icons[11] = loadIcon("images/power-control.gif");
        icons[12] = loadIcon("images/virtual-media.gif");
        icons[13] = loadIcon("images/exclusive-mode.gif");
        // From slot 14 the image names are key combinations, starting with ctl-alt-del at 14 and
        // running through pause at 25.
        icons[14] = loadIcon("images/ctl-alt-del.gif");
        icons[15] = loadIcon("images/alt-tab.gif");
        icons[16] = loadIcon("images/alt-esc.gif");
        icons[17] = loadIcon("images/ctl-esc.gif");
        icons[18] = loadIcon("images/alt-space.gif");
        icons[19] = loadIcon("images/alt-enter.gif");
        icons[20] = loadIcon("images/alt-hyphen.gif");
        icons[21] = loadIcon("images/alt-f4.gif");
        icons[22] = loadIcon("images/prtscrn.gif");
        icons[23] = loadIcon("images/alt-prtscrn.gif");
        icons[24] = loadIcon("images/f1.gif");
        icons[25] = loadIcon("images/pause.gif");
        // Slots 26 through 41 use the sun- prefixed images, sixteen in all.
        icons[26] = loadIcon("images/sun-open-execute.gif");
        icons[27] = loadIcon("images/sun-help.gif");
        icons[28] = loadIcon("images/sun-props-menu.gif");
        icons[29] = loadIcon("images/sun-front-select.gif");
        icons[30] = loadIcon("images/sun-stop-a.gif");
        icons[31] = loadIcon("images/sun-stop-q.gif");
        icons[32] = loadIcon("images/sun-again.gif");
        icons[33] = loadIcon("images/sun-undo.gif");
        icons[34] = loadIcon("images/sun-copy.gif");
        icons[35] = loadIcon("images/sun-cut.gif");
        icons[36] = loadIcon("images/sun-paste.gif");
        icons[37] = loadIcon("images/sun-find.gif");
        icons[38] = loadIcon("images/sun-power-sleep.gif");
        icons[39] = loadIcon("images/sun-mute.gif");
        icons[40] = loadIcon("images/sun-vol-plus.gif");
        icons[41] = loadIcon("images/sun-vol-minus.gif");
        // Slots 42 and 43 close the list, making 43 the highest index, which is why 44 is passed
        // to trackIcons below.
        icons[42] = loadIcon("images/ctl-alt-plus.gif");
        icons[43] = loadIcon("images/ctl-alt-minus.gif");

        // Rollover slots follow the same index order as the icons above; adding or moving an entry
        // in one list without the matching change in the other pairs an image with the wrong
        // rollover.
        rolloverIcons[0] = loadIcon("images/align-local-cursor-rollover.gif");
        rolloverIcons[1] = loadIcon("images/refresh-screen-rollover.gif");
        rolloverIcons[2] = loadIcon("images/single-cursor-mode-rollover.gif");
        rolloverIcons[3] = loadIcon("images/capture-to-file-rollover.gif");
        rolloverIcons[4] = loadIcon("images/capture-to-clipboard-rollover.gif");
        rolloverIcons[5] = loadIcon("images/connected-users-rollover.gif");
        rolloverIcons[6] = loadIcon("images/macros-rollover.gif");
        rolloverIcons[7] = loadIcon("images/macro-groups-rollover.gif");
        rolloverIcons[8] = loadIcon("images/automatic-video-adjust-rollover.gif");
        rolloverIcons[9] = loadIcon("images/manual-video-adjust-rollover.gif");
        rolloverIcons[10] = loadIcon("images/session-options-rollover.gif");
        rolloverIcons[11] = loadIcon("images/power-control-rollover.gif");
        rolloverIcons[12] = loadIcon("images/virtual-media-rollover.gif");
        rolloverIcons[13] = loadIcon("images/exclusive-mode-rollover.gif");
        rolloverIcons[14] = loadIcon("images/ctl-alt-del-rollover.gif");
        rolloverIcons[15] = loadIcon("images/alt-tab-rollover.gif");
        rolloverIcons[16] = loadIcon("images/alt-esc-rollover.gif");
        rolloverIcons[17] = loadIcon("images/ctl-esc-rollover.gif");
        rolloverIcons[18] = loadIcon("images/alt-space-rollover.gif");
        rolloverIcons[19] = loadIcon("images/alt-enter-rollover.gif");
        rolloverIcons[20] = loadIcon("images/alt-hyphen-rollover.gif");
        rolloverIcons[21] = loadIcon("images/alt-f4-rollover.gif");
        rolloverIcons[22] = loadIcon("images/prtscrn-rollover.gif");
        rolloverIcons[23] = loadIcon("images/alt-prtscrn-rollover.gif");
        rolloverIcons[24] = loadIcon("images/f1-rollover.gif");
        rolloverIcons[25] = loadIcon("images/pause-rollover.gif");
        rolloverIcons[26] = loadIcon("images/sun-open-execute-rollover.gif");
        rolloverIcons[27] = loadIcon("images/sun-help-rollover.gif");
        rolloverIcons[28] = loadIcon("images/sun-props-menu-rollover.gif");
        rolloverIcons[29] = loadIcon("images/sun-front-select-rollover.gif");
        rolloverIcons[30] = loadIcon("images/sun-stop-a-rollover.gif");
        rolloverIcons[31] = loadIcon("images/sun-stop-q-rollover.gif");
        rolloverIcons[32] = loadIcon("images/sun-again-rollover.gif");
        rolloverIcons[33] = loadIcon("images/sun-undo-rollover.gif");
        rolloverIcons[34] = loadIcon("images/sun-copy-rollover.gif");
        rolloverIcons[35] = loadIcon("images/sun-cut-rollover.gif");
        rolloverIcons[36] = loadIcon("images/sun-paste-rollover.gif");
        rolloverIcons[37] = loadIcon("images/sun-find-rollover.gif");
        rolloverIcons[38] = loadIcon("images/sun-power-sleep-rollover.gif");
        rolloverIcons[39] = loadIcon("images/sun-mute-rollover.gif");
        rolloverIcons[40] = loadIcon("images/sun-vol-plus-rollover.gif");
        rolloverIcons[41] = loadIcon("images/sun-vol-minus-rollover.gif");
        rolloverIcons[42] = loadIcon("images/ctl-alt-plus-rollover.gif");
        // The rollover list ends at index 43, matching the last normal icon.
        rolloverIcons[43] = loadIcon("images/ctl-alt-minus-rollover.gif");

        // The count is a literal equal to the filled slots 0 through 43, so adding an icon means
        // raising it by hand.
        trackIcons(44);
    }

}
