package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;

/**
 * The VarBind is used in communication between the Snmp agent and the
 * client.
 */

public class VarBind
{
   //*************************************************************************
   // Fields
   //*************************************************************************

   AsnObjectIdentifier    m_asnoidName = null;
   /**
    * A varbind always holds a value object; the Null value stands for "no value".
    */
   AsnObject            m_asnobjValue = new AsnNull();

   //*************************************************************************
   // Constructors/Destructors
   //*************************************************************************

   /**
    * Creates a varbind with a (null) value.
    */
   public VarBind()
   {
      // The field is already AsnNull, so this only repeats the default with a fresh instance.
      setNullValue();
   }

   /**
    * Creates a varbind from name string and (null) value.
    *
    * @param szName        Name string
    *
    * @exception            ExceptionInvalidArgument
    * @exception            ExceptionUnknownMibName
    */
   public VarBind(String szName)
      throws ExceptionUnknownMibName, ExceptionInvalidArgument
   {
      // Name resolution runs first, so an unknown name throws before any value is set.
      setName(szName);
      setNullValue();
   }

   /**
    * Creates a varbind from oid name and variant value.
    *
    * @param	asnoidName        OID of variable
    * @param	asnobjValue       Object describing value of variable
    */
   public VarBind(AsnObjectIdentifier asnoidName, AsnObject asnobjValue)
   {
      // Both references are stored as given; a null value here makes the getters throw
      // NullPointerException.
      m_asnoidName = asnoidName;
      m_asnobjValue = asnobjValue;
   }

   //*************************************************************************
   // Accessors
   //*************************************************************************

   /**
    * Returns data type of variable.
    *
    * @return	ASN.1 syntax tag of the value: 2 (Integer32), 4 (OctetString),
    *				5 (Null), 6 (ObjectIdentifier), 64 (IpAddress), 65 (Counter32),
    *				66 (Gauge32) or 67 (TimeTicks).
    */
   public int getSyntax()
   {
      return m_asnobjValue.getSyntax();
   }
   
   public AsnObject getAsnObject() {
   		return m_asnobjValue;
   	}

   /**
    * Returns name of variable.
    *
    * @return Mib name string or oid string.
    */
   public String getName()
   {
      // Fails with whatever Mib does for a null OID if no name was ever set; getOidName reports
      // that case explicitly.
      return Mib.OidToName(m_asnoidName);
   }

   /**
    * Returns relative name of variable.
    *
    * @return Partial mib name that excludes paths common to previous Mib match.
    */
   public String getRelativeName()
   {
      return Mib.OidToRelativeName(m_asnoidName);
   }

   /**
    * Returns oid name of variable.
    *
    * @return OID object.
    *
    * @exception	ExceptionNoValue	OID Name field not set
    */
   public AsnObjectIdentifier getOidName()
      throws ExceptionNoValue
   {
      if (m_asnoidName == null)
         throw new ExceptionNoValue();
      return m_asnoidName;
   }

   /**
    * Sets name of variable.
    *
    * @param szName        Name string to be converted to OID.
    *
    * @exception            ExceptionUnknownMibName
    * @exception            ExceptionInvalidArgument
    */
   public void setName(String szName)
      throws ExceptionUnknownMibName, ExceptionInvalidArgument
   {
      if (szName == null)
         throw new ExceptionInvalidArgument();
      m_asnoidName = Mib.NameToOid(szName);
   }

   /**
    * Sets value of variable to (null).
    */
   public void setNullValue()
   {
      m_asnobjValue = new AsnNull();
   }

   /**
    * Gets integer value of variable.
    *
    * @return        Integer value.
    *
    * @exception    ExceptionVarBindIncompatibleSyntax
    */
   public int getIntegerValue()
      throws ExceptionVarBindIncompatibleSyntax
   {
      switch (m_asnobjValue.getSyntax())
      {
         case 2: // Integer32
            {
               // The cast relies on syntax 2 being produced only by AsnInteger32.
               AsnInteger32 asnintValue = (AsnInteger32) m_asnobjValue;
               return asnintValue.getIntegerValue();
            }

         default:
            throw new ExceptionVarBindIncompatibleSyntax(m_asnobjValue.getSyntax());
      }
   }

   /**
    * Sets value of varbind to Integer32.
    *
    * @param	nValue        Integer value
    */
   public void setIntegerValue(int nValue)
   {
      m_asnobjValue = new AsnInteger32(nValue);
   }

