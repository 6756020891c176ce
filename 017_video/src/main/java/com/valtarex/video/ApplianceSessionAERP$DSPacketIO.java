/*
 * Moves protocol packets between the session and the appliance over either a stream pair or a UDP
 * socket, chosen by which constructor is used. readDSData borrows a buffer from the shared queue
 * and fills it with one packet. It puts the buffer back with put on a read failure. writeDSData
 * sends a buffer and then hands it to the queue with putData. Another thread can stop the read
 * loop through runPacketIO, guarded by lock. The static call methods and package constructors are
 * how the session's threads reach the private members.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class ApplianceSessionAERP$DSPacketIO
{
  private DataInputStreamEndian inputStream;
  private DataOutputStreamEndian outputStream;
  private ApplianceSession$DSQueue queue;
  /**
   * Cleared by setRunPacketIO from another thread while readDSData polls it; it is only read or
   * written under lock.
   */
  private boolean runPacketIO;
  private Object lock;
  private DatagramSocket socket;
  private DatagramPacket packet;
  /**
   * Fixed by the constructor; selects the socket path in both readDSData and writeDSData.
   */
  private boolean useUdp;
  /**
   * UDP destination, resolved again on every write.
   */
  private String host;
  private final ApplianceSessionAERP session;
  
  /**
   * Stream constructor: socket and host stay null, so only the stream branches of the read and
   * write methods can be used.
   */
  private ApplianceSessionAERP$DSPacketIO(ApplianceSessionAERP session, DataInputStreamEndian inputStream, DataOutputStreamEndian outputStream, ApplianceSession$DSQueue queue)
    throws IOException
  {
    this.session = session;
    this.lock = new Object();
    this.inputStream = inputStream;
    this.outputStream = outputStream;
    this.queue = queue;
    this.runPacketIO = true;
    this.useUdp = false;
  }
  
  /**
   * Datagram constructor: the streams stay null, and every packet is sent to host.
   */
  private ApplianceSessionAERP$DSPacketIO(ApplianceSessionAERP session, DatagramSocket socket, ApplianceSession$DSQueue queue, String host)
    throws IOException
  {
    this.session = session;
    this.lock = new Object();
    Trace.logInfo("VideoViewerTrace", "(ApplianceSessionAERP DSPacketIO constructor for UDP) IP=" + host);
    this.socket = socket;
    this.queue = queue;
    this.runPacketIO = true;
    this.useUdp = true;
    this.host = host;
  }
  
  /**
   * Returns one packet in a borrowed queue buffer with its used length set, or null when a stream
   * read reports end of data or the loop stops.
   */
  private DSData readDSData()
    throws IOException, Exception
  {
    int abort = PanelToolbar.abortFlag;
    DSData data = this.queue.getData();
    byte[] readData = data.getData();
    int packetLength = 0;
    int length = 0;
    while (isRunPacketIOSet()) {
      try {
        if (!this.useUdp) {
          // Over streams, each packet begins with an 8-byte header carrying the total length. The
          // header is read first, in a loop, because read may return fewer bytes than asked.
          int bytesToRead = 8;
          int bytesRead = 0;
          while (bytesRead < 8) {
            length = this.inputStream.read(readData, bytesRead, bytesToRead - bytesRead);
            // A negative count (end of stream) logs, returns the buffer to the queue and yields
            // null.
            if (length >= 0) {
              bytesRead += length;
              if (abort == 0) {
                continue;
              }
            }
            Trace.logInfo("VideoViewerTrace", "(ApplianceSessionAERP readDSData) read error:" + length);
            this.queue.put(data);
            return null;
          }
          
          // getPacketLength takes the total from the header; removing the 8 header bytes leaves
          // the body size, e.g. a total of 72 means 64 body bytes read at offset 8.
          packetLength = data.getPacketLength() - 8;
          // The body must fit in the buffer after the header. A negative or oversized length
          // becomes an IOException, which the catch below handles.
          if ((packetLength < 0) || (packetLength > readData.length - 8)) {
            throw new IOException("Invalid packet length: " + packetLength);
          }
          bytesRead = 0;
          bytesToRead = packetLength;
          while (bytesRead < packetLength) {
            length = this.inputStream.read(readData, 8 + bytesRead, bytesToRead - bytesRead);
            if (length >= 0) {
              bytesRead += length;
              if (abort == 0) {
                continue;
              }
            }
            Trace.logInfo("VideoViewerTrace", "(ApplianceSessionAERP readDSData) read error:" + length);
            this.queue.put(data);
            return null;
          }
          
          String str = "First 16 bytes of TCP packet=";
          for (int i = 0; i < 16; i++) {
            if (i % 4 == 0) {
              str = str + "  ";
            }
            short v = (short)(readData[i] & 0xFF);
            str = str + Integer.toHexString(v) + " ";
            if (abort != 0) {
              break;
            }
          }
          str = str + " Length=" + packetLength;
          // Used length covers header plus body.
          data.setUsedLength(8 + packetLength);
          return data;
        }
        // Over UDP one datagram is one packet. receive blocks until one arrives, and its length
        // becomes the used length.
        this.packet = new DatagramPacket(readData, data.getSize());
        this.socket.receive(this.packet);
        packetLength = this.packet.getLength();
        data.setUsedLength(packetLength);
        
        String str = "First 16 bytes of UDP packet=";
        for (int i = 0; i < 16; i++) {
          if (i % 4 == 0) {
            str = str + "  ";
          }
          short v = (short)(readData[i] & 0xFF);
          str = str + Integer.toHexString(v) + " ";
          if (abort != 0) {
            break;
          }
        }
        str = str + " Length=" + packetLength;
        return data;
      }
      catch (IOException e) {
        if (isRunPacketIOSet()) {
          Trace.logError("VideoViewerTrace", "(DSData readDSData)IOException: " + e.getMessage());
          if (!this.useUdp) {
            Trace.logError(
              "VideoViewerTrace", 
              "(DSData readDSData)IOException Packet data: " + readData[0] + " " + readData[1] + " " + readData[2] + " " + 
              readData[3] + " " + readData[4] + " " + readData[5] + " " + readData[6] + " " + readData[7] + 
              " Packet length: " + packetLength + 
              " Socket Port: " + this.inputStream.getSocket().getPort(), e);
          }
          
          this.queue.put(data);
          throw e;
        }
      } catch (IndexOutOfBoundsException e) {
        Trace.logError("VideoViewerTrace", "(DSData readDSData)IndexOutOfBoundsException: " + e.getMessage());
        if (!this.useUdp) {
          Trace.logError(
            "VideoViewerTrace", 
            "(DSData readDSData)IOException Packet data: " + readData[0] + " " + readData[1] + " " + readData[2] + " " + 
            readData[3] + " " + readData[4] + " " + readData[5] + " " + readData[6] + " " + readData[7] + 
            " Packet length: " + packetLength + 
            " Socket Port: " + this.inputStream.getSocket().getPort(), e);
        }
        
        this.queue.put(data);
        throw e;
      }
      catch (Exception e)
      {
        // Other exceptions follow the same rule as IOException: they are rethrown only while
        // running.
        if (isRunPacketIOSet()) {
          Trace.logError("VideoViewerTrace", "(DSData readDSData)Exception: " + e.getMessage());
          if (!this.useUdp) {
            Trace.logError(
              "VideoViewerTrace", 
              "(DSData readDSData)IOException Packet data: " + readData[0] + " " + readData[1] + " " + readData[2] + " " + 
              readData[3] + " " + readData[4] + " " + readData[5] + " " + readData[6] + " " + readData[7] + 
              " Packet length: " + packetLength + 
              " Socket Port: " + this.inputStream.getSocket().getPort(), e);
          }
          
          this.queue.put(data);
          throw e;
        }
        if (abort != 0) {
          break;
        }
      }
    }
    
    // Null tells the caller no packet was read.
    return null;
  }
  
  /**
   * Sends the first usedLength bytes and then passes the buffer to the queue with putData, so
   * callers must not reuse data after the call.
   */
  private void writeDSData(DSData data)
    throws IOException
  {
    int abort = PanelToolbar.abortFlag;
    byte[] writeData = data.getData();
    int length = data.getUsedLength();
    
    // The hex dump reads 20 bytes, so the buffer must hold at least 20 bytes or an
    // ArrayIndexOutOfBoundsException is thrown.
    String str = "First 20 bytes of packet=";
    for (int i = 0; i < 20; i++) {
      if (i % 4 == 0) {
        str = str + "  ";
      }
      short v = (short)(writeData[i] & 0xFF);
      str = str + Integer.toHexString(v) + " ";
      if (abort != 0) {
        break;
      }
    }
    str = str + " Length=" + length;
    // Stream path: flush pushes the bytes out before the buffer is released to the queue.
    if (!this.useUdp) {
      this.outputStream.write(writeData, 0, length);
      this.outputStream.flush();
      if (abort == 0) {
        this.queue.putData(data);
        return;
      }
    }
    // UDP path: each call sends one datagram to fixed port 623 on host. getByName may throw
    // UnknownHostException, which is an IOException.
    DatagramPacket packet = new DatagramPacket(writeData, length, 
      InetAddress.getByName(this.host), 623);
    this.socket.send(packet);
    this.queue.putData(data);
  }
  
  /**
   * Called from another thread to stop reading; the lock makes the new value visible to the
   * reading thread.
   */
  protected void setRunPacketIO(boolean state) {
    synchronized (this.lock) {
      this.runPacketIO = state;
    }
  }
  
  private boolean isRunPacketIOSet() {
    boolean result = false;
    synchronized (this.lock) {
      result = this.runPacketIO;
    }
    return result;
  }
  
  // Entry points for the enclosing session; the last argument is unused.
  ApplianceSessionAERP$DSPacketIO(ApplianceSessionAERP session, DataInputStreamEndian inputStream, DataOutputStreamEndian outputStream, ApplianceSession$DSQueue queue, ApplianceSessionAERP$1 marker)
    throws IOException
  {
    this(session, inputStream, outputStream, queue);
  }
  
  ApplianceSessionAERP$DSPacketIO(ApplianceSessionAERP session, DatagramSocket socket, ApplianceSession$DSQueue queue, String host, ApplianceSessionAERP$1 marker)
    throws IOException
  {
    this(session, socket, queue, host);
  }
  
  /**
   * Static bridges through which the session's threads call the private read and write methods.
   */
  static DSData callReadDSData(ApplianceSessionAERP$DSPacketIO packetIO)
    throws IOException, Exception
  {
    return packetIO.readDSData();
  }
  
  static void callWriteDSData(ApplianceSessionAERP$DSPacketIO packetIO, DSData data)
    throws IOException
  {
    packetIO.writeDSData(data);
  }
}
