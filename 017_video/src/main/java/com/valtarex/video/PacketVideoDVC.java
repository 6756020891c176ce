package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;

class PacketVideoDVC extends Packet
{
    private int baseOffset;
    private short packetType;
    
    private int videoDataOffset;
    private int commandOffset;        // Offset in data of the current command we are processing
    
    private int flagsOffset;

    // Used by the getNextCommand() methods
    private int pendingState;
    private int repeatAccumulator;
    private int groupCount;
    private int dataLength;
    private int maxLength;
    private int packetVideoType;
    
    /* Variables used for rendering algorithms */
    protected int primaryIntPixel;    // Used for storing 32 bit pixel array values
    protected int secondaryIntPixel;  // Used for storing 32 bit pixel array values
    private short primaryShortPixel;  // Used in setDvcMSData() for storing 16 bit pixel array values
    private short secondaryShortPixel;// Used in setDvcMSData() for storing 16 bit pixel array values
    private byte primaryBytePixel;    // Used in setDvcMSData() for storing 8 bit indexed pixel array values
    private byte secondaryBytePixel;  // Used in setDvcMSData() for storing 8 bit indexed pixel array values
    
    protected byte primaryRgbPixel[];    // Used for storing 24 bit pixel array values
    protected byte secondaryRgbPixel[];  // Used for storing 24 bit pixel array values
    protected int currentPixel;          // The pixel (from the top left, row major order) where
                                         // the drawing will start
    private int[] intLine;            // Line buffer for 32 bit raster data
    private short shortLine[];        // Line buffer for 16 bit raster data
    private byte byteLine[];          // Line buffer for 8 bit and 24 bit raster data
    
    protected JPanelAppliance renderPanel;
    protected int bitmapWidth;
    protected int bitmapHeight;
    
    private WritableRaster raster;   // Used to get/set the pixel data 
    private int imageType;
    private byte[] lut15To8;
    
    public PacketVideoDVC(int offset, int packetType, int packetLength, int realPacketLength) {
        super(offset, packetType, packetLength, realPacketLength);
        baseOffset = 0;
        pendingState = 0;
        repeatAccumulator = 0;
        groupCount = 0;
        
        primaryIntPixel = 0;
        secondaryIntPixel = 0;
        primaryShortPixel = 0;
        secondaryShortPixel = 0;
        primaryBytePixel = 0;
        secondaryBytePixel = 0;
        primaryRgbPixel = new byte[3];
        secondaryRgbPixel = new byte[3];

        intLine = new int[0];
        shortLine = new short[0];
        byteLine = new byte[0];

        baseOffset = offset;
        dataLength = packetLength;
        maxLength = realPacketLength;
        this.packetVideoType = 2;
        // The header puts flags at byte 8, and video commands start at byte 12.
        flagsOffset = baseOffset + 8;
        videoDataOffset = baseOffset + 12;
    }
    
    public void setRenderPanel(JPanelAppliance jp) {
        renderPanel = jp;
    }
    
    public void setPacketType(short type) {
        packetType = type;
    }
    
    public void setVideoDataOffset(int nOffset)
    {
        videoDataOffset = nOffset;
    }

    // Accessors for variables used during rendering. These variables need to be stored
    // across packets while rendering a frame
    public int getDvcCurrentPixel() {
        return currentPixel;
    }
    
    public void setDvcCurrentPixel(int nValue) {
        currentPixel = nValue;
    }
    
    public void setPacketRecognizablePattern() {}
    
    public void setPacketVideoType(int nPacketVideoType)
    {
        packetVideoType = nPacketVideoType;
    }

    // Used by the getNextCommand() methods to identify the current command in the 
    // DVC Command Stream
    public int getCommandOffset() {
        return commandOffset;
    }
    
    public void setCommandOffset(int offset) {
        commandOffset = offset;
    }

    // Return the number of rows in the current frame
    public short getVideoYResolution() 
    {
        // The row count is big endian, high byte first, at bytes 4 and 5 after baseOffset. Masking
        // each byte keeps sign extension out of the result.
        return (short)((((super.getData(baseOffset+4) << 8) & 0xFF00) | (super.getData(baseOffset+5) & 0x00FF)));
    }

    // Return the number of columns in the current frame
    public short getVideoXResolution() 
    {
        // The column count is big endian at bytes 6 and 7 after baseOffset.
        return (short)((((super.getData(baseOffset+6) << 8) & 0xFF00) | (super.getData(baseOffset+7) & 0x00FF)));
    }
        
    /**
     * A start-of-frame packet resets all decoder state, so a command left unfinished in the
     * previous frame is not carried over.
     */
    public void checkDVCStartOfFrame() {
        if (isStartOfFrame())
        {
            setDVCStartOfFrameParameters();
            if (PanelToolbar.abortFlag == 0)
                return;
        }
        setCommandOffset(videoDataOffset);
    }
    
    public void setDVCStartOfFrameParameters()
    {
        setCommandOffset(videoDataOffset);  // Reset commandOffset to videoDataOffset
        pendingState = 0;              // Reset pendingState to 0 (No pending State)
        repeatAccumulator = 0;         // Reset repeatAccumulator
        groupCount = 0;                // Reset groupCount
    }

    public boolean isStartOfFrame() {
        // Flag bit 0 marks start of frame and bit 1 marks end of frame.
        return ((super.getData(flagsOffset) & 0x01) != 0);
    }
    
    public boolean isEndOfFrame() {
        return ((super.getData(flagsOffset) & 0x02) != 0);
    }