   /**
    * Returns value of varbind.
    *
    * @return        	long value.
    *
    * @exception         ExceptionVarBindIncompatibleSyntax
    */
   public long getUnsignedValue()
      throws ExceptionVarBindIncompatibleSyntax
   {
      // Only the three unsigned 32-bit types are accepted; Integer32 is refused even when it is
      // non-negative.
      switch (m_asnobjValue.getSyntax())
      {
         case 65: // Counter32
            {
               AsnCounter32 asncntrValue = (AsnCounter32) m_asnobjValue;
               return asncntrValue.getUnsignedValue();
            }

         case 66: // Gauge32
            {
               AsnGauge32 asngaugeValue = (AsnGauge32) m_asnobjValue;
               return asngaugeValue.getUnsignedValue();
            }

         case 67: // TimeTicks
            {
               AsnTimeTicks asnticksValue = (AsnTimeTicks) m_asnobjValue;
               return asnticksValue.getUnsignedValue();
            }

         default:
            throw new ExceptionVarBindIncompatibleSyntax(m_asnobjValue.getSyntax());
      }
   }

   /**
    * Sets value of varbind to explicit unsigned data type.
    *
    * @param	lValue        Long value
    * @param	nSyntax       AsnObject syntax constant describing unsigned type
    */
   public void setUnsignedValue(long lValue, int nSyntax)
      throws ExceptionVarBindInvalidSyntax
   {
      // Keeps only the low 32 bits, so -1 becomes 4294967295 and 4294967296 becomes 0.
      lValue &= 0xFFFFFFFFl;
      switch (nSyntax)
      {
         case 65: // Counter32
            m_asnobjValue = new AsnCounter32(lValue);
            break;
         case 66: // Gauge32
            m_asnobjValue = new AsnGauge32(lValue);
            break;
         case 67: // TimeTicks
            m_asnobjValue = new AsnTimeTicks(lValue);
            break;

         default:
            throw new ExceptionVarBindInvalidSyntax(nSyntax);
      }
   }

   /**
    * Gets string value of varbind.
    *
    * @return	String value.
    *
    * @exception    ExceptionVarBindIncompatibleSyntax
    */
   public String getStringValue()
      throws ExceptionVarBindIncompatibleSyntax
   {
      // Only a null passed to the two-argument constructor gets here; the other setters never
      // store null.
      if (m_asnobjValue == null)
         return "";
      switch (m_asnobjValue.getSyntax())
      {
         case 65: // Counter32
            {
               AsnCounter32 asncntrValue = (AsnCounter32) m_asnobjValue;
               return asncntrValue.getStringValue();
            }

         case 66: // Gauge32
            {
               AsnGauge32 asngaugeValue = (AsnGauge32) m_asnobjValue;
               return asngaugeValue.getStringValue();
            }

         case 64: // IpAddress
            {
               AsnIpAddress asnipaddrValue = (AsnIpAddress) m_asnobjValue;
               return asnipaddrValue.getStringValue();
            }

         case 2: // Integer32
            {
               AsnInteger32 asnintValue = (AsnInteger32) m_asnobjValue;
               return asnintValue.getStringValue();
            }

         case 4: // OctetString
            {
               AsnOctetString asnstrValue = (AsnOctetString) m_asnobjValue;
               return asnstrValue.getStringValue();
            }

         case 6: // ObjectIdentifier
            {
               AsnObjectIdentifier asnoidValue = (AsnObjectIdentifier) m_asnobjValue;
               return asnoidValue.getStringValue();
            }

         case 67: // TimeTicks
            {
               AsnTimeTicks asnticksValue = (AsnTimeTicks) m_asnobjValue;
               return asnticksValue.getStringValue();
            }

         case 5: // Null
            {
               AsnNull asnnullValue = (AsnNull) m_asnobjValue;
               return asnnullValue.getStringValue();
            }

         default:
            throw new ExceptionVarBindIncompatibleSyntax(m_asnobjValue.getSyntax());
      }
   }

   /**
    * Gets OctetString value of varbind.
    *
    * @return	byte array.
    *
    * @exception    ExceptionVarBindIncompatibleSyntax
    */
   public byte[] getOctetStringValue()
      throws ExceptionVarBindIncompatibleSyntax
   {
      switch (m_asnobjValue.getSyntax())
      {
         case 4: // OctetString
            {
               AsnOctetString asnstrValue = (AsnOctetString) m_asnobjValue;
               return asnstrValue.getOctetStringValue();
            }

         default:
            throw new ExceptionVarBindIncompatibleSyntax(m_asnobjValue.getSyntax());
      }
   }

   /**
    * Sets value of varbind to a string type.
    *
    * @param	byOctetString        Byte array
    */
   public void setOctetStringValue(byte[] byOctetString)
   {
      // A null array is stored as an empty OctetString instead of failing.
      if(byOctetString == null) byOctetString = new byte[0];
      m_asnobjValue = new AsnOctetString(byOctetString);
   }

   /**
    * Sets value of varbind to a string type.
    *
    * @param	szValue        String value.
    */
   public void setStringValue(String szValue)
   {
      m_asnobjValue = new AsnOctetString(szValue);
   }

