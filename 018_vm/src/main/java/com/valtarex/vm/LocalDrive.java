/*
 * Describes one host drive offered to the VM: its number, name, type, read-only flag, mapping
 * number and geometry (block size and block count). The constructors choose a platform native
 * library by checking the host OS, and the floppy and CD queries use it to fill a two-int buffer
 * with block count and block size. CD capacity and TOC calls are run on a separate thread by small
 * request objects, and the caller polls for about 10 seconds so that a native call that never
 * returns does not block it. Image-file types get a fixed TOC, and getCHS reads cylinder, head and
 * sector values from a boot sector.
 */
package com.valtarex.vm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.OS;

public class LocalDrive
{
  /**
   * Set by the constructor's OS check and used by the floppy capacity query and both CD request
   * helpers.
   */
  private InterfaceNativeLibrary nativeLibrary;
  private int driveNumber;
  private String name;
  private String description;
  private int type;
  /**
   * -1 means unmapped, and isMapped treats any value of 0 or more as mapped.
   */
  private int mapping;
  /**
   * Stays zero until the second constructor, a setter or a successful floppy or CD capacity query
   * sets it.
   */
  private int blockSize;
  private long numberOfBlocks;
  private boolean readOnly;
  /**
   * Kept apart from numberOfBlocks: no constructor or query writes it, only setNumberOfBlocks2.
   */
  private long numberOfBlocks2;

  /**
   * Leaves the geometry at zero, so it must come later from a capacity query or the setters.
   */
  public LocalDrive( int driveNumber, String name, String description, int type, boolean readOnly )
  {
    // The checks run in this fixed order, and the first one that matches picks the library.
    if( OS.isWindows() )
    {
      this.nativeLibrary = new avmWin32Library();
    }
    else if( OS.isLinux() )
    {
      this.nativeLibrary = new avmLinuxLibrary();
    }
    else if( OS.isSolaris() )
    {
      this.nativeLibrary = new avmSolarisLibrary();
    }
    else if( OS.isMacIntosh() )
    {
      this.nativeLibrary = new avmMacOSXLibrary();
    }

    this.driveNumber = driveNumber;
    this.name = name;
    this.description = description;
    this.type = type;
    this.mapping = -1;
    this.blockSize = 0;
    this.numberOfBlocks = 0;
    // drive types 2, 5 and 6 are always read-only
    if( readOnly
        || type == 2
        || type == 5
        || type == 6
      )
    {
      this.readOnly = true;
    }
    else
    {
      this.readOnly = false;
    }
  }

  /**
   * Same as the first constructor, but the geometry is given up front instead of starting at zero.
   */
  public LocalDrive( int driveNumber, String name, String description, int type, int blockSize, long numberOfBlocks, boolean readOnly )
  {
    if( OS.isWindows() )
    {
      this.nativeLibrary = new avmWin32Library();
    }
    else if( OS.isLinux() )
    {
      this.nativeLibrary = new avmLinuxLibrary();
    }
    else if( OS.isSolaris() )
    {
      this.nativeLibrary = new avmSolarisLibrary();
    }
    else if( OS.isMacIntosh() )
    {
      this.nativeLibrary = new avmMacOSXLibrary();
    }

    this.driveNumber = driveNumber;
    this.name = name;
    this.description = description;
    this.type = type;
    this.mapping = -1;
    this.blockSize = blockSize;
    this.numberOfBlocks = numberOfBlocks;
    // drive types 2, 5 and 6 are always read-only
    if( readOnly
        || type == 2
        || type == 5
        || type == 6
      )
    {
      this.readOnly = true;
    }
    else
    {
      this.readOnly = false;
    }
  }

  public int getDriveNumber()
  {
    return this.driveNumber;
  }

  public String getName()
  {
    return this.name;
  }

  public String getDescription()
  {
    return this.description;
  }

  public int getType()
  {
    return this.type;
  }

  public boolean isReadOnly()
  {
    return this.readOnly;
  }

  /**
   * Example: setReadOnly(false) on a type 5 drive still leaves readOnly true, so the rule the
   * constructors apply cannot be undone here.
   */
  public void setReadOnly( boolean readOnly )
  {
    if( this.type == 2
        || this.type == 5
        || this.type == 6
      )
    {
      this.readOnly = true;
    }
    else
    {
      this.readOnly = readOnly;
    }
  }

  public int getMapping()
  {
    return this.mapping;
  }

  /**
   * Passing a negative value such as -1 makes isMapped return false again.
   */
  public void setMapping( int driveNumberInRemoteDos )
  {
    this.mapping = driveNumberInRemoteDos;
  }