    // Returns the next Color Mapped command - gets one RLE or single pixel command
    public DvcCommand getNextCommand(DvcCommand15 command,
                                     boolean isEndOfFrame) throws ExceptionRequestFailed {
        int abortFlag = PanelToolbar.abortFlag;
        // Once every used byte of this packet has been read, a cleared command is returned so the
        // caller moves on to the next packet.
        if(commandOffset >= super.getData().getUsedLength()) {
            command.clear();
            return command;
        }
        byte data[] = super.getData().getData();
        // If there is an outstanding command we need to finish it
        switch(pendingState) {
            case 1:
                // Second byte of a single pixel command
                repeatAccumulator <<= 8;
                repeatAccumulator |= data[commandOffset++] & 0xFF;
                command.setCommandAndPixel(1,
                                           (short)(repeatAccumulator & 0x7FFF));
                repeatAccumulator = 0;
                groupCount = 0;
                pendingState = 0;
                return command;
            case 2:
                if(getMSCommand(data, command)) {
                    // Success
                    return command;
                } else {
                    throw new ExceptionRequestFailed();
                }
            case 3:
                getCommandRepeating(data, command, 3, (byte)0x00, isEndOfFrame);
                return command;
            case 4:
                getCommandRepeating(data, command, 4, (byte)0x20, isEndOfFrame);
                return command;
            case 5:
                getCommandRepeating(data, command, 5, (byte)0x40, isEndOfFrame);
                return command;
            default:
            // No pending command
                break;        
        }

        // First check whether this is a MP command or something else
        if((data[commandOffset] & (byte)0x80) != 0) {
            // Single Pixel
            repeatAccumulator = data[commandOffset++] & (byte)0x7F;
            if(commandOffset < super.getData().getUsedLength()) {
                repeatAccumulator <<= 8;
                repeatAccumulator |= data[commandOffset++] & 0xFF;
                command.setCommandAndPixel(1,
                                           (short)(repeatAccumulator & (short)0x7FFF));
                repeatAccumulator = 0;
                groupCount = 0;
                pendingState = 0;
                return command;
            } else {
                // The second byte is in the next packet
                pendingState = 1;
                command.setCommand(0);
                return command;
            }
        } else {
            // The top three bits of the first byte select the command: 0x00 gives state 3, 0x20
            // gives 4, 0x40 gives 5, and 0x60 is multi-symbol. The case code must match the
            // commandCode passed to getCommandRepeating, or no bytes are consumed.
            switch(data[commandOffset] & (byte)0xE0) {
                case 0x00 :
                getCommandRepeating(data, command, 3, (byte)0x00, isEndOfFrame);
                if (abortFlag == 0)
                    return command; 
                // fall-through is intentional
                case 0x20 :
                getCommandRepeating(data, command, 4, (byte)0x20, isEndOfFrame);
                if (abortFlag == 0)
                    return command;
                // fall-through is intentional
                case 0x40 :
                getCommandRepeating(data, command, 5, (byte)0x40, isEndOfFrame);
                if (abortFlag == 0)
                    return command;
                // fall-through is intentional
                case 0x60 :
                getMSCommand(data, command);
                if (abortFlag == 0)
                    return command;
                // fall-through is intentional
                default :
                Trace.logError("VideoViewerTrace", "UNKNOWN DVC COMMAND!!!");
                break;
            }
        }
		return command;
	}

    // Returns the next DirectColor command - 7 bits of A, L or MS
    public DvcCommand getNextCommand(DvcCommand7 command,
                                     boolean isEndOfFrame) throws ExceptionRequestFailed {
    	int i = PanelToolbar.abortFlag;
        // If we have flushed all commands in the current packet we are done
        if(commandOffset >= super.getData().getUsedLength()) {
            command.clear();
            return command;
        }

        byte data[] = super.getData().getData();
        // If there is an outstanding command we need to finish it
        switch(pendingState) {
            case 1:
                // This state should not be entered in this case! It is for MP only
                Trace.logInfo("VideoViewerTrace", "(PacketVideoDVC getNextCommand Pending MP command -  SHOULD NOT HAPPEN)");
                return command;
            case 2:
                if(getMSCommand(data, command)) {
                    return command;
                }  else {
                    // We should not get here if all is OK
                    return command;
                }
            case 3:
                getCommandRepeating(data, command, 3, (byte)0x00, isEndOfFrame);
                return command;
            case 4:
                getCommandRepeating(data, command, 4, (byte)0x20, isEndOfFrame);
                return command;
            case 5:
                getCommandRepeating(data, command, 5, (byte)0x40, isEndOfFrame);
                return command;                
            default:
                // If the command is a single pixel command we just return it
                	if((data[commandOffset] & (byte)0x80) != 0) {
                		command.setCommandAndPixel(1, (byte)(data[commandOffset++] & (byte)0x7F));
                        repeatAccumulator = 0;
                        groupCount = 0;
                        pendingState = 0;
                        return command;
                	} else {
                        // We need to pick apart the commands
                        // The upper three bits of the first byte select the command
                        switch(data[commandOffset] & (byte)0xE0) {
                            case 0x00 :
                                getCommandRepeating(data, command, 3, (byte)0x00, isEndOfFrame);
                                if (i == 0)
                                    return command;	
                                // fall-through is intentional
                            case 0x20 :
                                getCommandRepeating(data, command, 4, (byte)0x20, isEndOfFrame);
                                if (i == 0)
                                    return command;
                                // fall-through is intentional
                            case 0x40 :
                                getCommandRepeating(data, command, 5, (byte)0x40, isEndOfFrame);
                                if (i == 0)
                                    return command;
                                // fall-through is intentional
                            case 0x60 :
                                getMSCommand(data, command);
                                if (i == 0)
                                    return command;
                                // fall-through is intentional
                            default :
                                Trace.logError("VideoViewerTrace", "UNKNOWN DVC COMMAND!!!");
                                break;
                        }
                    }
                break;
        }
		return command;
	}

