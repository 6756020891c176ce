/*
 * Applies DVC drawing commands directly to the render panel's int ARGB pixel array through an
 * inherited cursor, currentPixel. The cursor is a linear index: the row is currentPixel / width
 * and the column is currentPixel % width. setDvcVideo picks the helper from the command code and
 * records the start position; each helper writes pixels and moves the cursor itself; the caller
 * then marks the rectangle from the start position to the new cursor as dirty. Command 3 draws
 * nothing and only moves the cursor by the repeat count.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.util.Arrays;

public class PacketVideoDvcNB extends PacketVideoDVC
{
    // CONSTRUCTOR
    public PacketVideoDvcNB( int headerCount, int headerOffset, int dataOffset, int dataLength)
    {
        super(headerCount, headerOffset, dataOffset, dataLength);
    }

    /**
     * Applies a DVC command to the pixel array of the render panel.
     */
    public void setDvcVideo(DvcCommand command)
    {
	    int bAbort = PanelToolbar.abortFlag;

        // The rows and columns derived from currentPixel all use this width, so it has to match
        // the stride of the pixel array.
        int nWidth = renderPanel.getBitmapWidth();
        renderPanel.getBitmapHeight();
        int[] nPixels = renderPanel.getPixelArray();
        
	    int xpos, ypos;

        if(nPixels == null) return;
  
        // apply command to current image
        switch (command.getCommand()) {
        case 1: { // multi pixel
                xpos = currentPixel % nWidth;
                ypos = currentPixel / nWidth;
                
                setDvcMPDataNB(command, xpos, ypos, nPixels);
                renderPanel.updateDirtyRegion(xpos,ypos,xpos+1,ypos+1);
                if(bAbort == 0)
                    return;
        }
        // falls through

        case 2: { // mono short
            xpos = currentPixel % nWidth;
            ypos = currentPixel / nWidth;

	    // update the display where the data was inserted,
	    // but take care of the case when a line wraps
            setDvcMSDataNB(command, xpos, ypos, nPixels);

            // A cursor column smaller than the start column means the run wrapped onto a later
            // row. Example: width 800, start at 795, 10 pixels gives cursor 805 and column 5, so
            // the full-width region rows 0 to 2 is dirtied instead of an inverted rectangle.
            if (currentPixel % nWidth < xpos) {
		    renderPanel.updateDirtyRegion(0,ypos,nWidth,currentPixel / nWidth + 1);
		    if(bAbort != 0)
                        renderPanel.updateDirtyRegion(xpos, ypos, currentPixel % nWidth + 1, currentPixel / nWidth + 1);	
            }
            else {
                renderPanel.updateDirtyRegion(xpos, ypos, currentPixel % nWidth + 1, currentPixel / nWidth + 1);	
	    }
            if(bAbort == 0)
                return;
        }
        // falls through

        case 5: { // cache arc
                xpos = currentPixel % nWidth;
		ypos = currentPixel / nWidth;
                
                setDvcCADataNB(command, xpos, ypos, nPixels, nWidth);

            if (currentPixel % nWidth < xpos) {
		    renderPanel.updateDirtyRegion(0,ypos,nWidth,currentPixel / nWidth + 1);
		    if(bAbort != 0)
                        renderPanel.updateDirtyRegion(xpos, ypos, currentPixel % nWidth + 1, currentPixel / nWidth + 1);	
            }
            else {
                renderPanel.updateDirtyRegion(xpos, ypos, currentPixel % nWidth + 1, currentPixel / nWidth + 1);	
	    }
            if(bAbort == 0)
                return;
        }
        // falls through

        case 4: { // cache line
                xpos = currentPixel % nWidth;
		ypos = currentPixel / nWidth;

                setDvcCLDataNB(command, xpos, ypos, nPixels, nWidth);

            if (currentPixel % nWidth < xpos) {
		    renderPanel.updateDirtyRegion(0,ypos,nWidth,currentPixel / nWidth + 1);
		    if(bAbort != 0)
                        renderPanel.updateDirtyRegion(xpos, ypos, currentPixel % nWidth + 1, currentPixel / nWidth + 1);	
            }
            else {
                renderPanel.updateDirtyRegion(xpos, ypos, currentPixel % nWidth + 1, currentPixel / nWidth + 1);	
	    }
            if(bAbort == 0)
                return;
        }
        // falls through

        case 3:
            // Command 3 falls out of the switch so that only the cursor advance below applies to
            // it.
            break;

        default:
            return;
        }
        currentPixel =  currentPixel + command.getRepeatCount();
        
        // A skip longer than two rows triggers a full redraw instead of waiting for dirty-region
        // updates.
        if (command.getRepeatCount() > nWidth * 2) {
           renderPanel.drawDvc();
        }
    }
    
 
    /**
     * Writes getNumMSBits pixels from the cursor onward, each one choosing between two colors
     * according to isLastColorPixel. With 4 bits, both colors are taken from the existing image;
     * with any other count, the colors left in the fields by an earlier call are reused.
     */
    public void setDvcMSDataNB(DvcCommand command, int x, int y, int[] ImgData)
    {
	    int bAbort = PanelToolbar.abortFlag;

        int result;
        int startx = x;
        if ((x < bitmapWidth) && (y < bitmapHeight)) {
            if ((command.getNumMSBits() == 4)) {
           
                primaryIntPixel = 0;
                secondaryIntPixel = 0;
                
                for(int i=0; i<3; i++) {
                    primaryRgbPixel[i] = 0;
                    secondaryRgbPixel[i] = 0;
		    if(bAbort != 0)
			    break;
                }
                
                // get the color of the first and second pixels for the monochrome
                // set, search the old data for the first non-monochrome pixel
                boolean bFound = false;
                int tx;
                int ty;
    		
    		// decrement from old position until it doesn't match new color
    		if (x > 0) {
    			// The primary color is the pixel just before x, or the last pixel of the previous
    			// row when x is 0; in the top-left corner ty is -1 and both colors stay 0.
    			tx = x - 1;
    			ty = y;
    		    if(bAbort != 0) {
    			tx = bitmapWidth - 1;
    			ty = y - 1;
    		    }
    		}
    		else {
    			tx = bitmapWidth - 1;
    			ty = y - 1;
    		}
    		
    		if (ty >= 0)
    			primaryIntPixel = ImgData[tx + ty * bitmapWidth];
               	
                // Scans backward, wrapping to the end of each earlier row, for the first pixel
                // that differs from the primary color; if none is found before row 0 is passed,
                // the secondary color stays 0.
                while (!bFound && ty >= 0) {
    		if (tx > 0) {
    			tx--;
    		    if(bAbort != 0) {
    			tx = bitmapWidth - 1;
    			ty--;
    		    }
   		}
   		else {
    			tx = bitmapWidth - 1;
    			ty--;
    		}
    		   		
    		if (ty < 0)
    			break;
    		if (ImgData[tx + ty * bitmapWidth] != primaryIntPixel) {
    			bFound = true;
                        secondaryIntPixel = ImgData[tx + ty * bitmapWidth];              
    		    if(bAbort != 0)
                        break;
    		}
                        
                } // end-while                
            }
            
            // update the image
            // update data using mono short data
            result =  y;
            for(int i = 0; i < command.getNumMSBits(); i++) {
                int idx = x + result * bitmapWidth;
                // The index check stops a run that would write past the end of the frame buffer.
                if (idx < 0 || idx >= ImgData.length)
                    break;
                if (command.isLastColorPixel(i))
                    ImgData[idx] = (bAbort != 0)? secondaryIntPixel : primaryIntPixel;
                else
                    ImgData[idx] = secondaryIntPixel;

                currentPixel++;
                x = currentPixel % bitmapWidth;
                result = currentPixel / bitmapWidth;
                
                if (currentPixel >= bitmapWidth * bitmapHeight)
                {
                    Trace.logInfo("VideoViewerTrace", "(PacketVideoDVC setDvcMSData) Invalid MS Request CurrentPixel= " + currentPixel + 
                        " Width= " + bitmapWidth + " Height=" + bitmapHeight + " Command pixel count=" + i);               
                    if(bAbort == 0)
                        break;
                }

		if(bAbort != 0)
			break;
            }

    	// A wrapped run dirties the whole starting row; otherwise only the span from startx to the
    	// new column is updated.
    	if(x < startx) {
			renderPanel.updateDirtyRegion(0, y, bitmapWidth - 1, y + 1);
			if(bAbort == 0)
				return;
    	}

    	renderPanel.updateDirtyRegion(startx, y, x, y + 1);

        }
        else {
            Trace.logInfo("VideoViewerTrace", " (PacketVideoDVC setDvcMSData) EXCEEDED BOUNDARIES "  + "Number MS Bits=" + command.getNumMSBits() +
                " BitmapWidth= " + bitmapWidth + " X= " +  x + " Y=" + y + " Current Pixel=" + currentPixel);            
        }        
    }
    

    /**
     * Repeats the pixel just before the cursor repeatCount times. The fill is clipped to the array
     * end, but the cursor still advances by the full count. Example: cursor 100 and count 5 copies
     * pixel 99 into 100 to 104, leaving the cursor at 105.
     */
    public void setDvcCLDataNB(DvcCommand command, int x, int y, int[] ImgData, int nWidth)
    {
        int repeatCount = command.getRepeatCount();
	int nPix = currentPixel - 1;
	int end = Math.min(currentPixel + repeatCount, ImgData.length);

	if (nPix >= 0 && nPix < ImgData.length && currentPixel < end)
	    Arrays.fill(ImgData, currentPixel, end, ImgData[nPix]);
        currentPixel += repeatCount;
    }
    
    /**
     * Copies repeatCount pixels from one row above the cursor, in chunks of at most one row.
     * System.arraycopy treats overlapping ranges as if through a temporary copy, so a single
     * longer copy would not repeat rows it had just written. Example: width 800 and count 2000
     * copies 800, 800, then 400.
     */
    public void setDvcCADataNB(DvcCommand command, int x, int y, int[] ImgData, int nWidth)
    {
        int rDataSize = command.getRepeatCount();
        int cDataSize = nWidth;
        int dataSize = rDataSize;
                   
        while (dataSize > cDataSize ) {
            // copy one row from the line above to this location     
            copyRowAbove(ImgData, currentPixel, cDataSize, cDataSize);

            // update the remaining data size and current row index
            currentPixel = currentPixel + cDataSize;
            dataSize = dataSize -  cDataSize;        
 
	    if(PanelToolbar.abortFlag != 0)
		break;
        }
        
        // copy remaining data
        copyRowAbove(ImgData, currentPixel, cDataSize, dataSize);
        currentPixel = currentPixel + dataSize;
    }

    /**
     * Does nothing when pos lies in the first row, which has no row above, or past the array; len
     * is clipped to the array end.
     */
    private static void copyRowAbove(int[] img, int pos, int width, int len)
    {
        if (width < 0 || pos < width || pos >= img.length)
            return;
        len = Math.min(len, img.length - pos);
        if (len > 0)
            System.arraycopy(img, pos - width, img, pos, len);
    }
    
    /**
     * Expands a 15-bit 5-5-5 color to opaque ARGB by moving each 5-bit field to the top of its
     * byte. Example: 0x7fff becomes 0xfff8f8f8. The cursor advances even when it lies outside the
     * array.
     */
    public void setDvcMPDataNB(DvcCommand command, int x, int y, int[] ImgData)
    {
        short pixel;
        pixel = command.getPixel();
        if (currentPixel >= 0 && currentPixel < ImgData.length)
            ImgData[currentPixel] = 0xff000000 |
		((pixel & 0x7c00) << 9) |
		((pixel & 0x03e0) << 6) |
		((pixel & 0x001f) << 3);
        currentPixel++;
    }
}
