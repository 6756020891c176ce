package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

/**
 * EndianXForm class.
 * 
 * Contains transForm routines between big-endian and little-endian
 * byte ordering.
 */
public class EndianXForm {

  private EndianXForm() {
  	super();
	}

  /**
   * transForm.
   *
   * Does the physical convert of bytes from big to little endian or
   * little to big endian.
   *
   * @param nShort 16bit value to be convert.
   * @return       converted value
   */

  static public short transForm(short nShort) {

  	// For example, 0x1234 becomes 0x3412. The & 0x00ff after >> 8 removes the sign extension that
  	// a high byte of 0x80 or more would bring.
  	return (short)(((nShort & 0x00ff) << 8)
                 | (((nShort & 0xff00) >> 8)& 0x00ff));

	}

  /**
   * transForm.
   *
   * Does the physical convert of bytes from big to little endian or
   * little to big endian.
   *
   * @param nInt  32bit value to be convert.
   * @return      converted value
   */
  static public int transForm(int nInt) {

  	// Swaps the bytes in each half and then swaps the halves, so 0x11223344 becomes 0x44332211.
  	// The & 0xffff stops a negative low half from overwriting the upper 16 bits.
  	return ( (int)transForm((short) nInt) << 16 
           | (((int)transForm((short) (nInt >> 16))) & 0xffff));
 
  }

  /**
   * transForm.
   *
   * Does the physical convert of bytes from big to little endian or
   * little to big endian.
   *
   * @param nLong  64bit value to be convert.
   * @return       converted value
   */
  static public long transForm(long nLong) {

  	// The same scheme applied to two 32-bit halves. The & 0xffffffffL keeps the sign of the low
  	// half out of the upper word.
  	return ( (long)transForm((int) nLong) << 32
           | ((long) transForm((int) (nLong >> 32)) & 0xffffffffL));
 
  }

  /**
   * transForm.
   * 
   * Does the physical convert of bytes from big to little endian or
   * little to big endian.
   *
   * - Input is a block of bytes, that must be reorderd. 
   * - Output is a converted block of bytes with convert order.
   *
   * @param abyBytes   bytes to be convert.
   * @return           converted value
   */
  static public byte[] transForm(byte[] abyBytes) {

  		try {
    		// Returns a reversed copy and never changes the input. An empty array gives an empty
    		// array. Null input is logged and gives null.
    		byte[] abyValues = new byte[abyBytes.length];

        for (int nI= 0, nJ= abyBytes.length - 1; nI < abyBytes.length; 
                  nI++, nJ--) {
	    		abyValues[nI] = abyBytes[nJ];
          // An abort leaves the rest of the copy zero-filled.
          if (PanelToolbar.abortFlag != 0) {
            break;
          }
  			}
        return abyValues; 

    } catch(NullPointerException e) {
        Trace.logError("VideoViewer", "(EndianXForm transform) abyValues null",e); 
    }
    return null;
  }

  /**
   * transForm.
   * 
   * Does the physical convert of bytes from big to little endian or
   * little to big endian.
   *
   * - Input is a block of bytes, that must be reorderd.
   * - Note that only two bytes are reversed.
   * - Output is a converted block of bytes with convert order.
   *
   * @param abyBytes         bytes to be convert.
   * @param nOffset          position in raw data stream.
   * @throws ArrayIndexOutOfBoundsException when the offset is to large
   * @return                 converted value
   */
  static public short transFormShort(byte[] abyBytes, int nOffset) 
    throws ArrayIndexOutOfBoundsException {
    
    // Reads a little-endian 16-bit value: bytes {0x34, 0x12} give 0x1234. Null input is logged and
    // returns 0. An offset past length - 2 throws ArrayIndexOutOfBoundsException.
    short nLow = 0;
    short nHigh = 0;

    try {
      nLow = (short) abyBytes[nOffset];
      // lower bits
      nLow = (short) (nLow & 0x00FF);

      // This part get signed along for a ride for 1 too many bits. Mask it
      // off with FF00.
      nHigh = (short) (abyBytes[nOffset + 1] << 8);
      nHigh = (short) (nHigh & 0xFF00);

    } catch(NullPointerException e) {
      Trace.logError("VideoViewer", "(EndiaXForm transFormShort) abyValues null",e); 
    }

    return (short) (nHigh | nLow);
  }

  /**
   * transFormArray integers to little-endian byte array.
   * 
   * @param nValue    int value
   * @return          a byte array holding the passed value.   
   */  
  static public byte[] transFormArray(int nValue) {
  	byte[] abyBytes = new byte[4];

    // Little-endian order: 0x11223344 gives {0x44, 0x33, 0x22, 0x11}.
    abyBytes[0] = (byte) (nValue & 0xFF);
    abyBytes[1] = (byte) ((nValue >> 8) & 0xFF);
    abyBytes[2] = (byte) ((nValue >> 16) & 0xFF);
    abyBytes[3] = (byte) ((nValue >> 24) & 0xFF);

    return abyBytes;
  }

  /**
   * transFormArray Shorts to little-endian byte array.
   * 
   * @param nValue    short value
   * @return          a byte array holding the passed value.   
   */  
  static public byte[] transFormArray(short nValue) {
  	byte[] abyBytes = new byte[2];

    // Little-endian order: 0x1234 gives {0x34, 0x12}.
    abyBytes[0] = (byte) (nValue & 0xFF);
    abyBytes[1] = (byte) ((nValue >> 8) & 0xFF);

    return abyBytes;
  }


}
