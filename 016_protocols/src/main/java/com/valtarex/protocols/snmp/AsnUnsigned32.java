package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

//! Class AsnUnsigned32...
/*! This Class is for the ASN Unsigned 32, Gauge 32, Counter 32 and Time Ticks type.
*/
public class AsnUnsigned32 extends AsnObject


 {
   //! Constructor to create AsnUnsigned32 with a numeric value.
   /*! \param(nType) Type of this value
      \param(lValue) Unsigned 32bit value
    */
   public AsnUnsigned32
          (
           int nType, //!< Type of Value that can be unsigned integer
           long lValue //!< its 32bits unsigned integer
          )
    {
      // The value is masked to 32 bits on construction, so out-of-range input wraps and raises no
      // error.
      super
	  (
       nType
	  );
      setUnsignedValue
      (
       lValue
	  );
    }

   //! Constructor to create AsnUnsigned32 with string parameter.
   /*! \param(nType) Type of the value
       \param(szValue) Value in string format
    */
   public AsnUnsigned32
          (
            int nType, //!< Type of the value
            String szValue //!< Value in string format
          )
    throws com.valtarex.protocols.snmp.ExceptionAsnBadValue
    {
      super
	  (
       nType
	  );
      // Throws ExceptionAsnBadValue if the text is not a decimal long.
      setStringValue
      (
       szValue
	  );
    }

   //! Get the unsigned value of object.
   public long getUnsignedValue()
    {
      return m_lIntegerValue;
    }

   //! Sets the unsigned integer value in the AsnUnsigned Object
   /*! \param(lValue) unsigned integer to set
    */
   public void setUnsignedValue
		   (
		    long lValue
		   )
    {
	  // Only the low 32 bits are kept; for example, -1 becomes 4294967295.
	  m_lIntegerValue = lValue;

	  //! Just to keep them 32bits compatible as the 'long' in java is 64bits
	  m_lIntegerValue &= 0xFFFFFFFFL;
    }

   //! Returns the integer as a string of object.
   public String getStringValue()
    {
      return Long.toString
			 (
              m_lIntegerValue
			 );
    }

   //! Set the long value for the object.
   /*! \param(szValue) string which contains the long value
    */
   public void setStringValue
		  (
		   String szValue
		  )
    throws com.valtarex.protocols.snmp.ExceptionAsnBadValue
    {
     try
	  {
       long lValue;
	   // Any long parses, including negatives and values above 32 bits, and is then masked to 32
	   // bits.
	   lValue = Long.parseLong
				(
				 szValue
				);
       setUnsignedValue
	   (
        lValue
	   );
	  }
     catch (NumberFormatException ex)
	  {
       throw new com.valtarex.protocols.snmp.ExceptionAsnBadValue();
	  }
    }

   //! Encode the integer value, only value no tag or length field.
   /*! \param(dout) Data output stream to write the value octets
    */
   public void encodeValue
          (
           DataOutputStream dout
          )
    throws com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage
    {
      // BigInteger adds a leading zero byte when the top bit is set, so 0x80000000 encodes as five
      // bytes and is not read back as negative.
      byte []          byValue;

      // Java as no UNSIGNED int. We must use the 
      // BigInteger class.
      BigInteger   bigint;

      // get the BigInteger
      bigint = BigInteger.valueOf
			   (
                m_lIntegerValue
			   );

      // get the bits
      byValue = bigint.toByteArray();

      // write the value
      try
	   {
            dout.write
	        (
             byValue
	        );
	   }
      catch (IOException ex)
	   {
        throw new com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage();
	   }
    }

   //! Find the size that vlaue field would occupy for this object
   public int getSizeOfValueField()
    {
      byte []          byValue;

      // Java as no UNSIGNED int. We must use the 
      // BigInteger class.
      BigInteger   bigint;

      // get the BigInteger
      bigint = BigInteger.valueOf
			   (
                m_lIntegerValue
			   );

      // get the bits
      byValue = bigint.toByteArray();

	  // This must match the byte count written by encodeValue, or the enclosing length field will
	  // be wrong.
	  return byValue.length;
	}

   //! Decodes the value, only value no tag or length field.
   /*! \param(din) Data input stream
       \param(nLength) Size of value in the stream to decode
    */
   public void decodeValue
          (
           DataInputStream din,
           int nLength
          )
    throws com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage
   {
	 byte []                     byValue;
     BigInteger              bigint;

     try
      {
       // An empty value would give a zero-length array, which BigInteger rejects with an unchecked
       // exception, so it is refused here as an invalid message.
       if (nLength <= 0)
        {
         throw new com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage();
        }

       // Read all the octests in a buffer
       byValue = new byte[nLength];
       din.readFully
       (
        byValue
	   );

       // Creat a big integer
       bigint = new BigInteger
                (
                 byValue
	            );

       // Set the value
       setUnsignedValue
	   (
        bigint.longValue()
	   );
      }
     catch (IOException ex)
      {
       throw new com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage();
      }
   }

   protected long m_lIntegerValue; //!< Value of unsigned 32 bit
 }
