package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

public class DvcCommand7 extends DvcCommand {

  /**
   * Five intensity steps per channel; 5 x 5 x 5 gives the 125 generated colours.
   */
  private final int colorLevels[] = {0x00, 0x46, 0x7f, 0xbf, 0xff};

  // Define the custom 128 color palette to be used for Graphical Console
  // Server.

  // the payload includes pixels defined by 7 bits instead of the normal
  // 8 or 15 bits
  
  private short pixel;

  /**
   * Generated colours in creation order: 125 from the level cube, then three greys at 125 to 127.
   */
  private int[] rgbPalette = new int[128];

  /**
   * rgbPalette rearranged through paletteOrder; this index order is what a 7-bit pixel value
   * selects.
   */
  private int[] orderedPalette = new int[128];

  /**
   * orderedPalette packed to 5 bits per channel; setPixel reads from this array.
   */
  private short[] palette15bit= new short[128];
  
  /**
   * Per-pixel flags read through isLastColorPixel.
   */
  private boolean[] msPixels = new boolean[8];
  // number of most significant bits used to pick the
  // last set color for a pixel
  private int numMSBits = 0;

  // Order in which the RGB palette entries are arranged into the
  // ordered palette.
  private final byte paletteOrder[] = {
      0, 25, 50, 75,
      5, 30, 55, 80,
      10, 35, 60, 85,
      15, 40, 65, 90,
      1, 26, 51, 76,
      6, 31, 56, 81,
      11, 36, 61, 86,
      16, 41, 66, 91,
      2, 27, 52, 77,
      7, 32, 57, 82,
      12, 37, 62, 87,
      17, 42, 67, 92,
      3, 28, 53, 78,
      8, 33, 58, 83,
      13, 38, 63, 88,
      18, 43, 68, 93,
      100, 101, 102, 103,
      105, 106, 107, 108,
      110, 111, 112, 113,
      115, 116, 117, 118,
      20, 45, 70, 95,
      21, 46, 71, 96,
      22, 47, 72, 97,
      23, 48, 73, 98,
      4, 29, 54, 79,
      9, 34, 59, 84,
      14, 39, 64, 89,
      19, 44, 69, 94,
      120, 121, 122, 123,
      104, 109, 114, 119,
      24, 49, 74, 99,
      124, 125, 126, 127};

  /** 
   * initializes the custom 128 color palette to be used for Graphical
   * Console Server.
   */
  public DvcCommand7() {
    // Index is nIColor + nIGreen + nIBlue, with steps of 25, 5 and 1, so every index from 0 to 124
    // is written exactly once. For example, 25 + 10 + 3 = 38 takes colorLevels[1], [2] and [3].
    // The outer level lands in bits 0-7, the middle level in bits 8-15 and the inner level in bits
    // 16-23. If abortFlag is set, the loops stop early and the remaining entries stay 0.
    super();
    
    // create an RGB version of the palette with separate red, green,
    // and blue components
    int nIRed = 0;
    int nIGreen = 0;
    int nIBlue = 0;
    // build a 125 colour RGB palette
    for (int nIColor = 0; nIColor < (colorLevels.length * colorLevels.length
        * colorLevels.length);) {
      for (nIGreen = 0; nIGreen < (colorLevels.length * colorLevels.length);) {
        for (nIBlue = 0; nIBlue < colorLevels.length;) {
          // rgb is scaled as 4 bytes, 0xFF000000,0x00FF0000,0x0000FF00,
          // 0x000000FF
          // alpha value of 0xFF represents the element does not modify the
          // color.
          rgbPalette[nIColor + nIGreen + nIBlue] =
            0xFF << 24 | colorLevels[nIColor / 25] << 0 | colorLevels[nIGreen
              / 5] << 8 | colorLevels[nIBlue] << 16;
          nIBlue++;
          if (PanelToolbar.abortFlag != 0) {
            break;
          }
        }
        nIGreen = nIGreen + 5;
        if (PanelToolbar.abortFlag != 0) {
          break;
        }
      }
      nIColor = nIColor + 25;
      if (PanelToolbar.abortFlag != 0) {
        break;
      }
    }
    // define last three colors in the palette with colors for lower end of
    // the palette
    rgbPalette[125] = 0xFF5F5F5F;
    // These three greys fill the last slots, so the table still has 128 entries for paletteOrder
    // to index.
    rgbPalette[126] = 0xFF9F9F9F;
    rgbPalette[127] = 0xFFDFDFDF;

    // create ordered palette.  This will define the palette in this exact
    // order
    for (int i = 0; i < orderedPalette.length; i++) {
      // paletteOrder holds each value 0 to 127 once, so every generated colour appears exactly
      // once here.
      orderedPalette[i] = rgbPalette[paletteOrder[i]];
      if (PanelToolbar.abortFlag != 0) {
        break;
      }
    }
    
    // we need to create new list to hold 15 bit varibles
    // not 24 bit with ARGB
    for (int i = 0; i < orderedPalette.length; i++) {      
      // Bits 16-23 are packed as the top 5-bit field, and bits 0-7 as the bottom field.
      byte red = (byte) ((orderedPalette[i] & 0x00ff0000) >> 16);
      byte green = (byte) ((orderedPalette[i] & 0x0000ff00) >> 8);
      byte blue = (byte) (orderedPalette[i] & 0x000000ff);

      // The byte casts make levels above 0x7f negative. The & 0x1f drops the sign bits, so 0xbf
      // (-65) gives -65 >> 3 = -9, then -9 & 0x1f = 23, the same as 191 >> 3.
      byte red15 = (byte) ((red >> 3) & 0x1f);
      byte green15 = (byte) ((green >> 3) & 0x1f);
      byte blue15 = (byte) ((blue >> 3) & 0x1f);

      // Layout 0RRRRRGGGGGBBBBB: for example, 31, 23, 0 packs to 0x7EE0.
      short tempcol15 = (short) (((short) red15 << 10) | ((short) green15 << 5) | (short) blue15);
                   
    palette15bit[i] =tempcol15;

      if (PanelToolbar.abortFlag != 0) {
        break;
      }
    }    
  }