   /**
    * Sets value of varbind to an explicit string type.
    *
    * @param	szValue       String value
    * @param nSyntax      Explicit type constant
    */
   public void setStringValue(String szValue, int nSyntax)
      throws ExceptionAsnBadValue, ExceptionVarBindInvalidSyntax
   {
      try
      {
         // Each branch parses the text into the given type; the constructors decide the accepted
         // formats.
         switch (nSyntax)
         {
            case 65: // Counter32
               m_asnobjValue = new AsnCounter32(szValue);
               break;
            case 66: // Gauge32
               m_asnobjValue = new AsnGauge32(szValue);
               break;
            case 2: // Integer32
               m_asnobjValue = new AsnInteger32(szValue);
               break;
            case 67: // TimeTicks
               m_asnobjValue = new AsnTimeTicks(szValue);
               break;
            case 64: // IpAddress
               m_asnobjValue = new AsnIpAddress(szValue);
               break;
            case 4: // OctetString
               m_asnobjValue = new AsnOctetString(szValue);
               break;
            case 6: // ObjectIdentifier
               // The text may be either a MIB name or a dotted OID, as resolved by Mib.NameToOid.
               m_asnobjValue = Mib.NameToOid(szValue);
               break;
            case 5: // Null
               m_asnobjValue = new AsnNull();
               break;
            default:
               throw new ExceptionVarBindInvalidSyntax(nSyntax);
         }
      }
      catch (Exception ex)
      {
         // Every failure, even an unsupported syntax raised just above, comes out as
         // ExceptionAsnBadValue, so ExceptionVarBindInvalidSyntax never leaves this method.
         throw new ExceptionAsnBadValue();
      }
   }

   /**
    * Gets IP Address value of varbind.
    *
    * @return        	IP address.
    *
    * @exception         ExceptionVarBindIncompatibleSyntax
    */
   public IpAddress getIpAddressValue()
      throws ExceptionVarBindIncompatibleSyntax , ExceptionInvalidArgument
   {
      switch (m_asnobjValue.getSyntax())
      {
         case 64: // IpAddress
            {
               AsnIpAddress asnipaddrValue = (AsnIpAddress) m_asnobjValue;
               byte[] byAddr = asnipaddrValue.getIpAddressValue();
               IpAddress iaAddr = new IpAddress(byAddr);
               return iaAddr;
            }

         default:
            throw new ExceptionVarBindIncompatibleSyntax(m_asnobjValue.getSyntax());
      }
   }

   /**
    * Sets value of varbind. Requires validation that IP address is proper length.
    *
    * @param	ia        Ip address
    *
    *
    */
   public void setIpAddressValue(IpAddress ia) throws ExceptionInvalidArgument
   {
      if (ia == null)
         throw new ExceptionInvalidArgument();
      byte[] byIpAddr = ia.getBytes();
      // Only IPv4 fits the SNMP IpAddress type, so anything other than 4 bytes is refused.
      if (byIpAddr.length != 4)
         throw new ExceptionInvalidArgument();
      m_asnobjValue = new AsnIpAddress(byIpAddr);
   }

   /**
    * Gets OID value of varbind.
    *
    * @return        	integer array describing possibly sparse path to object.
    *
    * @exception         ExceptionVarBindIncompatibleSyntax
    */
   public int[] getOidValue()
      throws ExceptionVarBindIncompatibleSyntax
   {
      switch (m_asnobjValue.getSyntax())
      {
         case 6: // ObjectIdentifier
            {
               AsnObjectIdentifier asnoidValue = (AsnObjectIdentifier) m_asnobjValue;
               return asnoidValue.getOidValue();
            }

         default:
            throw new ExceptionVarBindIncompatibleSyntax(m_asnobjValue.getSyntax());
      }
   }

   /**
    * Sets value of varbind to OID type.
    *
    * @param	anOid        Integer array describing possible sparse path to OID.
    *
    *
    */
   public void setOidValue(int[] anOid )
      throws ExceptionInvalidArgument
   {
      if (anOid == null)
         throw new ExceptionInvalidArgument();
      m_asnobjValue = new AsnObjectIdentifier(anOid);
   }

   /**
    * Copies contents of a source variable into this variable.
    *
    * @param	vb        Input varbind
    * @exception	ExceptionRequestFailed	Could not set varbind properly.
    */
   public void copyFrom(VarBind vb)
      throws ExceptionRequestFailed
   {
      if( vb  == null )
         throw new ExceptionRequestFailed();
      try
      {
         // The copy goes through text: the name is turned into a string and back, and the value is
         // rebuilt from its string form and syntax, so the result depends on both round trips.
         setName( vb.getName() );
         setStringValue( vb.getStringValue(), vb.getSyntax() );
      }
      catch( Exception ex )
      {
         // Any failure while copying, such as an unknown name or a value that will not parse,
         // becomes ExceptionRequestFailed. The name may already be replaced by the time the value
         // fails.
         throw new ExceptionRequestFailed();
      }
   }

}