    // Render a single pixel command
    public void setDvcMPData(DvcCommand command) {
    	int i = PanelToolbar.abortFlag;
        // Draw the pixel 
        if (currentPixel < 0 || currentPixel >= bitmapWidth * bitmapHeight) {
            currentPixel++;
            return;
        }
        int currentX = currentPixel % bitmapWidth;
        int currentY = currentPixel / bitmapWidth;
        switch (imageType)
        {
            case BufferedImage.TYPE_BYTE_INDEXED :
                byteLine[0] = lut15To8[command.getPixel()];
                raster.setDataElements(currentX, currentY, 1, 1, byteLine);
                if (i == 0)
                    break;
            case BufferedImage.TYPE_3BYTE_BGR :
                short nPixel = command.getPixel();
                // Converts 5-5-5 to 8 bits per channel by shifting each 5-bit field into the top
                // of a byte. For example, red 0x1F gives 0xF8.
                byteLine[0] = (byte)((nPixel & 0x7C00) >> 7);
                byteLine[1] = (byte)((nPixel & 0x3E0) >> 2);
                byteLine[2] = (byte)((nPixel & 0x1F) << 3);
                raster.setDataElements(currentX, currentY, 1, 1, byteLine);
                if (i == 0)
                    break;
            case BufferedImage.TYPE_USHORT_565_RGB :
                // Expand the 555 pixel value to 565
                nPixel = command.getPixel();
                // Red moves up one bit into 565 position. Green is also shifted, so its low bit
                // stays 0, and blue stays where it is.
                shortLine[0] = (short)(((nPixel & 0x7C00) << 1) | ((nPixel & 0x3E0) << 1) | (nPixel & 0x1F));
                raster.setDataElements(currentX, currentY, 1, 1, shortLine);
                if (i == 0)
                    break;
            case BufferedImage.TYPE_USHORT_555_RGB :
                nPixel = command.getPixel();
                shortLine[0] = (short)( (nPixel & 0x7c00) | (nPixel & 0x3e0) | (nPixel & 0x1F));
                raster.setDataElements(currentX, currentY, 1, 1, shortLine);
                if (i == 0)
                    break;
            case BufferedImage.TYPE_INT_RGB :
            case BufferedImage.TYPE_INT_ARGB :
            case BufferedImage.TYPE_INT_ARGB_PRE:
            case BufferedImage.TYPE_INT_BGR :
                nPixel = command.getPixel();
                
                // Places each 5-bit channel at the top of its 8-bit field in 0x00RRGGBB form. For
                // example, 0x7FFF gives 0xF8F8F8.
                intLine[0] = ((nPixel & 0x7C00) << 9) | ((nPixel & 0x3E0) << 6) | ((nPixel & 0x1F) << 3);
                raster.setDataElements(currentX, currentY, 1, 1, intLine);
        } // end switch(imageType)
        currentPixel++;
        renderPanel.updateDirtyRegion(currentX, currentY, currentX+1, currentY+1);
    }
               
    // Render Copy Above Command
    public int setDvcCAData(DvcCommand command, int cursorX, int cursorY) {
    	int i = PanelToolbar.abortFlag;
        int arrayLength = command.getRepeatCount();
        int remainingPixelCount = 0;   // pixel count for next row
        
        // Copy above has no source on row 0, so nothing is drawn and a remainder of 0 stops the
        // caller's loop.
        if (cursorY <= 0 || cursorY >= bitmapHeight) {
            return 0;
        }

        // The command may run past the end of the current row; the rest is
        // returned and drawn on the following rows
        if(cursorX + command.getRepeatCount() >= bitmapWidth) {
            arrayLength = bitmapWidth - cursorX;
            remainingPixelCount = command.getRepeatCount() - arrayLength;
        }
                
        // Copy the pixel block from the previous row to the current position,
        // based on the given image type
        switch (imageType)
        {
            case BufferedImage.TYPE_INT_RGB :
            case BufferedImage.TYPE_INT_ARGB :
            case BufferedImage.TYPE_INT_ARGB_PRE :
            case BufferedImage.TYPE_INT_BGR :
                raster.getDataElements(cursorX, cursorY - 1,
                                                    arrayLength, 1, intLine);
                raster.setDataElements( cursorX, cursorY,
                                        arrayLength, 1, intLine );
                renderPanel.updateDirtyRegion(cursorX, cursorY, cursorX+arrayLength, cursorY+1);
                break;
            case BufferedImage.TYPE_3BYTE_BGR :
            case BufferedImage.TYPE_BYTE_INDEXED :
                raster.getDataElements(cursorX, cursorY - 1,
                                                    arrayLength, 1, byteLine);
                raster.setDataElements( cursorX, cursorY,
                                        arrayLength, 1, byteLine );
                if (i == 0)
                {
                    renderPanel.updateDirtyRegion(cursorX, cursorY, cursorX+arrayLength, cursorY+1);
                    break;
                }  
            case BufferedImage.TYPE_USHORT_565_RGB :
            case BufferedImage.TYPE_USHORT_555_RGB :
                raster.getDataElements(cursorX, cursorY - 1,
                                                    arrayLength, 1, shortLine);
                raster.setDataElements( cursorX, cursorY,
                                        arrayLength, 1, shortLine );
                if (i != 0)
                {
                    raster.getDataElements(cursorX, cursorY - 1,
                        arrayLength, 1, intLine);
                    raster.setDataElements( cursorX, cursorY,
                        arrayLength, 1, intLine );  
                }
                renderPanel.updateDirtyRegion(cursorX, cursorY, cursorX+arrayLength, cursorY+1);
                break;
            default:
                renderPanel.updateDirtyRegion(cursorX, cursorY, cursorX+arrayLength, cursorY+1);
                break;
        }
        return remainingPixelCount;                
    }
    
