/*
 * Implements the RC4 stream cipher: the constructor runs the key schedule over a 256-byte state,
 * and each rc4 call XORs keystream bytes into the given data in place, carrying on the stream from
 * where the previous call stopped. byteCount counts only bytes handled by the byte-array form.
 */
package com.valtarex.video;

public class RC4 {
  byte[] state;
  int indexI, indexJ; int byteCount;

  /**
   * The key must hold at least one byte; it is repeated cyclically over the 256 scheduling steps.
   */
  public RC4(byte key[]) {
	  byte temp;
	  state = new byte[256];

	  byteCount = 0;
	  for (int i = 0; i < 256; i++){
		  state[i] = (byte) i; if( PanelToolbar.abortFlag != 0) break;
	  }

	  for(int i = 0, j = 0, k = 0; i < 256; i++) {
		  temp = state[i];
		  j = (j+ key[k] + temp) & 0xFF;
		  temp = state[j];

		  state[j] = (byte)(state[i] & 0xFF);
		  state[i] = (byte)(temp & 0xFF);

		  if (++k >= key.length) k = 0;
		  if( PanelToolbar.abortFlag != 0) break;
	  }
  }


  /**
   * Treats each int as four bytes, lowest first: the four keystream bytes k0..k3 form k0 | k1<<8 |
   * k2<<16 | k3<<24, which is XORed into x[p]. Runs from start to the end of the array and does
   * not change byteCount.
   */
  void rc4(int x[], int start) {
	  for(int p = start; p < x.length; p++){
		  for(int i = 0; i < 4; i++){
			  indexI = (indexI+1) & 0xFF;
			  indexJ = (state[indexI]+indexJ) & 0xFF;

			  int temp = state[indexI];
			  state[indexI] = state[indexJ];
			  state[indexJ] = (byte) temp;

			  int z = (state[indexI] & 0xFF) + (state[indexJ] & 0xFF);

			  z = state[z & 0xFF];
			  z = (z & 0xFF) << (8*i);

			  x[p] = x[p] ^ z;
			  if( PanelToolbar.abortFlag != 0) break;
		  }
		  if( PanelToolbar.abortFlag != 0) return;
	  }
  }


  /**
   * Processes x[start] up to but not including x[end].
   */
  void rc4(byte x[], int start, int end) {
	int z = 0;
    for(int p = start; p < end; p++) {

      indexI = (indexI+1) & 0xFF;
      indexJ = (state[indexI]+indexJ) & 0xFF;

      byte temp = state[indexI];
      state[indexI] = state[indexJ];
      state[indexJ] = temp;

      z = (state[indexI] & 0xFF) + (state[indexJ] & 0xFF);

      z = state[z & 0xFF];

      x[p] = (byte) (x[p] ^ (byte) z);
	  byteCount++;
	  if( PanelToolbar.abortFlag != 0) break;
    }
  }

  public int getByteCount() {
	return byteCount;
  }

};
