/*
 * Loads seven GIF icons from the class's images folder into a shared static array on the first
 * getIcon or getImageIcon call, then hands them out by index. Loading blocks until a MediaTracker
 * reports each image finished.
 */
package com.valtarex.vm;

import java.awt.Container;
import java.awt.MediaTracker;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons {
  private static final ResourceBundle resources    = ResourceBundle.getBundle("com.valtarex.vm.Res");
  /**
   * Slot order follows loadIcons, 0 floppy through 6 lock; an index outside 0 to 6 throws
   * ArrayIndexOutOfBoundsException.
   */
  private static       ImageIcon[]    icons        = new ImageIcon[7];
  private static       boolean        iconsLoaded = false;

  private static void loadIcons() {
    icons[0] = new ImageIcon(Icons.class.getResource("images/floppy.gif"));
    icons[1] = new ImageIcon(Icons.class.getResource("images/cddrive.gif"));
    icons[2] = new ImageIcon(Icons.class.getResource("images/removeabledisk.gif"));
    icons[3] = new ImageIcon(Icons.class.getResource("images/isomedia.gif"));
    icons[4] = new ImageIcon(Icons.class.getResource("images/vm.gif"));
    icons[5] = new ImageIcon(Icons.class.getResource("images/clear.gif"));
    icons[6] = new ImageIcon(Icons.class.getResource("images/lock.gif"));

    MediaTracker tracker = new MediaTracker(new Container());
    for(int i = 0; i < icons.length; ++i) {tracker.addImage(icons[i].getImage(), i);}
    // An interrupt during a wait is swallowed and the loop moves to the next image, so the icons
    // are still marked loaded.
    for(int i = 0; i < icons.length; ++i) {try{tracker.waitForID(i);} catch(InterruptedException e){} }
    iconsLoaded = true;
  }

  public static final Icon getIcon(int iIndex) {
    if( !iconsLoaded ) {loadIcons();}
    return icons[iIndex];
  }

  public static final ImageIcon getImageIcon(int iIndex) {
    if( !iconsLoaded ) {loadIcons();}
    return icons[iIndex];
  }

  public static final int getIconCount() {return icons.length;}
}