    // Render Copy Above Command for next row (next row comes from the same packet as the
    // previous row).  
    // This function is very similar to setDvcCAData.
    public int setDvcCADataNext(int nStartX, int nStartY, int nPixelCount) {
    	int i = PanelToolbar.abortFlag;
        // Draws at most one full row per call. The return value is the count left over, so it goes
        // to zero or below once the run ends.
        int nonZeroPixelCount = (nPixelCount > bitmapWidth) ? bitmapWidth : nPixelCount;
        int remainingPixelCount = 0;
        
        if (nStartY <= 0 || nStartY >= bitmapHeight) {
            return 0;
        }

        // Copy the pixel block from the row immediately above, based on the given image type
        switch (imageType)
        {
            case BufferedImage.TYPE_INT_RGB :
            case BufferedImage.TYPE_INT_ARGB :
            case BufferedImage.TYPE_INT_ARGB_PRE :
            case BufferedImage.TYPE_INT_BGR :
                raster.getDataElements(nStartX, nStartY - 1, nonZeroPixelCount, 1, intLine);
                raster.setDataElements(nStartX, nStartY, nonZeroPixelCount, 1, intLine);
                break;
            case BufferedImage.TYPE_3BYTE_BGR :
            case BufferedImage.TYPE_BYTE_INDEXED :
                raster.getDataElements(nStartX, nStartY - 1, nonZeroPixelCount, 1, byteLine);
                raster.setDataElements(nStartX, nStartY, nonZeroPixelCount, 1, byteLine);
                if (i == 0)
                    break;
            case BufferedImage.TYPE_USHORT_565_RGB :
            case BufferedImage.TYPE_USHORT_555_RGB :
                raster.getDataElements(nStartX, nStartY - 1, nonZeroPixelCount, 1, shortLine);
                raster.setDataElements(nStartX, nStartY, nonZeroPixelCount, 1, shortLine);
                if (i != 0)
                {
                    raster.getDataElements(nStartX, nStartY - 1, nonZeroPixelCount, 1, intLine);
                    raster.setDataElements(nStartX, nStartY, nonZeroPixelCount, 1, intLine);  
                }                  
                break;
        }
        remainingPixelCount = nPixelCount - bitmapWidth;
        renderPanel.updateDirtyRegion(nStartX, nStartY, nStartX+nonZeroPixelCount, nStartY+1);

        return remainingPixelCount;
    }
    
    // Render Copy Left Command
    public int setDvcCLData(DvcCommand command, int currentX, int currentY) {
    	int i = PanelToolbar.abortFlag;
        int arrayLength = command.getRepeatCount();
        int remainingPixelCount = 0;   // pixel count for next row
        
        // Copy left needs a previous pixel, so it is skipped only at the very first pixel of the
        // frame.
        if (currentY < 0 || currentY >= bitmapHeight || (currentX <= 0 && currentY == 0)) {
            return 0;
        }

        // Need to deal with case where the copy left command wraps around from x=bitmapWidth on one
        // row to x=0 on the next row
        if(currentX + command.getRepeatCount() >= bitmapWidth) {
            arrayLength = bitmapWidth - currentX;
            remainingPixelCount = command.getRepeatCount() - arrayLength;
        }

        // Copy the left pixel into all of the pixels to the end of the drawn row.
        // At the start of a row the left pixel is the last pixel of the previous row.
        switch (imageType)
        {
            case BufferedImage.TYPE_BYTE_INDEXED :
                if(currentX > 0) {
                    raster.getDataElements(currentX-1, currentY, 1, 1, byteLine);
                    if (i != 0)
                        raster.getDataElements( bitmapWidth - 1, currentY - 1, 1, 1, byteLine);
                } else {
                    raster.getDataElements(bitmapWidth - 1, currentY - 1, 1, 1, byteLine);
                }

                // Fills from index 1 because index 0 already holds the source pixel.
                Arrays.fill(byteLine, 0x01, arrayLength, byteLine[0]);
                raster.setDataElements(currentX, currentY, arrayLength, 1, byteLine);
                if (i == 0)
                {
                    renderPanel.updateDirtyRegion(currentX, currentY, currentX+arrayLength, currentY+1);
                    break;
                }

            case BufferedImage.TYPE_3BYTE_BGR :
                if (currentX > 0)
                {
                    raster.getDataElements(currentX-1, currentY, 1, 1, byteLine);
                    if (i != 0)
                        raster.getDataElements( bitmapWidth - 1, currentY - 1, 1, 1, byteLine);
                }
                else
                    raster.getDataElements( bitmapWidth - 1, currentY - 1, 1, 1, byteLine);
                int index = 3;
                // Copies whole 3-byte triples until arrayLength pixels are filled.
                while(index < 3 * arrayLength)  // Note the special termination condition
                {
                    byteLine[index] = byteLine[0];
                    byteLine[index+1] = byteLine[1];
                    byteLine[index+2] = byteLine[2];
                    index += 3;
                    if (i != 0)
                        break;
                }        
                raster.setDataElements(currentX, currentY, arrayLength, 1, byteLine);

                if (i == 0)
                {
                    renderPanel.updateDirtyRegion(currentX, currentY, currentX+arrayLength, currentY+1);
                    break;
                }                

            case BufferedImage.TYPE_USHORT_565_RGB :
            case BufferedImage.TYPE_USHORT_555_RGB :
                if(currentX > 0) {
                    raster.getDataElements(currentX-1, currentY, 1, 1, shortLine);
                    if (i != 0)
                        raster.getDataElements( bitmapWidth - 1, currentY - 1, 1, 1, shortLine);
                } else {
                    raster.getDataElements(bitmapWidth - 1, currentY - 1, 1, 1, shortLine);
                }
                Arrays.fill(shortLine, 0x01, arrayLength, shortLine[0]);

                raster.setDataElements(currentX, currentY, arrayLength, 1, shortLine);
                if (i == 0)
                {
                    renderPanel.updateDirtyRegion(currentX, currentY, currentX+arrayLength, currentY+1);
                    break;
                }

            case BufferedImage.TYPE_INT_RGB :
            case BufferedImage.TYPE_INT_ARGB :
            case BufferedImage.TYPE_INT_ARGB_PRE :
            case BufferedImage.TYPE_INT_BGR :
                if(currentX > 0) {
                    raster.getDataElements(currentX-1, currentY, 1, 1, intLine);
                    if (i != 0)
                        raster.getDataElements( bitmapWidth - 1, currentY - 1, 1, 1, intLine);
                } else {
                    raster.getDataElements(bitmapWidth - 1, currentY - 1, 1, 1, intLine);
                }
                                        
                // The copy is pre-loaded into the first intLine position.  This fills in
                // copies of it until it has the expected length
                Arrays.fill(intLine, 0x01, arrayLength, intLine[0]);
                raster.setDataElements(currentX, currentY, arrayLength, 1,intLine);
                renderPanel.updateDirtyRegion(currentX, currentY, currentX+arrayLength, currentY+1);
                break;

            default:
                renderPanel.updateDirtyRegion(currentX, currentY, currentX+arrayLength, currentY+1);
                break;
        }
        return remainingPixelCount;
    }
    