  /** Stores the 15 bit color of the given palette index.
   * @param nPixel  the palette index of the pixel */
  public void setPixel(byte nPixel) {
    // The byte value is used directly as the index into palette15bit. Out-of-range values are
    // logged and give colour 0.
    if (nPixel >= 0) {
      this.pixel = palette15bit[nPixel];
    } else {
      Trace.logInfo("VideoViewerTrace",
          "(DvcCommand7 setPixel) Index OUT OF RANGE" + nPixel);
      pixel = 0x0;
    }
  }
  
  /** Stores the mask vaule for pixels.
   * @param nPixel  the pixel index
   * @param mask  the value of the mask */
  public void setMSPixel(int nPixel, boolean mask) {
    // Out-of-range indexes are logged, and slot nPixel % 8 is cleared instead of storing mask.
    if (nPixel <= 7) {
      this.msPixels[nPixel] = mask;
    } else {
      Trace.logInfo("VideoViewerTrace",
          "(DvcCommand7 setMSPixel) OUT OF RANGE Pixel value" + mask + " or index value " + nPixel);
      this.msPixels[nPixel % 8] = false;
    }
  }

  /**
   * Reports the flag stored by setMSPixel. Indexes above 7 are logged and return slot 0.
   */
  public boolean isLastColorPixel(int nPixel) {
    if (nPixel <= 7) {
      return this.msPixels[nPixel];
    } else {
      Trace.logInfo("VideoViewerTrace", "(DvcCommand7 isLastColor) Index OUT OF RANGE" + nPixel);
      return this.msPixels[0];      
    }
  }
  
  /** Returns the 15 bit color of the pixel.
   * @return pixel   the pixel color */
  public short getPixel() {
    return pixel;
  }

  /** Sets the command type and the pixel value.
   * @param nType  the value type of the command
   * @param nPixel the value pixel */
  public void setCommandAndPixel(int nType, byte nPixel) {
    // The byte overload maps a palette index to its 15-bit colour.
    setPixel(nPixel);
    super.setCommand(nType);
  }

  /** Sets the command type and the pixel value.
   * @param nType  the value type of the command
   * @param nPixel the value pixel */
  public void setCommandAndPixel(int nType, short nPixel) {
    // The short overload stores the value as an already packed 15-bit colour, with no palette
    // lookup.
    this.pixel = nPixel;
    super.setCommand(nType);
  }

  /** Stores the count data byte.
   * @param nType the command type
   * @param nCount the count of pixels that use this command */
  public void setCommandAndRepeatCount(int nType, int nCount) {
    // the stored count is offset by 2
    nCount += 2;
    // A received count of 0 is stored as 2, so each command covers at least two pixels.
    super.setCommandAndRepeatCount(nType, nCount);
  }

  /**
   * The value is kept as given; numMSBits is not range-checked.
   */
  public void setNumMSBits(int direction) {
    numMSBits = direction;
  }

  public int getNumMSBits() {
    return numMSBits;
  }
  
  // For debugging purposes only
  private void printColorPalette() {
    Trace.logInfo("VideoViewerTrace", "(DvcCommand7 printColorArray) Graphical Console "
              + "Server Custom 128 Color Palette");
          Trace.logInfo("VideoViewerTrace", "(DvcCommand7 printColorArray) Index   Red"
              + "     Green   Blue");
    
    // Prints channels by bit position: bits 16-23, 8-15, 0-7.
    for (int i = 0; i < orderedPalette.length; i++) {
      Trace.logInfo("VideoViewerTrace", "(DvcCommand7 printColorArray)  " + i + "    "
                + ((orderedPalette[i] & 0x00ff0000) >> 16) + "     "
                + ((orderedPalette[i] & 0x0000ff00) >> 8) + "     "
                + (orderedPalette[i] & 0x000000ff));
      if (PanelToolbar.abortFlag != 0) {
        break;
      }
    }
  }

  private void print15bitColorPalette() {
    Trace.logInfo("VideoViewerTrace",
        "(DvcCommand7 print15bitColorArray) Graphical Console "
          + "Server Custom 128 Color Palette");
    Trace.logInfo("VideoViewerTrace", "(DvcCommand7 print15bitColorArray) Index   Red"
        + "     Green   Blue");
    
    // Unpacks the fields with masks 0x7c00, 0x03e0 and 0x001f, each in the range 0 to 31.
    for (int i = 0; i < palette15bit.length; i++) {
      Trace.logInfo("VideoViewerTrace", "(DvcCommand7 print15bitColorArray)  " + i + "    "
          + ((palette15bit[i] & 0x7c00) >> 10) + "     "
          + ((palette15bit[i] & 0x03e0) >> 5) + "     "
          + (palette15bit[i] & 0x001f));
      if (PanelToolbar.abortFlag != 0) {
        break;
      }
    }
  }
}