  public boolean isMapped()
  {
    return this.mapping >= 0;
  }

  /**
   * Types 5 and 6 also belong to the set that is forced read-only.
   */
  public boolean isImgOrIsoFile()
  {
    return ( type == 5 || type == 6 );
  }

  public int getBlockSize()
  {
    return this.blockSize;
  }

  public void setBlockSize( int blockSize )
  {
    this.blockSize = blockSize;
  }

  public long getNumberOfBlocks()
  {
    return this.numberOfBlocks;
  }

  public void setNumberOfBlocks( int numberOfBlocks )
  {
    this.numberOfBlocks = numberOfBlocks;
  }

  public long getNumberOfBlocks2()
  {
    return this.numberOfBlocks2;
  }

  public void setNumberOfBlocks2( long numberOfBlocks2 )
  {
    this.numberOfBlocks2 = numberOfBlocks2;
  }
  
  /**
   * Calls the native library directly on the caller's thread with no timeout. A return of 1 means
   * success, and the buffer then holds the block count followed by the block size. Any other
   * return leaves both fields unchanged and gives false.
   */
  public boolean queryFloppyCapacity()
    throws ExceptionRequestFailed
  {
    int[] buffer = new int[2];
    if( nativeLibrary.getFloppyCapacity( this.name, buffer ) == 1 )
    {
      this.numberOfBlocks = buffer[0];
      this.blockSize = buffer[1];
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Uses the same buffer layout and success code as queryFloppyCapacity, but runs the native call
   * through CdCapacityRequest, so it also throws ExceptionRequestFailed when the call does not
   * finish within the wait.
   */
  public boolean queryCdCapacity()
    throws ExceptionRequestFailed
  {
    int[] buffer = new int[2];
    CdCapacityRequest request = new CdCapacityRequest( this );
    if( request.queryCdCapacity( this.name, buffer ) == 1 )
    {
      this.numberOfBlocks = buffer[0];
      this.blockSize = buffer[1];
      return true;
    }
    else
    {
      return false;
    }
  }

  public byte[] getCdToc()
    throws ExceptionRequestFailed
  {
    // 804 bytes is the most TOC data this accepts, and the native call reports how many bytes it
    // filled.
    byte buffer[] = new byte[ 804 ];
    int size = new CdTocRequest( this ).getCdToc( this.name, buffer );
    // Example: a size of 20 returns a new 20-byte copy, a size of 0 returns an empty array, and
    // any negative size returns null.
    if( size >= 0 )
    {
      byte[] toc = new byte[size];
      System.arraycopy( buffer, 0, toc, 0, size );
      return toc;
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns a fixed TOC for the image file: one data track followed by the lead-out.
   */
  public byte[] getCdTocFromImage()
    throws ExceptionRequestFailed
  {
    // The array is 20 bytes: a 4-byte header followed by two 8-byte track descriptors. A new array
    // is built on each call, so a caller may change it.
    byte toc[] =
    {
      /*
       00         Length of descriptors MSB
       12         Length of descriptors LSB
       01         First track
       01         Last track
       */
      0x00, 0x12, 0x01, 0x01,

      /*
       00         reserved
       14         Q Channel Info + Control bits
       01         Track Number
       00         reserved
       00 00 02 00  track start address
       */
      0x00, 0x14, 0x01, 0x00, 0x00, 0x00, 0x02, 0x00,

      /*
       00         reserved
       14         Q Channel Info + Control bits
       AA         lead-out track
       00         reserved
       00 4A 0C 3C  lead-out start address
       */
      0x00, 0x14, (byte) 0xAA, 0x00, 0x00, 0x4A, 0x0C, 0x3C,
    };

    return toc;
  }

  /**
   * Reads the boot sector behind the given handle and stores the cylinder,
   * head and sector values in the first three entries of chs.
   */
  boolean getCHS( final int fd, final int isVhd, final int[] chs )
  {
    // chs needs room for three values, and a shorter array is rejected before the boot sector is
    // read.
    if (chs.length < 3)
    {
      Trace.logError("LocalDrive", "Invalid argument to getCHS call.");
      return false;
    }
    try
    {
      // The drive type goes to BootSector together with the handle, and isVhd is passed unchanged
      // to its getCHS.
      BootSector bs = new BootSector( fd, this.type );
      bs.load();
      bs.getCHS( isVhd, chs );
      StringBuffer chsMessage = new StringBuffer( " CHS parameters (" );
      chsMessage.append( chs[0] );
      chsMessage.append( "/" ).append( chs[1] ).append( "/" ).append( chs[2] ).append( ")." );
      Trace.logInfo("LocalDrives", chsMessage.toString());
      return true;
    }
    catch( Exception excep )
    {
      // Any failure while loading or reading the boot sector is logged with drive number, type and
      // handle and turned into false, so no exception reaches the caller.
      StringBuffer error = new StringBuffer ("Failed to get CHS drive parameters for device(") ;
      error.append(this.driveNumber).append("), type(").append(this.type).append("), fd(").append(fd).append(").");
      Trace.logError("LocalDrives", error.toString(), excep);
      return false;
    }
  }

  /**
   * This thing calls a native method that might not return and therefore would freeze the code if just called directly
   */
  private static class CdCapacityRequest
  {
    final private LocalDrive drive;
    /**
     * queryCdCapacity sets name and buffer before starting the thread, and the worker then reads
     * them.
     */
    String name;
    int[] buffer;
    /**
     * Stays -1 unless the native call returns. done and exception tell the waiting caller how the
     * call ended.
     */
    int result;
    ExceptionRequestFailed exception;
    boolean done;

    private CdCapacityRequest( LocalDrive drive )
    {
      this.drive = drive;
      result = -1;
      exception = null;
      done = false;
    }

    /**
     * Each LocalDrive call builds a fresh request, so the flags always start as the constructor
     * set them.
     */
    private int queryCdCapacity( String name, int[] buffer )
      throws ExceptionRequestFailed
    {
      this.name = name;
      this.buffer = buffer;
      Thread thread = new Thread( new Runnable()
      {
        public void run()
        {
          try
          {
            result = drive.nativeLibrary.getCdCapacity( CdCapacityRequest.this.name, CdCapacityRequest.this.buffer );
            // done is set only after result is stored, so a caller that sees done also has the
            // result.
            done = true;
          }
          catch( ExceptionRequestFailed e )
          {
            // Storing the exception ends the caller's wait early, and the exception is rethrown on
            // the caller's thread.
            exception = e;
          }
        }
      } );
      thread.start();
      // Waits for a bounded time instead of joining the thread, because the native call might
      // never return.
      waitForNativeMethod();
      if( exception != null )
      {
        throw exception;
      }
      else if( !done )
      {
        throw new ExceptionRequestFailed( "Never returned from getCdCapacity native method" );
      }
      return result;
    }

    private void waitForNativeMethod()
    {
      // 500 polls of 20 ms give a limit of about 10 seconds, and polling stops as soon as done or
      // an exception is seen.
      int count = 500;
      while( count-- > 0 && !done && exception == null )
      {
        try
        {
          Thread.sleep( 20 );
        }
        catch( InterruptedException e )
        {
        }
      }
    }
  }

  //-------------------------------------------------------------------------

  /**
   * This thing calls a native method that might not return and therefore would freeze the code if just called directly
   */
  private static class CdTocRequest
  {
    final private LocalDrive drive;
    String name;
    byte[] buffer;
    int result;
    ExceptionRequestFailed exception;
    boolean done;

    private CdTocRequest( LocalDrive drive )
    {
      this.drive = drive;
      result = -1;
      exception = null;
      done = false;
    }

    /**
     * Works the same way as CdCapacityRequest.queryCdCapacity, but returns the byte count reported
     * by the native TOC call. It throws if that call threw or did not return in time.
     */
    private int getCdToc( String name, byte[] buffer )
      throws ExceptionRequestFailed
    {
      this.name = name;
      this.buffer = buffer;
      Thread thread = new Thread( new Runnable()
      {
        public void run()
        {
          try
          {
            result = drive.nativeLibrary.getCdToc( CdTocRequest.this.name, CdTocRequest.this.buffer );
            // Set after result is stored, as in CdCapacityRequest.
            done = true;
          }
          catch( ExceptionRequestFailed e )
          {
            exception = e;
          }
        }
      } );
      thread.start();
      waitForNativeMethod();
      if( exception != null )
      {
        throw exception;
      }
      else if( !done )
      {
        throw new ExceptionRequestFailed( "Never returned from getCdCapacity native method" );
      }
      return result;
    }

    private void waitForNativeMethod()
    {
      // Same limit as the capacity request: 500 polls of 20 ms, about 10 seconds.
      int count = 500;
      while( count-- > 0 && !done && exception == null )
      {
        try
        {
          Thread.sleep( 20 );
        }
        catch( InterruptedException e )
        {
        }
      }
    }
  }



}