    // Render Copy Left Command for next row (next row comes from the same packet as the
    // previous row).  
    // Note:  The values for nStartX and nStartY are always from the beginning of the next row
    // although nPixelCount may not be equal to BitmapWidth if a part of the copy left command
    // is in the previous packet
    // This function is very similar to setDvcCLData.
    public int setDvcCLDataNext(int nStartX, int nStartY, int nPixelCount) {
    	int i = PanelToolbar.abortFlag;
        int nonZeroPixelCount = (nPixelCount > bitmapWidth) ? bitmapWidth : nPixelCount;
        int remainingPixelCount = 0;

        if (nStartY <= 0 || nStartY >= bitmapHeight) {
            return 0;
        }

        // Repeat the left pixel still held in the line buffer, based on the given image type
        switch (imageType)
        {
            case BufferedImage.TYPE_BYTE_INDEXED :
                Arrays.fill(byteLine, 0x01, nonZeroPixelCount, byteLine[0]); //Fill the array with the left pixel
                raster.setDataElements(nStartX, nStartY, nonZeroPixelCount, 1, byteLine);
                if (i == 0)
                    break;
                
            case BufferedImage.TYPE_3BYTE_BGR :
                int index = 3;
                while(index < 3 * nonZeroPixelCount)  // Note the special termination condition
                {
                    byteLine[index] = byteLine[0];
                    byteLine[index+1] = byteLine[1];
                    byteLine[index+2] = byteLine[2];
                    index += 3;
                    if (i != 0)
                        break;
                }        
                raster.setDataElements(nStartX, nStartY, nonZeroPixelCount, 1, byteLine);

                if (i == 0)
                    break;

            case BufferedImage.TYPE_USHORT_565_RGB :
            case BufferedImage.TYPE_USHORT_555_RGB :
                Arrays.fill(shortLine, 0x01, nonZeroPixelCount, shortLine[0]); //Fill the array with the left pixel
                raster.setDataElements(nStartX, nStartY, nonZeroPixelCount, 1, shortLine);
                if (i == 0)
                    break;

            case BufferedImage.TYPE_INT_RGB :
            case BufferedImage.TYPE_INT_ARGB :
            case BufferedImage.TYPE_INT_ARGB_PRE :
            case BufferedImage.TYPE_INT_BGR :
                Arrays.fill(intLine, 0x01, nonZeroPixelCount, intLine[0]); //Fill the array with the left pixel
                raster.setDataElements(nStartX, nStartY, nonZeroPixelCount, 1, intLine);
                break;
        }
        remainingPixelCount = nPixelCount - bitmapWidth;
        renderPanel.updateDirtyRegion(nStartX, nStartY, nStartX+nonZeroPixelCount, nStartY+1);
        return remainingPixelCount;
    }
    
