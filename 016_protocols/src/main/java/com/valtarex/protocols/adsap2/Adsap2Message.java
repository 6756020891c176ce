/*
 * Models one ADSAP2 message as a command id plus an ordered list of id-tagged fields, and converts
 * it to and from the wire format. A frame is SOH (1), the six bytes ADSAP2, a one-byte command id,
 * a four-byte record length, the record data and a terminator (13). The record data holds each
 * field as a one-byte id, a two-byte length and its bytes, followed by a 255 separator when any
 * field exists. readMessage parses a frame from a stream and calls createMessage to build the
 * class for its command id, and the typed getters then look fields up by id.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base class for ADSAP2 messages: holds the command id and fields, and
 * reads and writes the wire format.
 */

public class Adsap2Message implements InterfaceAdsap2
{
   // Constants
   private final static String TRACE_CONTEXT = "Adsap2Message";
      
   // Variables
   private int m_nCommandId = 0;
   /**
    * Never null after construction, because the constructor substitutes an empty vector, so every
    * method can enumerate it without a check.
    */
   private Vector m_vFields = null;

   /** Creates a new instance of Adsap2Message */
   protected Adsap2Message( int nCommandId, Vector vFields )
   {
      m_nCommandId = nCommandId;
      m_vFields = vFields;
      if( m_vFields == null )
      {
         m_vFields = new Vector();
      }
   }

   public int getCommandId()
   {
      return( m_nCommandId );
   }
   
   /**
    * Counts only the record data, not the header or terminator. For fields of 4 and 10 bytes this
    * gives (4+3)+(10+3)=20, plus the separator, for 21; with no fields the result is 0 and no
    * separator is counted.
    */
   public int getRecordLength()
   {
      int nRecordLength = 0;
      Enumeration e = m_vFields.elements();

      while( e.hasMoreElements() )
      {
         MessageField field = (MessageField)e.nextElement();
         // Field data plus one byte id and two byte length
         nRecordLength += (field.getFieldData().length + 1 + 2);
      }
      
      // Trailing record separator
      if( nRecordLength != 0 )
      {
         nRecordLength++;
      }

      return( nRecordLength );
   }

   /**
    * Uses the same first-match scan as getField but only reports presence, so callers can test for
    * optional fields without catching ExceptionRequestFailed.
    */
   public boolean isFieldAvailable( int nFieldId )
   {
      Enumeration e = m_vFields.elements();
      while( e.hasMoreElements() )
      {
         MessageField field = (MessageField)e.nextElement();
         if( field.getFieldId() == nFieldId )
         {
            return( true );
         }
      }
      return( false );
   }

   public int getNumberOfFields()
   {
      return( m_vFields.size() );
   }

   /**
    * A linear scan that returns the first field with this id, so when an id repeats, the typed
    * getters never see the later fields.
    */
   private MessageField getField( int nFieldId )
   {
      Enumeration e = m_vFields.elements();
      while( e.hasMoreElements() )
      {
         MessageField field = (MessageField)e.nextElement();
         if( field.getFieldId() == nFieldId )
         {
            return( field );
         }
      }
      return( null );
   }

   /**
    * Each typed getter follows the same pattern: a missing field, or a null from the MessageField
    * conversion, is logged and raised as ExceptionRequestFailed, so callers never receive null.
    */
   public int getFieldDataShort( int nFieldId ) throws ExceptionRequestFailed
   {
      Short sData;
      MessageField mfField = getField( nFieldId );
      if( mfField == null )
      {
         Trace.logError( TRACE_CONTEXT, "Unable to get field [" + nFieldId + "]" );
         throw( new ExceptionRequestFailed() );
      }
      sData = mfField.getShort();
      if( sData == null )
      {
         Trace.logError( TRACE_CONTEXT, "Invalid value for field (Short)" );
         throw( new ExceptionRequestFailed() );
      }

      return( sData.intValue() );
   }

   public int getFieldDataByte( int nFieldId ) throws ExceptionRequestFailed
   {
      Byte bData;
      MessageField mfField = getField( nFieldId );
      if( mfField == null )
      {
         Trace.logError( TRACE_CONTEXT, "Unable to get field [" + nFieldId + "]" );
         throw( new ExceptionRequestFailed() );
      }
      bData = mfField.getByte();
      if( bData == null )
      {
         Trace.logError( TRACE_CONTEXT, "Invalid value for field (Byte)" );
         throw( new ExceptionRequestFailed() );
      }

      return( bData.intValue() );
   }

   public String getFieldDataUTF( int nFieldId ) throws ExceptionRequestFailed
   {
      String szData;
      MessageField mfField = getField( nFieldId );
      if( mfField == null )
      {
         Trace.logError( TRACE_CONTEXT, "Unable to get field [" + nFieldId + "]" );
         throw( new ExceptionRequestFailed() );
      }
      szData = mfField.getUTF();
      if( szData == null )
      {
         Trace.logError( TRACE_CONTEXT, "Invalid value for field (UTF)" );
         throw( new ExceptionRequestFailed() );
      }

      return( szData );
   }
   
