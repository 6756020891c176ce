package com.valtarex.video;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * DataInputStream reads big-endian; these helpers pass each value through EndianXForm to give the
 * host-side value.
 */
public class DataInputStreamEndian extends DataInputStream {

    /**
     * Kept only so callers can reach the connection behind this stream through getSocket.
     */
    Socket socket;

  /**
   * Constructs a new DataInputStreamEndian from the specified InputStream.
   * @param in
   */
    public DataInputStreamEndian(InputStream in, Socket socket) {
      super(in);
      this.socket = socket;
    }

    /**
     * Read an endian swapped integer
     * @return transformed integer (for correct endian of host)
     * @throws IOException
     */
    public int readIntEndian() throws IOException
   {
      return( EndianXForm.transForm(super.readInt()) );
   }

    /**
     * Read an endian swapped short
     * @return transformed short (for correct endian of host)
     * @throws IOException
     */
    public short readShortEndian() throws IOException
   {
      return( EndianXForm.transForm(super.readShort()) );
   }

    /**
     * Read an endian swapped long
     * @return transformed long (for correct endian of host)
     * @throws IOException
     */
    public long readLongEndian() throws IOException
   {
      return( EndianXForm.transForm(super.readLong()) );
   }

    public Socket getSocket()
    {
      return socket;
    }
}