    // Render Multi-Symbol Command
    public void setDvcMSData(DvcCommand command) {
    	int i = PanelToolbar.abortFlag;
        // Each multi-symbol bit picks one of two colors: the color left of the start position, or
        // the most recent different color before it.
        int markerColor = 0;         // 0 selects the primary color, 1 the secondary color
        int secondaryColor = 0;      // Secondary color.  Default value is 0
        int primaryX = currentPixel % bitmapWidth;
        int primaryY = currentPixel / bitmapWidth;

        // A 4-bit code at pixel 0 has no earlier pixel to take its colors from, so it is not
        // drawn.
        if(currentPixel >= 0 && primaryX < bitmapWidth && primaryY < bitmapHeight
                && (currentPixel > 0 || command.getNumMSBits() != 4)) {
            // Only the 4-bit form reloads both colors. The 7-bit continuation reuses the colors
            // kept in the fields, which is why they are fields and not locals.
            if(command.getNumMSBits() == 4) {
                // This is a 4 bit MS - we want to find the most recently drawn color
                // and the last color before it that is different from it
                primaryIntPixel = 0;
                secondaryIntPixel = 0;
                primaryShortPixel = 0;
                secondaryShortPixel = 0;
                primaryBytePixel = 0;
                secondaryBytePixel = 0;
                for (int index = 0; index < 3; index++)
                {
                    primaryRgbPixel[index] = 0;
                    secondaryRgbPixel[index] = 0;
                    if (i != 0)
                        break;
                }            

                boolean secondaryFound = false;
                int curX;
                int curY;
                if(primaryX > 0) {
                    curX = primaryX - 1;
                    curY = primaryY;
                    if (i != 0)
                    {
                        curX = bitmapWidth - 1;
                        curY = primaryY - 1;
                    }
                } else {
                    curX = bitmapWidth - 1;
                    curY = primaryY - 1;
                }                
                
                switch (imageType)
                {
                    case BufferedImage.TYPE_BYTE_INDEXED :
                        raster.getDataElements(curX, curY, 1, 1, byteLine);
                        primaryBytePixel = byteLine[0];                     
                        // Walks backward, wrapping to the end of the previous row, until a pixel
                        // differs from the primary color or the start of the frame is passed.
                        while(!secondaryFound) {
                            if(curX > 0) {
                                curX--;
                                if (i != 0)
                                {
                                    curX = bitmapWidth - 1;
                                    curY--;
                                }                                
                            } else {
                                curX = bitmapWidth - 1;
                                curY--;
                            }
                            if (curY < 0)
                                break;
                            raster.getDataElements(curX, curY, 1, 1, byteLine);
                            if(byteLine[0] != primaryBytePixel) {
                                secondaryFound = true;
                                secondaryBytePixel = byteLine[0];
                                if (i != 0)
                                    break;
                            }
                        }
                        if (i == 0)
                            break;

                    case BufferedImage.TYPE_3BYTE_BGR :
                        raster.getDataElements(curX, curY, 1, 1, byteLine);
                        primaryRgbPixel[0] = byteLine[0];
                        primaryRgbPixel[1] = byteLine[1];
                        primaryRgbPixel[2] = byteLine[2];
                        if (secondaryFound)
                            break;
                        while(!secondaryFound) {
                            if(curX > 0) {
                                curX--;
                                if (i != 0)
                                {
                                    curX = bitmapWidth - 1;
                                    curY--;
                                }                                
                            } else {
                                curX = bitmapWidth - 1;
                                curY--;
                            }
                            if (curY < 0)
                                break;
                            raster.getDataElements(curX, curY, 1, 1, byteLine);
                            if( byteLine[0] != primaryRgbPixel[0] ||
                                byteLine[1] != primaryRgbPixel[1] ||
                                byteLine[2] != primaryRgbPixel[2])  {
                                secondaryFound = true;
                                secondaryRgbPixel[0] = byteLine[0];
                                secondaryRgbPixel[1] = byteLine[1];
                                secondaryRgbPixel[2] = byteLine[2];
                                if (i != 0)
                                    break;
                            }
                        }
                        if (i == 0)
                            break;

                    case BufferedImage.TYPE_USHORT_565_RGB :
                    case BufferedImage.TYPE_USHORT_555_RGB :
                        raster.getDataElements(curX, curY, 1, 1, shortLine);
                        primaryShortPixel = shortLine[0];                     
                        if (secondaryFound)
                            break;
                        while(!secondaryFound) {
                            if(curX > 0) {
                                curX--;
                                if (i != 0)
                                {
                                    curX = bitmapWidth - 1;
                                    curY--;
                                }                                
                            } else {
                                curX = bitmapWidth - 1;
                                curY--;
                            }
                            if (curY < 0)
                                break;
                            raster.getDataElements(curX, curY, 1, 1, shortLine);
                            if(shortLine[0] != primaryShortPixel) {
                                secondaryFound = true;
                                secondaryShortPixel = shortLine[0];
                                if (i != 0)
                                    break;
                            }
                        }
                        if (i == 0)
                            break;

                    case BufferedImage.TYPE_INT_RGB :
                    case BufferedImage.TYPE_INT_ARGB :
                    case BufferedImage.TYPE_INT_ARGB_PRE :
                    case BufferedImage.TYPE_INT_BGR :
                        raster.getDataElements(curX, curY, 1, 1, intLine);
                        primaryIntPixel = intLine[0];                     
                        while(!secondaryFound) {
                            if(curX > 0) {
                                curX--;
                                if (i != 0)
                                {                                                
                                    curX = bitmapWidth - 1;
                                    curY--;
                                }
                            }
                            else {
                                curX = bitmapWidth - 1;
                                curY--;
                            }
                            if (curY < 0)
                                break;
                            raster.getDataElements(curX, curY, 1, 1, intLine);
                            if(intLine[0] != primaryIntPixel) {
                                secondaryFound = true;
                                secondaryIntPixel = intLine[0];
                                if (i != 0)
                                    break;
                            }
                        }
                        break;
                }
                // A zero secondary value is treated as already found.
                if(secondaryShortPixel == 0x0) {
                    secondaryFound = true;
                }
            }

            int currentX = primaryX;
            int currentY = primaryY;
            for(int pixelCount = 0;pixelCount < command.getNumMSBits();pixelCount++) {
                if(command.isLastColorPixel(pixelCount)) {
                    markerColor = 0;
                    if (i != 0)
                        markerColor = 1;
                } else {
                    markerColor = 1;
                }
                switch (imageType)
                {
                    case BufferedImage.TYPE_BYTE_INDEXED :
                        if(markerColor == 0)
                            byteLine[0] = primaryBytePixel;
                        else
                            byteLine[0] = secondaryBytePixel;
                        raster.setDataElements(currentX, currentY, 1, 1, byteLine);
                        if (i == 0)
                            break;
                    case BufferedImage.TYPE_3BYTE_BGR :
                        if(markerColor == 0)
                        {
                            byteLine[0] = primaryRgbPixel[0];
                            byteLine[1] = primaryRgbPixel[1];
                            byteLine[2] = primaryRgbPixel[2];
                        }
                        else
                        {
                            byteLine[0] = secondaryRgbPixel[0];
                            byteLine[1] = secondaryRgbPixel[1];
                            byteLine[2] = secondaryRgbPixel[2];
                        }
                        raster.setDataElements(currentX, currentY, 1, 1, byteLine);
                        if (i == 0)
                            break;
                    case BufferedImage.TYPE_USHORT_565_RGB :
                    case BufferedImage.TYPE_USHORT_555_RGB :
                        if(markerColor == 0)
                            shortLine[0] = primaryShortPixel;
                        else
                            shortLine[0] = secondaryShortPixel;
                        raster.setDataElements(currentX, currentY, 1, 1, shortLine);
                        if (i == 0)
                            break;
                    case BufferedImage.TYPE_INT_RGB :
                    case BufferedImage.TYPE_INT_ARGB :
                    case BufferedImage.TYPE_INT_ARGB_PRE :
                    case BufferedImage.TYPE_INT_BGR :
                        if(markerColor == 0)
                            intLine[0] = primaryIntPixel;
                        else
                            intLine[0] = secondaryIntPixel;
                        raster.setDataElements(currentX, currentY, 1, 1, intLine);
                        break;
                }
                currentPixel++;
                currentX = currentPixel % bitmapWidth;
                currentY = currentPixel / bitmapWidth;
                // Stops writing once the position passes the last pixel of the bitmap.
                if(currentPixel >= bitmapWidth * bitmapHeight) {
                    Trace.logInfo("VideoViewerTrace", "(PacketVideoDVC setDvcMSData) Invalid MS Request CurrentPixel= " + currentPixel + " Width= " 
                        + bitmapWidth + " Height=" + bitmapHeight + " Command pixel count=" + pixelCount);
                    if (i == 0)
                    {
                        break;
                    }                    
                }
                if (i != 0)
                    break;
            }
            // When the drawing wraps onto the next row, the whole starting row is marked dirty.
            if(currentX < primaryX) {
                // if the drawn data is smaller than the bitmap width, 
                // then the X is going to wrap at x less than primaryX
                // and we just draw the entire line
                renderPanel.updateDirtyRegion(0, primaryY, bitmapWidth-1, primaryY+1);
                if (i == 0)
                    return;
            }
            renderPanel.updateDirtyRegion(primaryX, primaryY, currentX, primaryY+1);   
            return;
        }
        Trace.logInfo("VideoViewerTrace", " (PacketVideoDVC setDvcMSData) EXCEEDED BOUNDARIES Number MS Bits=" + command.getNumMSBits()
            + " BitmapWidth= " + bitmapWidth + " X= " + primaryX + " Y=" + primaryY + " Image Type=" + imageType
            + " Current Pixel=" + currentPixel);
    }
        
