/*
 * Button painted entirely by its own paintComponent: an optional icon at the left, then up to
 * three text lines, with a grayed icon and underlined highlight-colored text while the mouse is
 * over it. A mouse listener sets the hovered field and repaints. Sizes come from stored overrides
 * when set, otherwise from the icon and the font metrics of the same text lines that are painted.
 */
package com.valtarex.lib.gui.components;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.StringTokenizer;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.UIManager;

public class JButtonTask extends JButton {
  private boolean hovered = false;
  
  private final int iconGap = 2;
  
  private Dimension preferredSize = null;
  
  private Dimension minimumSize = null;
  
  public JButtonTask() {
    addMouseListener(new JButtonTask$1(this));
  }
  
  protected void paintComponent(Graphics graphics) {
    boolean flag = JTextFieldValtarex.flag;
    FontMetrics fontMetrics = getFontMetrics(getFont());
    Dimension dimension = getSize();
    if (isContentAreaFilled()) {
      graphics.setColor(getBackground());
      graphics.fillRect(0, 0, dimension.width, dimension.height);
    } 
    Icon icon = getIcon();
    if (this.hovered && icon != null)
      icon = getDisabledIcon(icon); 
    if (icon != null) {
      int i = 2;
      // Centers the icon vertically: a 30-pixel-high button with a 16-pixel icon puts it at y=7.
      int j = (dimension.height - icon.getIconHeight()) / 2;
      new Rectangle(i, j, icon.getIconWidth(), icon.getIconHeight());
      icon.paintIcon(this, graphics, i, j);
    } 
    if (this.hovered) {
      graphics.setColor(UIManager.getColor("textHighlight"));
      if (flag)
        graphics.setColor(getForeground()); 
    } else {
      graphics.setColor(getForeground());
    } 
    String[] lines = getTextLines();
    int n = 2;
    int i1 = 0;
    if (icon != null)
      n += icon.getIconWidth() + 2; 
    int line = 0;
    while (line < lines.length) {
      String str = lines[line];
      i1 += fontMetrics.getMaxAscent();
      graphics.drawString(str, n, i1);
      if (this.hovered) {
        int i4 = n + (int)fontMetrics.getStringBounds(str, graphics).getWidth();
        // The hover underline runs one pixel below the baseline, across the measured width of the
        // line.
        graphics.drawLine(n, i1 + 1, i4, i1 + 1);
      } 
      line++;
      if (flag)
        break; 
    } 
  }
  
  /**
   * Stores the size without calling the superclass, so getPreferredSize returns it as is; passing
   * null restores the computed size.
   */
  public void setPreferredSize(Dimension size) {
    this.preferredSize = size;
  }
  
  public void setMinimumSize(Dimension size) {
    this.minimumSize = size;
  }
  
  public Dimension getPreferredSize() {
    if (this.preferredSize != null)
      return this.preferredSize; 
    FontMetrics fontMetrics = getFontMetrics(getFont());
    Graphics graphics = getGraphics();
    String[] lines = getTextLines();
    // Each line gets maxAscent plus 2, plus 2 in total; two lines at ascent 12 give 30, which
    // beats a 16-pixel icon's 20, so 30 is the height.
    int i = lines.length * (fontMetrics.getMaxAscent() + 2) + 2;
    int j = 0;
    for (int line = 0; line < lines.length; line++) {
      Rectangle2D rectangle2D = fontMetrics.getStringBounds(lines[line], graphics);
      if ((int)rectangle2D.getWidth() > j)
        j = (int)rectangle2D.getWidth(); 
      if (JTextFieldValtarex.flag)
        break; 
    } 
    j += 2;
    int iconWidth = 0;
    int k = 0;
    Icon icon = getIcon();
    if (icon != null) {
      iconWidth = 2 + icon.getIconWidth() + 2;
      k = 2 + icon.getIconHeight() + 2;
    } 
    k = Math.max(k, i);
    // Width is the widest line plus 2, plus the icon width and two 2-pixel gaps when there is an
    // icon: a 50-pixel line and a 16-pixel icon give 72.
    return new Dimension(iconWidth + j, k);
  }
  
  public Dimension getMinimumSize() {
    if (this.minimumSize != null)
      return this.minimumSize; 
    return new Dimension(100, 50);
  }
  
  /** Splits the button text on newlines, keeping at most three lines. */
  public String[] getTextLines() {
    getFontMetrics(getFont());
    getGraphics();
    String str = getText();
    // StringTokenizer drops empty tokens, so blank lines vanish and empty text gives no lines;
    // lines past the third are neither painted nor measured.
    StringTokenizer stringTokenizer = new StringTokenizer(str, "\n");
    int i = stringTokenizer.countTokens();
    if (i > 3)
      i = 3; 
    String[] lines = new String[i];
    int line = 0;
    while (line < i) {
      lines[line] = stringTokenizer.nextToken();
      line++;
      if (JTextFieldValtarex.flag)
        break; 
    } 
    return lines;
  }
  
  void jButton1_mouseEntered(MouseEvent event) {
    this.hovered = true;
    repaint();
  }
  
  void jButton1_mouseExited(MouseEvent event) {
    this.hovered = false;
    repaint();
  }
  
  public Icon getDisabledIcon(Icon icon) {
    Image image = GrayFilter.createDisabledImage(((ImageIcon)icon).getImage());
    return new ImageIcon(image);
  }
  
  public boolean isFocusTraversable() {
    return false;
  }
}
