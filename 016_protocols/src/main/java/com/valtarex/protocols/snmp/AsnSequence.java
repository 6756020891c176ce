package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Vector;

//! class AsnSequence
/*! Abstraction of ASN Sequences. It implements method to encode, decode
 *  elements in the sequence.
 */

class AsnSequence extends AsnObject
{
 //! Construct empty Sequence
 AsnSequence()
  {
	// Tag 48 is the universal SEQUENCE tag, so a sequence built this way needs no explicit type.
	super
	(
	 48 // SEQUENCE
	);

	// Children are kept in insertion order, and encoding writes them in that order.
	m_vSequence = new Vector();
  }

 //! Construct Sequence with given tag
 AsnSequence
 (
  int nType //!< Tag of the sequence
 )
  {
	// Used for PDU and other constructed types that carry a context tag but share the sequence
	// layout.
	super
	(
	 nType
	);

	m_vSequence = new Vector();
  }

  //! Adds the element to the list of children
  public void add
  (
	AsnObject asnobj //!< reference of object to add to sequence
  )
   throws com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage
  {
	// Any failure while appending is reported as an invalid message, so callers only handle one
	// exception type.
	try
	 {
	  m_vSequence.addElement
	  (
	   asnobj
	  );
	 }
	catch (Exception ex)
	 {
	  throw new com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage();
	 }
  }

 //! Returns size of sequence
 public int size()
  {
	return m_vSequence.size();
  }

  //! Returns the reference to Asn Data class at Nth element of sequence
  public final synchronized AsnObject asnobjectAt
  (
   int nIndex,//!< the index of element in the sequence
   int nSyntax // syntax to be verified, 0 to skip the check
  )
   throws NoSuchElementException, com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage
  {
   try
	{
	 // An index out of range throws from elementAt; it is not turned into an invalid-message
	 // error.
	 AsnObject asnobj = (AsnObject) m_vSequence.elementAt
								   (
									nIndex
								   );

	 // A syntax of zero means any child type is accepted.
	 if ((nSyntax != 0) && (asnobj.getSyntax() != nSyntax))
	  {
	   throw new com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage();
	  }

	 return asnobj;
	}
   catch (NoSuchElementException ex)
	{
	 throw ex;
	}
  }

 //! Encode all children
 public void encodeValue
 (
  DataOutputStream doutPdu //!< Output stream to write encoded data
 )
  throws com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage
  {
   int             n;
	   AsnObject    asnobj;

   // Each child is written as tag, length, value; the length must come from getSizeOfValueField so
   // it matches what encodeValue writes.
   for (n=0; n<m_vSequence.size(); n++)
	{
	 // Get the child
	 asnobj = (AsnObject) m_vSequence.elementAt(n);

	 // Encode the tag 
	 asnobj.encodeTag( doutPdu);

	 // Encode the length
	 com.valtarex.protocols.snmp.AsnObject.encodeLength(  doutPdu, asnobj.getSizeOfValueField());

	 // Encode the value
	 asnobj.encodeValue(doutPdu);
	}
  }

 //! Size of all children
 public int getSizeOfValueField()
  {
   int           n;
   int           nSizeValueField;
   int           nSizeAsnObj;
   int           nSizeSequence;
   AsnObject  asnobj;

   nSizeSequence = 0;

   for (n=0; n<m_vSequence.size(); n++)
	{
	 // Get the child
	 asnobj = (AsnObject) m_vSequence.elementAt(n);

	 // Size of value field
	 nSizeValueField = asnobj.getSizeOfValueField();

	 // Child Size = Size-of-tag + size-of-length + size-of-content
	 nSizeAsnObj = asnobj.getSizeOfTagField() +
				   com.valtarex.protocols.snmp.AsnObject.getSizeOfLengthField(nSizeValueField) +
				   nSizeValueField;

	 // For example, a child with a one-byte tag and 3 content bytes adds 1 + 1 + 3 = 5.
	 nSizeSequence += nSizeAsnObj;
	}

   return nSizeSequence;
  }

 //! Decode all children
 public void decodeValue
 (
  DataInputStream din, //!< Input stream
  int nLength //!< Length of field
 )
  throws com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage
  {
   byte []                     bySequence;
   ByteArrayInputStream  in;
   DataInputStream            dinSeq;
   AsnObject                asnobjChild;
   int                         nLengthChild;
   int                                       nChildTag;

   try
	{
	 // A negative length would make the array allocation fail, so it is rejected first.
	 if (nLength < 0)
	  {
	   throw new com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage();
	  }

	 // Read the complete field in buffer
	 bySequence = new byte[nLength];
	 // The whole field is read up front so children are parsed from a bounded buffer and cannot
	 // read past this sequence.
	 din.readFully
	 (
	  bySequence
	 );

	 // Create an input stream over the buffer
	 in = new ByteArrayInputStream
			  (
			   bySequence
			  );

	 // Create a stream for parsing it
	 dinSeq = new DataInputStream
				  (
				   in
				  );

	 //  Sequence => SEQ Len Tag Len Value Tag Len Value ...
	 while (true)
	  {
	   // Decode the tag for child
	   nChildTag = com.valtarex.protocols.snmp.AsnObject.decodeTag( dinSeq);
	   // A tag of -1 marks the end of the buffer, so an empty sequence decodes to no children.
	   if (nChildTag == -1) break;

	   // Decode the child's length
	   nLengthChild = com.valtarex.protocols.snmp.AsnObject.decodeLength( dinSeq);

	   // The child must fit in what remains of this sequence
	   if ((nLengthChild < 0) || (nLengthChild > dinSeq.available()))
		{
		 throw new com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage();
		}

	   // Create child
	   asnobjChild = null;

	   // Only the types listed here can be decoded; any other tag aborts the whole message.
	   switch (nChildTag)
		{
		 // Simple types
		 case 2 : // INTEGER
						asnobjChild = new
						AsnInteger32();
						break;

		 case 4: // OCTET STRING
						asnobjChild = new
						AsnOctetString();
						break;

		 case 6: // OBJECT IDENTIFIER
						asnobjChild = new
						 AsnObjectIdentifier();
						break;

		 case 67: // TimeTicks
						asnobjChild = new
						AsnTimeTicks();
						break;

		 case 65 : // Counter32
						asnobjChild = new
						AsnCounter32();
						break;


		 case 66 : // Gauge32
						asnobjChild = new
						AsnGauge32();
						break;

		 case 64 : // IpAddress
						asnobjChild = new AsnIpAddress();
						break;

		 case 5: // NULL
						asnobjChild = new AsnNull();
						break;

		 // Structured types
		 case 48 : // SEQUENCE
		   // Tag 162 is decoded like a sequence and keeps its own tag.
		   case 162 : // GetResponse PDU
						 asnobjChild = new AsnSequence
									   (
										nChildTag
									   );
						break;

		   default:
								String szMsg = "UNKNOWN OR UNSUPPORTED SNMP TAG=" + Integer.toHexString(nChildTag);
								Trace.logError("SNMP:AsnSequence", szMsg);
								throw new com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage();
	   }

		 // Add child
	   add( asnobjChild);

		 // Decode it
	   asnobjChild.decodeValue( dinSeq, nLengthChild);
	  }
	}
   catch (IOException ex)
	{
	 // Short reads and other I/O errors surface as an invalid message.
	 throw new com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage();
	}
   catch (com.valtarex.protocols.snmp.ExceptionSnmpInvalidMessage ex)
	{
	 throw ex;
	}
  }

  //! Vector to hold all sequence objects
  private Vector                m_vSequence;
}
