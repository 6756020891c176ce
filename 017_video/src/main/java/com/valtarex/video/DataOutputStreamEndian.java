package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This is used just to perform byte swapping of java data types
 */

public class DataOutputStreamEndian extends DataOutputStream
{

    /**
     * Construct a dataoutputstreamendian
     */
    public DataOutputStreamEndian(OutputStream out)
    {
        // Writes go through DataOutputStream, which is big-endian; the *Endian methods transform
        // each value first.
        super(out);
    }

    /**
     * Write out the integer reflecting the correct byte ordering (endian swapped)
     * @param val integer to be transformed and written (for correct endian of host)
     * @throws IOException
     */
    public void writeIntEndian(int val) throws IOException
    {
        super.writeInt(EndianXForm.transForm(val));
    }

    /**
     * Write out the short reflecting the correct byte ordering (endian swapped)
     * @param val short to be transformed and written (for correct endian of host)
     *@throws IOException
     */
    public void writeShortEndian(short val) throws IOException
    {
        super.writeShort(EndianXForm.transForm(val));
    }

    /**
     * Write out the long reflecting the correct byte ordering (endian swapped)
     * @param val long to be transformed and written (for correct endian of host)
     * @throws IOException
     */
    public void writeLongEndian(long val) throws IOException
    {
        super.writeLong(EndianXForm.transForm(val));
    }

    /**
     * Write out the byte array reflecting the correct byte ordering (endian swapped)
     * @param abyValues byte[] to be transformed and written (for correct endian of host)
     * @throws IOException
     */
    public void writeByteArrayEndian(byte[] abyValues) throws IOException
    {
        // A null array is logged and nothing is written; the caller gets no exception.
        try {
            super.write(EndianXForm.transForm(abyValues));
        }
        catch (NullPointerException npe) {
            Trace.logError("VideoViewer", "abyValues null", npe);
        }
    }
}
