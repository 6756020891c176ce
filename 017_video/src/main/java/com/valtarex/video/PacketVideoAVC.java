/*
 * Decodes run-length encoded video packets into an array of 8-bit palette indexes and writes those
 * indexes, converted through a color lookup table, into the render panel's raster.
 * videoConfigChanged has to run before setPixels: it captures the panel's color table, raster and
 * image type, then sizes the working buffers through initPixelArray. setPixels reuses those
 * buffers and grows them when a pixel array is larger. decodePixels reads the payload 12 bytes
 * past the data offset, after a header whose bytes 8 to 11 hold the Y and X positions as
 * big-endian shorts.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;

/** 
 * This class inherits the generic Packet class and processes the content of AVC video data.
 */
class PacketVideoAVC extends Packet {
    /** buffers for a packet of video data */
    private int[] intPixels = new int[0];
    /**
     * Working buffers reused across setPixels calls; they are only ever replaced by larger arrays,
     * never shrunk.
     */
    private short[] shortPixels = new short[0];
    private byte[] bytePixels = new byte[0];
  
    private JPanelAppliance renderPanel;

    private short packetType;        
    private int dataOffset;

    /**
     * One entry per palette index, each an array whose element type matches imageType: byte[] with
     * one or three entries, short[] or int[]; setPixels casts the entries by that type.
     */
    Object[] colorLUT = null;
    WritableRaster raster = null;
    
    // image type
    int imageType;  
  
    /**
     * Both constructors keep dataOffset locally because the position getters and decodePixels
     * address the header and payload relative to it.
     */
    public PacketVideoAVC(int dataOffset, int headerOffset, int headerCount, int dataLength)
    {
        super(dataOffset, headerOffset, headerCount, dataLength);
        this.dataOffset = dataOffset;
    }
   
    public PacketVideoAVC(DSData dsData, int dataOffset, int headerOffset, int headerCount, int dataLength)
    {
        super(dsData, dataOffset, headerOffset, headerCount, dataLength);
        this.dataOffset = dataOffset;
    }

    public void setRenderPanel(JPanelAppliance renderPanel)
    { 
        this.renderPanel = renderPanel; 
    }
    
    public void setPacketType( short packetType )
    {
        this.packetType = packetType;
    }
    
    public void setPacketRecognizablePattern()
    {  
        // no pattern for this packet
    }
    
    /** return Y loc */
    public short getYLocation()
    {
        // convert to a double word to make sure the high order byte is maintained
        // & with ff to maintain the original byte when > 0x7f.
        return (short) (((super.getData(dataOffset + 8)<< 8) & 0xff00) | (super.getData(dataOffset+9) & 0xff));
    }
    
    /** return X loc */
    public short getXLocation()
    {
        // convert to a double word to make sure the high order byte is maintained
        // & with ff to maintain the original byte when > 0x7f.
        return (short) (((super.getData(dataOffset + 10)<< 8) & 0xff00) | (super.getData(dataOffset+11) & 0xff));
    }
 
    /**
     * Fills pixels with a 16 x 64 block, so the caller's array needs at least 1024 entries. Each
     * run opens with a control byte: the low five bits count pixel pairs, with zero meaning 32, so
     * a run covers 2 to 64 pixels, clipped to what is left of the row. If the high bit is set, two
     * color bytes follow; otherwise the raw pixel bytes follow.
     */
    public void decodePixels(byte pixels[])
    {
        int bAbort = PanelToolbar.abortFlag;
    
        byte [] data = super.getData().getData();
    
        int in = 0;
        int out = 0;
    
        // The returned positions are discarded here.
        getXLocation();
        getYLocation();
   
        in = dataOffset + 12;
        out = 0;
    
        for(int y = 0;  y < 16; y++) {
            byte repeat;
            int repeatCount;
            
            for(int x = 0; x < 64; x += repeatCount) {
                repeat = data[in++];   
                // run length in the low five bits, counted in pixel pairs; zero means 32
                repeatCount = repeat & 0x1f;   
                if (repeatCount == 0)
                    repeatCount = 0x20;      
                // Example: control byte 0x83 gives 3 pairs, which is 6 pixels; control byte 0x00
                // gives 32 pairs, which is 64 pixels, a whole row.
                repeatCount *= 2; 
                if ((64 - x) < repeatCount)
                    repeatCount = 64 - x;
                // A short run with alternate A and uniform U produces A U A U A U: the fill sets
                // every pixel to U, then the loop overwrites every even offset with A.
                if ((repeat & 0x80) != 0) {
                    // Short Run 
                    byte alternateColor = data[in++]; 
                    byte uniformColor = data[in++];
    
                    Arrays.fill(pixels, out, out + repeatCount, uniformColor);
                    if (uniformColor != alternateColor) {
                        for (int r = 0, o = out; r < repeatCount; r += 2, o += 2) {
                            pixels[o] = alternateColor;
                            
                            if(bAbort != 0)
                                break;      
                        }
                    }
                    if (bAbort != 0) {
                        System.arraycopy(data, in, pixels, out, repeatCount);
            
                        // update input buffer offset
                        in += repeatCount;
                    }
                }
                else {  // Long Run
                    System.arraycopy(data, in, pixels, out, repeatCount);
        
                    // update input buffer offset
                    in += repeatCount;
                }
      
                out += repeatCount;
  
                if(bAbort != 0)
                    break;           
            }
  
            if(bAbort != 0)
                break;
        }
    }
    