    // Initialize the Pixel Array based on the width of the drawing panel
    public void initPixelArray(int nWidth, int imageType) {
    	int i = PanelToolbar.abortFlag;
        Trace.logInfo("VideoViewerTrace", "(PacketVideoDVC initPixelArray) nWidth=" + nWidth);
        
        // Buffers only grow and are never shrunk. The 3-byte type needs three bytes per pixel.
        switch (imageType)
        {
            case BufferedImage.TYPE_BYTE_INDEXED :
                // If the number of elements in byteLine is less than nWidth, reconstruct a new array of nWidth elements
                if (byteLine.length >= nWidth)
                    break;
                byteLine = null;
                byteLine = new byte[nWidth];
                if (i == 0)
                    break;
        
            case BufferedImage.TYPE_3BYTE_BGR :
                // If the number of elements in byteLine is less than 3 * nWidth, reconstruct a new array of 3 * nWidth elements
                if (byteLine.length >= 3 * nWidth)
                    break;
                byteLine = null;
                byteLine = new byte[3 * nWidth];
                if (i == 0)
                    break;
                
            case BufferedImage.TYPE_USHORT_565_RGB :
            case BufferedImage.TYPE_USHORT_555_RGB :
                // If the number of elements in shortLine is less than nWidth, reconstruct a new array of nWidth elements
                if (shortLine.length >= nWidth)
                    break;
                shortLine = null;
                shortLine = new short[nWidth];
                if (i == 0)
                    break;

            case BufferedImage.TYPE_INT_RGB :
            case BufferedImage.TYPE_INT_ARGB :
            case BufferedImage.TYPE_INT_ARGB_PRE :
            case BufferedImage.TYPE_INT_BGR :
                // If the number of elements in intLine is less than nWidth, reconstruct a new array of nWidth elements
                if (intLine.length < nWidth)
                {
                    intLine = null;
                    intLine = new int[nWidth];
                }
                break;
        }
    }