   public X509Certificate getFieldDataX509Cert( int nFieldId ) throws ExceptionRequestFailed
   {
      X509Certificate x509certData;
      MessageField mfField = getField( nFieldId );
      if( mfField == null )
      {
         Trace.logError( TRACE_CONTEXT, "Unable to get field [" + nFieldId + "]" );
         throw( new ExceptionRequestFailed() );
      }
      x509certData = mfField.getX509Cert();
      if( x509certData == null )
      {
         Trace.logError( TRACE_CONTEXT, "Invalid value for field (X.509)" );
         throw( new ExceptionRequestFailed() );
      }

      return( x509certData );   
   }

   public PublicKey getFieldDataPublicKey(int nFieldId) throws ExceptionRequestFailed
   {
      PublicKey publicKey;
      MessageField mfField = getField( nFieldId );
      if( mfField == null )
      {
         Trace.logError( TRACE_CONTEXT, "Unable to get field [" + nFieldId + "]" );
         throw( new ExceptionRequestFailed() );
      }
      publicKey = mfField.getRSAPublicKey();
      if( publicKey == null )
      {
         Trace.logError( TRACE_CONTEXT, "Invalid value for field (X.509 Key)" );
         throw( new ExceptionRequestFailed() );
      }

      return( publicKey );
   }
   
   public PrivateKey getFieldDataPrivateKey(int nFieldId) throws ExceptionRequestFailed
   {
      PrivateKey privateKey;
      MessageField mfField = getField( nFieldId );
      if( mfField == null )
      {
         Trace.logError( TRACE_CONTEXT, "Unable to get field [" + nFieldId + "]" );
         throw( new ExceptionRequestFailed() );
      }
      privateKey = mfField.getPrivateKey();
      if( privateKey == null )
      {
         Trace.logError( TRACE_CONTEXT, "Invalid value for field (PKCS8 PrivateKey)" );
         throw( new ExceptionRequestFailed() );
      }

      return( privateKey );
   }
   
   /**
    * In this class every reply is rejected, while every message passes isValid.
    */
   public boolean isReplyValid( Adsap2Message reply )
   {
      Trace.logInfo( TRACE_CONTEXT, "isReplyValid()" );
      return(false);
   }

   public boolean isValid()
   {
      Trace.logInfo( TRACE_CONTEXT, "isValid()" );
      return(true);
   }

