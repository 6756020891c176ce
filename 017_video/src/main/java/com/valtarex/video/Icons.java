/*
 * Loads the toolbar's button images and their rollover variants from GIF resources stored beside
 * this class, and hands them out by index. Both image arrays and the loaded flag are static, so
 * all instances share one set. The set is filled on the first getIcon or getRolloverIcon call
 * through loadIcons, which then blocks in trackIcons until the tracker has waited on each image.
 * The integer constants index both arrays, so an image and its rollover image always share a slot.
 */
package com.valtarex.video;

import java.awt.Container;
import java.awt.MediaTracker;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons
 {

  /**
   * Indexes run without gaps from 0 to 65 and must stay below iconCount. A new constant needs a
   * larger iconCount and a loadIcon line in both halves of loadIcons; otherwise its slot stays
   * null and trackIcons throws a NullPointerException on it.
   */
  public static final int ALIGN_LOCAL_CURSOR = 0;
  public static final int REFRESH_SCREEN = 1;
  public static final int SINGLE_CURSOR_MODE = 2;
  public static final int CAPTURE_FILE = 3;
  public static final int CAPTURE_CLIPBOARD = 4;
  public static final int CONNECTED_USERS = 5;
  public static final int MACROS = 6;
  public static final int MACRO_GROUPS = 7;
  public static final int AUTO_VIDEO_ADJUST = 8;
  public static final int MANUAL_VIDEO_ADJUST = 9;
  public static final int SESSIONS_OPTIONS = 10;
  public static final int POWER_CONTROL = 11;
  public static final int VIRTUAL_MEDIA = 12;
  public static final int EXCLUSIVE_MODE = 13;
  public static final int CTL_ALT_DEL = 14;
  public static final int ALT_TAB = 15;
  public static final int ALT_ESC = 16;
  public static final int CTL_ESC = 17;
  public static final int ALT_SPACE = 18;
  public static final int ALT_ENTER = 19;
  public static final int ALT_HYPHEN = 20;
  public static final int ALT_F4 = 21;
  public static final int PRTSCRN = 22;
  public static final int ALT_PRTSCRN = 23;
  public static final int F1 = 24;
  public static final int PAUSE = 25;
  public static final int SUN_OPEN_EXECUTE = 26;
  public static final int SUN_HELP = 27;
  public static final int SUN_PROPS = 28;
  public static final int SUN_FRONT_SELECT = 29;
  public static final int SUN_STOP_A = 30;
  public static final int SUN_STOP_Q = 31;
  public static final int SUN_AGAIN = 32;
  public static final int SUN_UNDO = 33;
  public static final int SUN_COPY = 34;
  public static final int SUN_CUT = 35;
  public static final int SUN_PASTE = 36;
  public static final int SUN_FIND = 37;
  public static final int SUN_POWER = 38;
  public static final int VID_MUTE = 39;
  public static final int VOL_PLUS = 40;
  public static final int VOL_MINUS = 41;
  public static final int CTL_ALT_PLUS = 42;
  public static final int CTL_ALT_MINUS = 43;
  public static final int USER_01 = 44;
  public static final int USER_02 = 45;
  public static final int USER_03 = 46;
  public static final int USER_04 = 47;
  public static final int USER_05 = 48;
  public static final int USER_06 = 49;
  public static final int USER_07 = 50;
  public static final int USER_08 = 51;
  public static final int USER_09 = 52;
  public static final int USER_10 = 53;
  public static final int USER_11 = 54;
  public static final int USER_12 = 55;
  public static final int USER_13 = 56;
  public static final int USER_14 = 57;
  public static final int USER_15 = 58;
  public static final int USER_16 = 59;
  public static final int USER_17 = 60;
  public static final int USER_18 = 61;
  public static final int USER_19 = 62;
  public static final int USER_20 = 63;
  public static final int CTL_ALT_ESC  = 64;
  public static final int CTL_ALT_BKSPC  = 65;

  /**
   * Loaded when the class is initialized; if the bundle is missing, ResourceBundle.getBundle
   * throws MissingResourceException and the class cannot be initialized.
   */
  private static final ResourceBundle resourceBundle = ResourceBundle
    .getBundle("com.valtarex.video.Res");

  /**
   * Must be one more than the largest index constant, here 65 + 1 = 66.
   */
  private static final int iconCount = 66;

  /**
   * Static, so it is filled once and shared by every Icons instance; slot i holds the plain image
   * for index constant i.
   */
  protected static ImageIcon[] icons = new ImageIcon[iconCount];
  /**
   * Parallel to icons: slot i holds the rollover image for the same constant.
   */
  protected static ImageIcon[] rolloverIcons = new ImageIcon[iconCount];

  /**
   * Set only at the end of trackIcons; getIcon and getRolloverIcon test it to decide whether to
   * load.
   */
  protected static boolean iconsLoaded = false;

  /**
   * Icons.
   * 
   * loads the icons to be used
   */

  protected void loadIcons() {

    // Each constant gets its plain image here and its rollover image in the second block below.
    // The paths are relative, so Class.getResource resolves them under the com/valtarex/video
    // package directory on the classpath.
    icons[ALIGN_LOCAL_CURSOR] = loadIcon("images/align-local-cursor.gif");
    icons[REFRESH_SCREEN] = loadIcon("images/refresh-screen.gif");
    icons[SINGLE_CURSOR_MODE] = loadIcon("images/single-cursor-mode.gif");

    icons[CAPTURE_FILE] = loadIcon("images/capture-to-file.gif");
    icons[CAPTURE_CLIPBOARD] = loadIcon("images/capture-to-clipboard.gif");
    icons[CONNECTED_USERS] = loadIcon("images/connected-users.gif");

    icons[MACROS] = loadIcon("images/macros.gif");
    icons[MACRO_GROUPS] = loadIcon("images/macro-groups.gif");
    icons[AUTO_VIDEO_ADJUST] = loadIcon("images/automatic-video-adjust.gif");
    icons[MANUAL_VIDEO_ADJUST] = loadIcon("images/manual-video-adjust.gif");
    icons[SESSIONS_OPTIONS] = loadIcon("images/session-options.gif");
    icons[POWER_CONTROL] = loadIcon("images/power-control.gif");
    icons[VIRTUAL_MEDIA] = loadIcon("images/virtual-media.gif");
    icons[EXCLUSIVE_MODE] = loadIcon("images/exclusive-mode.gif");

    icons[CTL_ALT_DEL] = loadIcon("images/ctl-alt-del.gif");
    icons[ALT_TAB] = loadIcon("images/alt-tab.gif");
    icons[ALT_ESC] = loadIcon("images/alt-esc.gif");
    icons[CTL_ESC] = loadIcon("images/ctl-esc.gif");
    icons[ALT_SPACE] = loadIcon("images/alt-space.gif");
    icons[ALT_ENTER] = loadIcon("images/alt-enter.gif");
    icons[ALT_HYPHEN] = loadIcon("images/alt-hyphen.gif");
    icons[ALT_F4] = loadIcon("images/alt-f4.gif");
    icons[PRTSCRN] = loadIcon("images/prtscrn.gif");
    icons[ALT_PRTSCRN] = loadIcon("images/alt-prtscrn.gif");
    icons[F1] = loadIcon("images/f1.gif");
    icons[PAUSE] = loadIcon("images/pause.gif");

    icons[SUN_OPEN_EXECUTE] = loadIcon("images/sun-open-execute.gif");
    icons[SUN_HELP] = loadIcon("images/sun-help.gif");
    icons[SUN_PROPS] = loadIcon("images/sun-props-menu.gif");
    icons[SUN_FRONT_SELECT] = loadIcon("images/sun-front-select.gif");
    icons[SUN_STOP_A] = loadIcon("images/sun-stop-a.gif");
    icons[SUN_STOP_Q] = loadIcon("images/sun-stop-q.gif");
    icons[SUN_AGAIN] = loadIcon("images/sun-again.gif");
    icons[SUN_UNDO] = loadIcon("images/sun-undo.gif");
    icons[SUN_COPY] = loadIcon("images/sun-copy.gif");
    icons[SUN_CUT] = loadIcon("images/sun-cut.gif");
    icons[SUN_PASTE] = loadIcon("images/sun-paste.gif");
    icons[SUN_FIND] = loadIcon("images/sun-find.gif");
    icons[SUN_POWER] = loadIcon("images/sun-power-sleep.gif");
    icons[VID_MUTE] = loadIcon("images/sun-mute.gif");
    icons[VOL_PLUS] = loadIcon("images/sun-vol-plus.gif");
    icons[VOL_MINUS] = loadIcon("images/sun-vol-minus.gif");
    icons[CTL_ALT_PLUS] = loadIcon("images/ctl-alt-plus.gif");
    icons[CTL_ALT_MINUS] = loadIcon("images/ctl-alt-minus.gif");

    icons[USER_01] = loadIcon("images/user-01.gif");
    icons[USER_02] = loadIcon("images/user-02.gif");
    icons[USER_03] = loadIcon("images/user-03.gif");
    icons[USER_04] = loadIcon("images/user-04.gif");
    icons[USER_05] = loadIcon("images/user-05.gif");
    icons[USER_06] = loadIcon("images/user-06.gif");
    icons[USER_07] = loadIcon("images/user-07.gif");
    icons[USER_08] = loadIcon("images/user-08.gif");
    icons[USER_09] = loadIcon("images/user-09.gif");
    icons[USER_10] = loadIcon("images/user-10.gif");
    icons[USER_11] = loadIcon("images/user-11.gif");
    icons[USER_12] = loadIcon("images/user-12.gif");
    icons[USER_13] = loadIcon("images/user-13.gif");
    icons[USER_14] = loadIcon("images/user-14.gif");
    icons[USER_15] = loadIcon("images/user-15.gif");
    icons[USER_16] = loadIcon("images/user-16.gif");
    icons[USER_17] = loadIcon("images/user-17.gif");
    icons[USER_18] = loadIcon("images/user-18.gif");
    icons[USER_19] = loadIcon("images/user-19.gif");
    icons[USER_20] = loadIcon("images/user-20.gif");
    
    icons[CTL_ALT_ESC] = loadIcon("images/ctrl-alt-esc.gif");
    icons[CTL_ALT_BKSPC] = loadIcon("images/ctrl-alt-backspace.gif");


    // Most rollover file names are the plain name with "-rollover" inserted before the extension.
    rolloverIcons[ALIGN_LOCAL_CURSOR] = loadIcon("images/align-local-cursor-rollover.gif");
    rolloverIcons[REFRESH_SCREEN] = loadIcon("images/refresh-screen-rollover.gif");
    rolloverIcons[SINGLE_CURSOR_MODE] = loadIcon("images/single-cursor-mode-rollover.gif");

    rolloverIcons[CAPTURE_FILE] = loadIcon("images/capture-to-file-rollover.gif");
    rolloverIcons[CAPTURE_CLIPBOARD] = loadIcon("images/capture-to-clipboard-rollover.gif");
    rolloverIcons[CONNECTED_USERS] = loadIcon("images/connected-users-rollover.gif");

    rolloverIcons[MACROS] = loadIcon("images/macros-rollover.gif");
    rolloverIcons[MACRO_GROUPS] = loadIcon("images/macro-groups-rollover.gif");
    rolloverIcons[AUTO_VIDEO_ADJUST] = loadIcon("images/automatic-video-adjust-rollover.gif");
    rolloverIcons[MANUAL_VIDEO_ADJUST] = loadIcon("images/manual-video-adjust-rollover.gif");
    rolloverIcons[SESSIONS_OPTIONS] = loadIcon("images/session-options-rollover.gif");
    rolloverIcons[POWER_CONTROL] = loadIcon("images/power-control-rollover.gif");
    rolloverIcons[VIRTUAL_MEDIA] = loadIcon("images/virtual-media-rollover.gif");
    rolloverIcons[EXCLUSIVE_MODE] = loadIcon("images/exclusive-mode-rollover.gif");

    rolloverIcons[CTL_ALT_DEL] = loadIcon("images/ctl-alt-del-rollover.gif");
    rolloverIcons[ALT_TAB] = loadIcon("images/alt-tab-rollover.gif");
    rolloverIcons[ALT_ESC] = loadIcon("images/alt-esc-rollover.gif");
    rolloverIcons[CTL_ESC] = loadIcon("images/ctl-esc-rollover.gif");
    rolloverIcons[ALT_SPACE] = loadIcon("images/alt-space-rollover.gif");
    rolloverIcons[ALT_ENTER] = loadIcon("images/alt-enter-rollover.gif");
    rolloverIcons[ALT_HYPHEN] = loadIcon("images/alt-hyphen-rollover.gif");
    rolloverIcons[ALT_F4] = loadIcon("images/alt-f4-rollover.gif");
    rolloverIcons[PRTSCRN] = loadIcon("images/prtscrn-rollover.gif");
    rolloverIcons[ALT_PRTSCRN] = loadIcon("images/alt-prtscrn-rollover.gif");
    rolloverIcons[F1] = loadIcon("images/f1-rollover.gif");
    rolloverIcons[PAUSE] = loadIcon("images/pause-rollover.gif");

    rolloverIcons[SUN_OPEN_EXECUTE] = loadIcon("images/sun-open-execute-rollover.gif");
    rolloverIcons[SUN_HELP] = loadIcon("images/sun-help-rollover.gif");
    rolloverIcons[SUN_PROPS] = loadIcon("images/sun-props-menu-rollover.gif");
    rolloverIcons[SUN_FRONT_SELECT] = loadIcon("images/sun-front-select-rollover.gif");
    rolloverIcons[SUN_STOP_A] = loadIcon("images/sun-stop-a-rollover.gif");
    rolloverIcons[SUN_STOP_Q] = loadIcon("images/sun-stop-q-rollover.gif");
    rolloverIcons[SUN_AGAIN] = loadIcon("images/sun-again-rollover.gif");
    rolloverIcons[SUN_UNDO] = loadIcon("images/sun-undo-rollover.gif");
    rolloverIcons[SUN_COPY] = loadIcon("images/sun-copy-rollover.gif");
    rolloverIcons[SUN_CUT] = loadIcon("images/sun-cut-rollover.gif");
    rolloverIcons[SUN_PASTE] = loadIcon("images/sun-paste-rollover.gif");
    rolloverIcons[SUN_FIND] = loadIcon("images/sun-find-rollover.gif");
    rolloverIcons[SUN_POWER] = loadIcon("images/sun-power-sleep-rollover.gif");
    rolloverIcons[VID_MUTE] = loadIcon("images/sun-mute-rollover.gif");
    rolloverIcons[VOL_PLUS] = loadIcon("images/sun-vol-plus-rollover.gif");
    rolloverIcons[VOL_MINUS] = loadIcon("images/sun-vol-minus-rollover.gif");
    rolloverIcons[CTL_ALT_PLUS] = loadIcon("images/ctl-alt-plus-rollover.gif");
    rolloverIcons[CTL_ALT_MINUS] = loadIcon("images/ctl-alt-minus-rollover.gif");

    rolloverIcons[USER_01] = loadIcon("images/user-01-rollover.gif");
    rolloverIcons[USER_02] = loadIcon("images/user-02-rollover.gif");
    rolloverIcons[USER_03] = loadIcon("images/user-03-rollover.gif");
    rolloverIcons[USER_04] = loadIcon("images/user-04-rollover.gif");
    rolloverIcons[USER_05] = loadIcon("images/user-05-rollover.gif");
    rolloverIcons[USER_06] = loadIcon("images/user-06-rollover.gif");
    rolloverIcons[USER_07] = loadIcon("images/user-07-rollover.gif");
    rolloverIcons[USER_08] = loadIcon("images/user-08-rollover.gif");
    rolloverIcons[USER_09] = loadIcon("images/user-09-rollover.gif");
    rolloverIcons[USER_10] = loadIcon("images/user-10-rollover.gif");
    rolloverIcons[USER_11] = loadIcon("images/user-11-rollover.gif");
    rolloverIcons[USER_12] = loadIcon("images/user-12-rollover.gif");
    rolloverIcons[USER_13] = loadIcon("images/user-13-rollover.gif");
    rolloverIcons[USER_14] = loadIcon("images/user-14-rollover.gif");
    rolloverIcons[USER_15] = loadIcon("images/user-15-rollover.gif");
    rolloverIcons[USER_16] = loadIcon("images/user-16-rollover.gif");
    rolloverIcons[USER_17] = loadIcon("images/user-17-rollover.gif");
    rolloverIcons[USER_18] = loadIcon("images/user-18-rollover.gif");
    rolloverIcons[USER_19] = loadIcon("images/user-19-rollover.gif");
    rolloverIcons[USER_20] = loadIcon("images/user-20-rollover.gif");
    
    // These two rollover names use an underscore instead of a hyphen, so they must match the
    // resource files exactly as written.
    rolloverIcons[CTL_ALT_ESC] = loadIcon("images/ctrl-alt-esc_rollover.gif");
    rolloverIcons[CTL_ALT_BKSPC] = loadIcon("images/ctrl-alt-backspace_rollover.gif");

    // Passing icons.length (66) makes the tracker cover every slot of both arrays.
    trackIcons(icons.length);
  }

  /**
   * Registers every image with one MediaTracker, then waits on each one, so loading has finished
   * or failed before the flag is set. imagesInToolbar must not exceed the length of either array,
   * and every slot below it must be non-null.
   */
  protected void trackIcons(int imagesInToolbar) {
    // MediaTracker needs a component only as an image observer; an empty Container fills that role
    // without being shown.
    MediaTracker tracker = new MediaTracker(new Container());
    for (int i = 0; i < imagesInToolbar; i++) {
      // Plain images use tracker IDs 0 to imagesInToolbar - 1.
      tracker.addImage(icons[i].getImage(), i);
      if (PanelToolbar.abortFlag != 0) {
        break;
      }
    }
    for (int i = 0; i < imagesInToolbar; i++) {
      // Rollover IDs are offset by icons.length so they never collide with the plain ones. For
      // CAPTURE_FILE (3), the plain image is ID 3 and the rollover image is 66 + 3 = 69.
      tracker.addImage(rolloverIcons[i].getImage(), icons.length + i);
      if (PanelToolbar.abortFlag != 0) {
        break;
      }
    }
    // Waiting by ID, one at a time, blocks until that image has finished, errored or been aborted;
    // an interrupt just moves on to the next ID.
    for (int i = 0; i < imagesInToolbar; i++) {
      try {
        tracker.waitForID(i);
      } catch (InterruptedException ie) {}
      if (PanelToolbar.abortFlag != 0) {
        break;
      }
    }
    for (int i = 0; i < imagesInToolbar; i++) {
      try {
        tracker.waitForID(icons.length + i);
      } catch (InterruptedException ie) {}
      if (PanelToolbar.abortFlag != 0) {
        break;
      }
    }
    // Reached even when a wait was interrupted or the abort flag cut a loop short, so later calls
    // do not retry loading.
    iconsLoaded = true;
  }

  /**
   * Cached class used for resource lookups; it stays null until the first loadIcon call.
   */
  static Class iconClass;

  /**
   * Builds an ImageIcon from a resource path resolved relative to this class.
   */
  protected ImageIcon loadIcon(String icon) {
    Class fClass = iconClass;
    if (fClass == null) {
      // Resolves the class by name once and stores it in the static field so later calls reuse it.
      fClass = iconClass = classForName("com.valtarex.video.Icons");
    }
    // Class.getResource returns null when no resource matches the path.
    return new ImageIcon(fClass.getResource(icon));
  }

  /**
   * getIcon
   * 
   * @param icon     index of the icon
   * @return         the icon, loading all icons first if needed
   * 
   */

  public final Icon getIcon(int icon) {
    // The first call on any instance loads all 132 images and blocks until that finishes. icon
    // must be one of the index constants, 0 to 65; any other value throws
    // ArrayIndexOutOfBoundsException.
    if (!iconsLoaded)
      loadIcons();
    // Same index rule and lazy load as getRolloverIcon, which reads the parallel array.
    return icons[icon];
  }

  /**
   * getRolloverIcon
   * 
   * @param icon     index of the icon
   * @return         the rollover icon, loading all icons first if needed
   * 
   */
  public final Icon getRolloverIcon(int icon) {
    if (!iconsLoaded)
      loadIcons();
    return rolloverIcons[icon];
  }

  /**
   * getIconCount returns the number of icons in the array.
   * 
   * @return         the number of icons
   * 
   */
  public final int getIconCount() {
    // Always 66, the size both arrays were created with, whether or not the images have been
    // loaded.
    return icons.length;
  }

  /**
   * Class.forName declares the checked ClassNotFoundException; this turns it into an unchecked
   * error so loadIcon needs no try block.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // initCause returns Throwable, hence the cast; the original exception stays attached as the
      // cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
