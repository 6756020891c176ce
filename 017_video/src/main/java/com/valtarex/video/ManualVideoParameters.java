/*
 * Holds ten integer video settings that travel as one comma-separated string. The constructor
 * parses them by position, the getters and setters change them one at a time, and getStorageString
 * writes them back in the same order so its output can be passed to the constructor again. Indexes
 * 0 to 9 map to the same fields in parsing and in both storage methods, so reordering one of them
 * means reordering the others.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

class ManualVideoParameters
{
    /**
     * Every field starts at 0 and keeps 0 when the constructor gets no string or stops before
     * reaching that field's slot.
     */
    int m_nBrightness = 0;
    int m_nContrast = 0;
    int m_nCaptureHorzPosition = 0;
    int m_nCaptureVertPosition = 0;
    int m_nCaptureWidth = 0;
    int m_nPixelFineAdjust = 0;
    int m_nHorzResolution = 0;
    int m_nVertResolution = 0;
    int m_nNoiseThreshold = 0;
    int m_nPriorityThreshold = 0;

    public ManualVideoParameters(String szParameters)
    {
        // Null or empty input returns here with every field at 0, before the info trace, so
        // nothing is logged.
        if (szParameters == null  ||  szParameters.length() == 0)
            return;
        
        try
        {
            // Values are taken by position, and any elements after index 9 are ignored. Parts are
            // not trimmed, so a slot such as " 5" throws NumberFormatException.
            String [] szParamArray = szParameters.split(",");
            m_nBrightness           = new Integer(szParamArray[0]).intValue();
            m_nContrast             = new Integer(szParamArray[1]).intValue();
            m_nCaptureHorzPosition  = new Integer(szParamArray[2]).intValue();
            m_nCaptureVertPosition  = new Integer(szParamArray[3]).intValue();
            m_nCaptureWidth         = new Integer(szParamArray[4]).intValue();
            m_nPixelFineAdjust      = new Integer(szParamArray[5]).intValue();
            m_nHorzResolution       = new Integer(szParamArray[6]).intValue();
            m_nVertResolution       = new Integer(szParamArray[7]).intValue();
            m_nNoiseThreshold       = new Integer(szParamArray[8]).intValue();
            m_nPriorityThreshold    = new Integer(szParamArray[9]).intValue();
        }
        catch(Exception ex)
        {
            // A short array or a non-numeric slot stops parsing at that slot. Fields assigned
            // before it keep their values and the rest stay 0. For example, "7,2,x" sets
            // brightness 7 and contrast 2, and "3,4" fails at index 2.
            Trace.logError("VideoViewerTrace",
                           ex.getMessage(),
                           ex);
        }
        
        // Runs after both full and partial parses, so the trace shows the raw string next to the
        // values actually kept.
        Trace.logInfo("VideoViewerTrace",
                       "ApplianceSessionInfo ManualVideoParameters constructor szParameters=" + szParameters +
                       " m_nBrightness=" + m_nBrightness +
                       " m_nContrast=" + m_nContrast +
                       " m_nCaptureHorzPosition=" + m_nCaptureHorzPosition +
                       " m_nCaptureVertPosition=" + m_nCaptureVertPosition +
                       " m_nCaptureWidth=" + m_nCaptureWidth +
                       " m_nPixelFineAdjust=" + m_nPixelFineAdjust +
                       " m_nHorzResolution=" + m_nHorzResolution +
                       " m_nVertResolution=" + m_nVertResolution +
                       " m_nNoiseThreshold=" + m_nNoiseThreshold +
                       " m_nPriorityThreshold=" + m_nPriorityThreshold);
    }
    
    int getBrightness()
    {
        return m_nBrightness;
    }

    void setBrightness(int nBrightness)
    {
        m_nBrightness = nBrightness;
    }

    int getContrast()
    {
        return m_nContrast;
    }

    void setContrast(int nContrast)
    {
        m_nContrast = nContrast;
    }

    int getCaptureHorzPosition()
    {
        return m_nCaptureHorzPosition;
    }

    void setCaptureHorzPosition(int nCaptureHorzPosition)
    {
        m_nCaptureHorzPosition = nCaptureHorzPosition;
    }
    
    int getCaptureVertPosition()
    {
        return m_nCaptureVertPosition;
    }

    void setCaptureVertPosition(int nCaptureVertPosition)
    {
        m_nCaptureVertPosition = nCaptureVertPosition;
    }


    int getCaptureWidth()
    {
        return m_nCaptureWidth;
    }

    void setCaptureWidth(int nCaptureWidth)
    {
        m_nCaptureWidth = nCaptureWidth;
    }

    int getPixelFineAdjust()
    {
        return m_nPixelFineAdjust;
    }

    void setPixelFineAdjust(int nPixelFineAdjust)
    {
        m_nPixelFineAdjust = nPixelFineAdjust;
    }

    int getHorzResolution()
    {
        return m_nHorzResolution;
    }

    void setHorzResolution(int nHorzResolution)
    {
        m_nHorzResolution = nHorzResolution;
    }

    int getVertResolution()
    {
        return m_nVertResolution;
    }

    void setVertResolution(int nVertResolution)
    {
        m_nVertResolution = nVertResolution;
    }

    int getNoiseThreshold()
    {
        return m_nNoiseThreshold;
    }

    void setNoiseThreshold(int nNoiseThreshold)
    {
        m_nNoiseThreshold = nNoiseThreshold;
    }

    int getPriorityThreshold()
    {
        return m_nPriorityThreshold;
    }

    void setPriorityThreshold(int nPriorityThreshold)
    {
        m_nPriorityThreshold = nPriorityThreshold;
    }
    
    /**
     * Writes the fields in the order the constructor reads them. For example, brightness 5,
     * contrast 3 and the rest 0 give "5,3,0,0,0,0,0,0,0,0", which parses back to the same values.
     */
    String getStorageString()
    {
        return new StringBuffer("").
            append(m_nBrightness).append(",").
            append(m_nContrast).append(",").
            append(m_nCaptureHorzPosition).append(",").
            append(m_nCaptureVertPosition).append(",").
            append(m_nCaptureWidth).append(",").
            append(m_nPixelFineAdjust).append(",").
            append(m_nHorzResolution).append(",").
            append(m_nVertResolution).append(",").
            append(m_nNoiseThreshold).append(",").
            append(m_nPriorityThreshold).toString();
    }
    
    /**
     * Joins the first ten strings of szArray in order and never reads this object's fields. The
     * array needs at least ten elements, extra elements are dropped, and a null element is written
     * as "null".
     */
    String getStorageString(String [] szArray)
    {
        return new StringBuffer().
            append(szArray[0]).append(",").
            append(szArray[1]).append(",").
            append(szArray[2]).append(",").
            append(szArray[3]).append(",").
            append(szArray[4]).append(",").
            append(szArray[5]).append(",").
            append(szArray[6]).append(",").
            append(szArray[7]).append(",").
            append(szArray[8]).append(",").
            append(szArray[9]).toString();
    }
}