   /**
    * Writes the frame in one pass, and getRecordLength must agree with the bytes written for each
    * field, or the receiver's terminator check fails. For fields of 4 and 10 bytes the frame is
    * 1+6+1+4+21+1 = 34 bytes.
    */
   public byte[] toByteArray()
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try
      {
         dos.writeByte(1);
         dos.writeBytes("ADSAP2");
         // writeByte keeps only the low 8 bits and the reader uses readUnsignedByte, so ids 0 to
         // 255 round-trip; 129 goes out as 0x81 and is read back as 129.
         dos.writeByte(getCommandId());
         dos.writeInt(getRecordLength());

         Enumeration e = m_vFields.elements();
         while( e.hasMoreElements() )
         {
            MessageField field = (MessageField)e.nextElement();
            dos.writeByte(field.getFieldId());
            // The length is written as 16 bits and read back unsigned, so field data of up to
            // 65535 bytes round-trips.
            dos.writeShort(field.getFieldData().length);
            dos.write(field.getFieldData());
         }

         if( m_vFields.size() > 0 )
         {
            dos.writeByte(255);
         }
         dos.writeByte(13);
      }
      catch( IOException ioException )
      {
         // Returns null instead of throwing, so callers must check the result before sending it.
         Trace.logError( TRACE_CONTEXT, "Unable to convert message to byte array", ioException );
         return( null );
      }
      return( baos.toByteArray() );
   }

   /**
    * Maps wire command ids to message classes, with 1 to 4 as requests and 129 to 132 as replies.
    * Both 129 and 130 build a status reply that keeps the id, since that class is shared between
    * them. Any other id raises ExceptionNotSupported, which readMessage turns into
    * ExceptionRequestFailed.
    */
   private static Adsap2Message createMessage( int nCommandId, Vector vFields )
      throws ExceptionNotSupported
   {
      switch( nCommandId )
      {
         case 1:
            return( new Adsap2SetCertificatesRequest( vFields ));
         case 2:
            return( new Adsap2ClearCertificatesRequest( vFields ));
         case 3:
            return( new Adsap2PreauthorizeRequest( vFields ));
         case 4:
            return( new Adsap2AuthorizeRequest( vFields ));
         case 129:
            return( new Adsap2StatusReply( nCommandId, vFields ));
         case 130:
            return( new Adsap2StatusReply( nCommandId, vFields )); 
         case 131:
            return( new Adsap2PreauthorizeReply( vFields ));
         case 132:
            return( new Adsap2AuthorizeReply( vFields ));
         default:
            Trace.logError( TRACE_CONTEXT, "Unsupported Command Id [" + nCommandId + "]");
            throw( new ExceptionNotSupported() );
      }
   }

   /**
    * Reads exactly one frame and blocks until it is complete. A stream that ends early causes an
    * EOFException from readByte or readFully, which is passed on as IOException; a wrong SOH,
    * signature, length or terminator is logged and raised as ExceptionRequestFailed.
    */
   public static Adsap2Message readMessage( DataInputStream dataInputStream ) throws ExceptionRequestFailed, IOException
   {
      byte bySoh;
      byte[] abySignature;
      String szSignature;
      int nCommandId = 0;
      int nRecLen;
      byte[] abyRxData;
      byte byTerminator;
      DataInputStream disFields;
      int nFieldId;
      int nFieldLength;
      Vector vFields = new Vector();
      byte[] abyFieldData;
      Adsap2Message adsap2Message = null;

      Trace.logInfo( TRACE_CONTEXT, "Waiting to read a message..." );

      try
      {
         // Read in SOH         
         Trace.logInfo( TRACE_CONTEXT, "Waiting for SOH" );
         bySoh = dataInputStream.readByte();
         if( bySoh != 1 )
         {
            Trace.logError( TRACE_CONTEXT, "No SOH, received [" + bySoh + "]" );
            throw( new ExceptionRequestFailed() );
         }
         // Read in Signature
         Trace.logInfo( TRACE_CONTEXT, "Waiting for Signature" );
         abySignature = new byte[6];
         dataInputStream.readFully( abySignature, 0, 6 );
         szSignature = new String( abySignature );
         Trace.logInfo( TRACE_CONTEXT, "Received Signature=" + szSignature );
         // The signature check ignores case, so lower-case adsap2 is also accepted.
         if( szSignature.equalsIgnoreCase( "ADSAP2" ) == false )
         {
            Trace.logError( TRACE_CONTEXT, "Signature Invalid" );
            throw( new ExceptionRequestFailed() );
         }
         // Read in Command ID
         Trace.logInfo( TRACE_CONTEXT, "Waiting for Command ID" );
         nCommandId = dataInputStream.readUnsignedByte();
         Trace.logInfo( TRACE_CONTEXT, "Request ID=" + nCommandId );
         // Read in Record Length
         Trace.logInfo( TRACE_CONTEXT, "Waiting for Record Length" );
         nRecLen = dataInputStream.readInt();
         Trace.logInfo( TRACE_CONTEXT, "Record Length=" + nRecLen );
         // The length is bounded to 0..8192 before the buffer is allocated, so a corrupt header
         // cannot make it allocate a large or negative-size array.
         if( nRecLen > 8192 )
         {
            Trace.logError( TRACE_CONTEXT, "Record Data too big" );
            throw( new ExceptionRequestFailed() );
         }
         if( nRecLen < 0 )
         {
            Trace.logError( TRACE_CONTEXT, "Record Length invalid" );
            throw( new ExceptionRequestFailed() );
         }
         // Read in Record Data
         Trace.logInfo( TRACE_CONTEXT, "Waiting for Record Data" );
         abyRxData = new byte[nRecLen];
         dataInputStream.readFully( abyRxData, 0, nRecLen );
         Trace.logInfo( TRACE_CONTEXT, "Received Record Data" );
         // Read in Terminator
         Trace.logInfo( TRACE_CONTEXT, "Waiting for Terminator" );
         // The terminator is read after the record data, so a record length that disagrees with
         // the real data shows up here as a wrong terminator, or as a read that waits for more
         // bytes.
         byTerminator = dataInputStream.readByte();
         if( byTerminator != 13 )
         {
            Trace.logError( TRACE_CONTEXT, "Invalid Message Terminator=" + byTerminator );
            throw( new ExceptionRequestFailed() );
         }
         Trace.logInfo( TRACE_CONTEXT, "Received Message Terminator" );

         // Build Fields Vector
         if( nRecLen > 0 )
         {
            Trace.logInfo( TRACE_CONTEXT, "Breaking up the Record Data into Fields" );
            disFields = new DataInputStream(new ByteArrayInputStream(abyRxData));      
            // Stops once one byte or fewer remain, so the trailing 255 separator counted in the
            // record length is left unread and not checked. A field length larger than the
            // remaining data makes readFully throw EOFException.
            while( disFields.available() > 1 )
            {
               nFieldId = disFields.readUnsignedByte();
               nFieldLength = disFields.readUnsignedShort();
               abyFieldData = new byte[nFieldLength];
               disFields.readFully( abyFieldData, 0, nFieldLength );
               vFields.add(new MessageField( nFieldId, abyFieldData ));
            }
         }
         else
         {
            Trace.logInfo( TRACE_CONTEXT, "No fields in Record Data, valid for some messages" );
         }

         adsap2Message = createMessage( nCommandId, vFields );
      }
      catch( ExceptionNotSupported ensException)
      {
         Trace.logError( TRACE_CONTEXT, "Unsupported Message Received", ensException );
         throw( new ExceptionRequestFailed() );
      }

      return( adsap2Message );
   }
}