    // Render one decoded DVC command
    public void setDvcVideo(DvcCommand command) {
    	int abortFlag = PanelToolbar.abortFlag;
        int pixelBlock[] = new int[4];
        int arrayLength = 0;

        // The command codes are 1 for single pixel, 2 for multi-symbol, 3 to skip, 4 for copy left
        // and 5 for copy above. They match the state numbers set by getNextCommand.
        switch(command.getCommand()) {
        case 1:
            // Single pixel
            setDvcMPData(command);
            if (abortFlag == 0)
                return;

        case 2:
            // Multi-symbol
            setDvcMSData(command);
            if (abortFlag == 0)
                return;

        case 5:
            // Copy Above Command
            int cursorX = currentPixel % bitmapWidth;
            int cursorY = currentPixel / bitmapWidth;

            arrayLength = setDvcCAData(command, cursorX, cursorY);
            
            // Copy the line above into the following rows
            while (arrayLength > 0)
            {
                cursorX = 0;     // Start a new line with cursorX = 0
                cursorY++;       // Advance the current row
                arrayLength = setDvcCADataNext(cursorX, cursorY, arrayLength);           
                if (abortFlag != 0)
                    break;
            }               
            // Advances by the full repeat count, including the pixels drawn on later rows.
            currentPixel += command.getRepeatCount();
            if (abortFlag == 0)
                return;

        case 4:
            // Copies the last pixel drawn into the current position
            cursorX = currentPixel % bitmapWidth;
            cursorY = currentPixel / bitmapWidth;
            
            arrayLength = setDvcCLData(command, cursorX, cursorY);
            
            for (; arrayLength > 0;)
            {
                cursorX = 0;
                cursorY++;
                arrayLength = setDvcCLDataNext(cursorX, cursorY, arrayLength);
                if (abortFlag != 0)
                    break;
            }
            currentPixel += command.getRepeatCount();
            if (abortFlag == 0)
                return;

        case 3:
            // The pixels stay unchanged; only the position advances
            currentPixel += command.getRepeatCount();
            // A skip of more than two rows triggers a repaint.
            if(command.getRepeatCount() > (bitmapWidth * 2)) {
                renderPanel.drawDvc();
            }
            break;

        default:
            break;
        }
        return;
    }

    /**
     * Must run before any rendering, because it sets the size, raster, image type and line buffers
     * that every setDvc method uses.
     */
    public void videoConfigChanged(JPanelAppliance jp) {
        renderPanel = jp;
        bitmapWidth = renderPanel.getBitmapWidth() ;
        bitmapHeight = renderPanel.getBitmapHeight();
        raster = renderPanel.getRaster();
        imageType = renderPanel.getImageType();
        lut15To8 = renderPanel.get15BitTo8BitLUT();
        initPixelArray(bitmapWidth, imageType);
    }
    
    /**
     * Accumulates the repeat count in 5-bit groups, least significant group first, from
     * consecutive bytes whose top three bits equal commandCode. Example: bytes 0x03 then 0x01 with
     * code 0x00 give 3 | (1 << 5) = 35. At most five groups are taken, so the count fits in 25
     * bits.
     */
    private boolean getCommandRepeating(byte[] data, DvcCommand command, int stateNumber, byte commandCode, boolean isEndOfFrame) {
        // Collect up to five 5-bit groups of the repeat count
        while((commandOffset < super.getData().getUsedLength()) &&
              (groupCount < 5) && ((data[commandOffset] & (byte)0xE0) == commandCode)) {
            repeatAccumulator |= (data[commandOffset] & (byte)0x1F) << (groupCount * 5);
            groupCount++;
            commandOffset++;
            if (PanelToolbar.abortFlag != 0)
                break;
        }
        
        // If we need more information to complete the command
        if((commandOffset >= super.getData().getUsedLength()) && (isEndOfFrame == false)) {
            pendingState = stateNumber;
            command.setCommand(0);
            return false;
        } else {
            // The state number doubles as the command code, so 3, 4 and 5 are what setDvcVideo
            // dispatches on.
            command.setCommandAndRepeatCount(stateNumber, repeatAccumulator);
            repeatAccumulator = 0;
            groupCount = 0;
            pendingState = 0;
            return true;
        }
    }
    
    private boolean getMSCommand(byte[] data, DvcCommand15 command) {
        Trace.logError("VideoViewerTrace", "DVC MS COMMAND NOT YET IMPLEMENTED!!!");
        return false;
    }
    
    private boolean getMSCommand(byte[] data, DvcCommand7 command) {
        int i = PanelToolbar.abortFlag;
        // Set the command properly for the object passed in
        command.setCommand(2);
        
        // If there is nothing already pending
        if(pendingState != 2) {
            // We always shift commandOffset by 1 after a case in which we parse data 
            command.setMSPixel(0, (data[commandOffset] & (byte)0x08) == 0);
            command.setMSPixel(1, (data[commandOffset] & (byte)0x04) == 0);
            command.setMSPixel(2, (data[commandOffset] & (byte)0x02) == 0);
            command.setMSPixel(3, (data[commandOffset] & (byte)0x01) == 0);
            command.setNumMSBits(4);

            // If this MS code does not need to continue to the next byte
            if((data[commandOffset] & (byte)0x10) == 0) {
                commandOffset++;
                return true;
            } else {
                pendingState = 2;
                if (i == 0)
                {
                    commandOffset++;
                    return true;
                }                
            }
        }
        
        // Parse the pending byte
        command.setMSPixel(0, (data[commandOffset] & (byte)0x40) == 0);
        command.setMSPixel(1, (data[commandOffset] & (byte)0x20) == 0);
        command.setMSPixel(2, (data[commandOffset] & (byte)0x10) == 0);
        command.setMSPixel(3, (data[commandOffset] & (byte)0x08) == 0);
        command.setMSPixel(4, (data[commandOffset] & (byte)0x04) == 0);
        command.setMSPixel(5, (data[commandOffset] & (byte)0x02) == 0);
        command.setMSPixel(6, (data[commandOffset] & (byte)0x01) == 0);
        command.setNumMSBits(7);
        
        if((data[commandOffset] & (byte)0x80) == 0) {
            pendingState = 0;
        } else {
            pendingState = 2;
            if (i != 0)
                pendingState = 0;
        }
        
        commandOffset++;
        return true;
    }
}