    /**
     * Converts the palette indexes in pixels into the raster's transfer type and writes a width x
     * height block at xpos, ypos, so pixels.length is expected to be width * height. If colorLUT,
     * one of its entries or raster is null, the resulting NullPointerException ends the call
     * without drawing.
     */
    public void setPixels(int xpos, int ypos, int width, int height, byte[] pixels) {
        int pPixels = 0;
        int pNPixels = 0;
        int bAbort = PanelToolbar.abortFlag;

        switch(imageType) {
        case BufferedImage.TYPE_BYTE_INDEXED:            
            if(bytePixels.length < pixels.length)
                bytePixels = new byte[pixels.length];

            try {
                pNPixels = 0;

                while(pNPixels < pixels.length) {
                    bytePixels[pNPixels] = ((byte[]) colorLUT[pixels[pNPixels] & 0xff])[0];
                    pNPixels++;

                    if(bAbort != 0)
                        break;   
                }

                raster.setDataElements(xpos, ypos, width, height, bytePixels);
                return;
            }
            catch(NullPointerException  e) {
                if(bAbort == 0)
                    return;
            }
            // falls through

        case BufferedImage.TYPE_3BYTE_BGR:            
            // Three-byte BGR needs three bytes per index, so 1024 indexes need a 3072-byte buffer,
            // filled from entry bytes 0, 1 and 2 in turn.
            if(bytePixels.length < (3 * pixels.length))
                bytePixels = new byte[3 * pixels.length];

            try {
                pNPixels = 0;
                pPixels = 0;

                while(pPixels < pixels.length) {
                    bytePixels[pNPixels++] = ((byte[]) colorLUT[pixels[pPixels] & 0xff])[0];
                    bytePixels[pNPixels++] = ((byte[]) colorLUT[pixels[pPixels] & 0xff])[1];
                    bytePixels[pNPixels++] = ((byte[]) colorLUT[pixels[pPixels] & 0xff])[2];
                    pPixels++;

                    if(bAbort != 0)
                        break;  
                 }

                raster.setDataElements(xpos, ypos, width, height, bytePixels);
                return;
           }
            catch(NullPointerException  e) {
                if(bAbort == 0)
                    return;
            }
            // falls through

        case BufferedImage.TYPE_USHORT_565_RGB:
        case BufferedImage.TYPE_USHORT_555_RGB:
            if(shortPixels.length < pixels.length)
                shortPixels = new short[pixels.length];

            try {
                pNPixels = 0;

                while(pNPixels < pixels.length) {
                    shortPixels[pNPixels] = ((short[]) colorLUT[pixels[pNPixels] & 0xff])[0];
                    pNPixels++;

                    if(bAbort != 0)
                        break;   
                }

                raster.setDataElements(xpos, ypos, width, height, shortPixels);
                return;
           }
            catch(NullPointerException  e) {
                if(bAbort == 0)
                    return;
            }
            // falls through

        case BufferedImage.TYPE_INT_BGR:
        case BufferedImage.TYPE_INT_ARGB:
        case BufferedImage.TYPE_INT_ARGB_PRE:
        case BufferedImage.TYPE_INT_RGB:
            // The int types take the first int of each lookup entry, so the table supplies the
            // packed value in the raster's own layout.
            if(intPixels.length < pixels.length) {
                intPixels = null;
                intPixels = new int[pixels.length];
            }

            try {
                pNPixels = 0;

                while(pNPixels < pixels.length) {
                    intPixels[pNPixels] = ((int[]) colorLUT[pixels[pNPixels] & 0xff])[0];
                    pNPixels++;

                    if(bAbort != 0)
                        break;  
                }

                raster.setDataElements(xpos, ypos, width, height, intPixels);
           }
            catch(NullPointerException  e) {
            }

            break;
        }
    }

    /**
     * Grows the buffer that matches imageType so it holds at least one row of width pixels, three
     * times that for 3-byte BGR; if the buffer is already large enough it returns and allocates
     * nothing. setPixels grows the buffers further for blocks larger than a row.
     */
    public void initPixelArray(int width, int imageType) {
	int bAbort = PanelToolbar.abortFlag;

        Trace.logInfo("VideoViewerTrace", "(PacketVideoAVC initPixelArray) nWidth=" + width); 
        switch(imageType) {
        case BufferedImage.TYPE_BYTE_INDEXED:
            if(bytePixels.length >= width)
                return;
            
            bytePixels = null;
            bytePixels = new byte[width];
            
	    if(bAbort == 0)
		return;
            // falls through

        case BufferedImage.TYPE_3BYTE_BGR:
            if(bytePixels.length >= (3 * width))
                return;

            bytePixels = null;
            bytePixels = new byte[3 * width];

	    if(bAbort == 0)
		return;
            // falls through

        case BufferedImage.TYPE_USHORT_565_RGB:
        case BufferedImage.TYPE_USHORT_555_RGB:
            if(shortPixels.length >= width)
                return;
            
            shortPixels = null;
            shortPixels = new short[width];
            
	    if(bAbort == 0)
		return;
            // falls through

        case BufferedImage.TYPE_INT_BGR:
        case BufferedImage.TYPE_INT_ARGB:
        case BufferedImage.TYPE_INT_ARGB_PRE:
        case BufferedImage.TYPE_INT_RGB:
            if(intPixels.length >= width)
                break;
            
            intPixels = null;
            intPixels = new int[width];

            break;
        }
    }

    /**
     * The panel is stored first because the table, raster and type are all read from it; the
     * buffers are then sized against its bitmap width.
     */
    public void videoConfigChanged(JPanelAppliance renderPanel) {
        Trace.logInfo("VideoViewerTrace", "PacketVideoAVC.videoConfigChanged"); 
        
        this.renderPanel = renderPanel; 
        colorLUT = this.renderPanel.getColorLUT();
        raster = this.renderPanel.getRaster();
        imageType = this.renderPanel.getImageType();
        initPixelArray(renderPanel.getBitmapWidth(), imageType);
    }
}
