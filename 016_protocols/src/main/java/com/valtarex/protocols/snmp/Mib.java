/*
 * Converts between dotted MIB names and numeric object identifiers by walking the MibNode tree
 * from its root, and adds OID comparison, left padding and diagnostics over the loaded tree.
 * NameToOid and OidToName both descend one child per segment and fall back to plain numbers once a
 * segment is not in the tree. OidToRelativeName builds on OidToName, and getAllMibs,
 * dumpLoadedMibs and their helpers recurse over every node's children.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//! Class Mib...
/*! This class main purpose is object identifier and
	 name conversions.
*/

public class Mib 
 {
   //! Converts a symbolic or numeric MIB name to an OID
   public static com.valtarex.protocols.snmp.AsnObjectIdentifier NameToOid(java.lang.String szName) throws com.valtarex.protocols.snmp.ExceptionUnknownMibName
    {
      int anSegments[];

      // A name not starting with a digit is anchored under iso: "mib-2.system" becomes
      // "iso.org.dod.internet.mgmt.mib-2.system" and "foo.1" becomes
      // "iso.org.dod.internet.private.enterprises.foo.1". The name must be non-empty for
      // charAt(0).
      if (!Character.isDigit(szName.charAt(0)))
       {
		if(szName.startsWith("mib-2."))
		 {
          szName = "iso.org.dod.internet.mgmt." + szName;
		 }
		else if (!szName.startsWith("iso"))
		 {
		  szName = "iso.org.dod.internet.private.enterprises."+szName;
		 }
       }

      String aszSegments[] = szName.split("\\.");
      anSegments = new int[aszSegments.length];
      
      MibNode curNode = MibNode.getRoot();MibNode nextNode;
      for(int x=0;x<aszSegments.length;x++)
       {
        // Each segment found as a child adds that node's id and moves one level down.
        if((nextNode=curNode.getChild(aszSegments[x])) != null)
		 {
          // Store the segment in the OID piece
          anSegments[x] = nextNode.getId();
          curNode = nextNode;
		 }
		else
		 {
		  // Unknown in the tree: the remaining segments must be numeric
	      for(;x<aszSegments.length;x++)
		   {
            // From the first segment not found, the inner loop keeps advancing x, so that segment
            // and every later one must parse as an int. For "iso.org.99.1" with no "99" child, the
            // last two slots get 99 and 1.
            try
			 {
			  anSegments[x]=Integer.parseInt(aszSegments[x]);
			 }
			catch(NumberFormatException nfe)
			 {
              // The exception carries the prefixed name, not the caller's text.
              throw new com.valtarex.protocols.snmp.ExceptionUnknownMibName(szName);
             }
		   }

          return new com.valtarex.protocols.snmp.AsnObjectIdentifier(anSegments);
		 }
       }
      return new com.valtarex.protocols.snmp.AsnObjectIdentifier(anSegments);
    }

   //! Converts an OID to its full symbolic name, unknown parts stay numeric
   public static String OidToName
          (
           com.valtarex.protocols.snmp.AsnObjectIdentifier asnOid
		  )
   {
    int nId[] = asnOid.getOidValue();

	MibNode curNode=MibNode.getRoot();MibNode nextNode;
	for(int x=0;x<nId.length;x++)
	 {
      // At the first id with no child node, the rest is appended as numbers: stopping at node N
      // with ids 5 and 0 left gives N's full name plus ".5.0".
      if((nextNode=curNode.getChild(nId[x])) != null)
	   {
		curNode=nextNode;
	   }
	  else
	   {
        String szOid="";
		for(int y=x;y<nId.length;y++)
		 szOid+="."+nId[y];
        return curNode.getFullName()+szOid;
	   }
	 }
    // An empty OID skips the loop and yields the root's full name.
    return curNode.getFullName();
   }

    //! Converts an OID to a name without the management or enterprise prefix
    public static String OidToRelativeName(com.valtarex.protocols.snmp.AsnObjectIdentifier asnOid)
    {
        String szName = OidToName(asnOid);

		// These literals equal the prefix constants, so the substring removes exactly the matched
		// text.
		if (szName.startsWith("iso.org.dod.internet.mgmt."))
		 {
		  return szName.substring(MANAGEMENT_PREFIX.length());
		 }
		else if (szName.startsWith("iso.org.dod.internet.private.enterprises."))
		 {
		  return szName.substring(ENTERPRISE_PREFIX.length());
		 }
		else
		 {
		  return szName;
		 }
    } // OidToRelativeName

    //! Returns the index of the first differing segment, the shorter length
    //! if one is a prefix of the other, or -1 if both are equal
    public static int OidCompare
           (
            com.valtarex.protocols.snmp.AsnObjectIdentifier oid1,
            com.valtarex.protocols.snmp.AsnObjectIdentifier oid2
		   )
     {
       int[] anOid1 = null;
       int[] anOid2 = null;

       if (oid1 != null) anOid1 = oid1.getOidValue();
       if (oid2 != null) anOid2 = oid2.getOidValue();

       // If both arrays are null the result is -1 (equal); if only one is null the result is 0.
       if ((anOid1 == null) || anOid2 == null)
        {
         return (anOid1 == anOid2) ? -1 : 0;
        }
	   else
        {
         int nMin;

         nMin = (anOid1.length < anOid2.length) ? anOid1.length : anOid2.length;

	     for (int x=0;x<nMin; x++)
	       {
	        // {1,3,6} against {1,3,7} returns 2.
	        if (anOid1[x] != anOid2[x])
	         {
	          return x;
             }
	       }

	     // {1,3} against {1,3,6} returns the shorter length, 2. The same length with no difference
	     // returns -1.
	     return (anOid1.length == anOid2.length) ? -1 : nMin;
		}
	 }

	//! Left-pads the string with spaces to the given length
    public static String padString(String szOriginal,int nPadLen)
     {
	  if (szOriginal.length() >= nPadLen)
	   {
        return szOriginal;
	   }

	  // Ten-space blocks are prepended and the excess is cut off: "abc" padded to 5 grows to 13
	  // chars, then substring(8) leaves "  abc".
	  while (szOriginal.length() < nPadLen)
	   {
        szOriginal = PADDING+szOriginal;
	   }

	  return szOriginal.substring(szOriginal.length() - nPadLen);
	 }

    public static void register(String className) throws ClassNotFoundException,ClassCastException
     {
      Trace.logInfo("SNMP:MIB","Registering class "+className);
      // Class.forName loads and initialises the class; a missing class raises
      // ClassNotFoundException to the caller.
      Class.forName(className);
     }

    public static Map getAllMibs()
     {
	  HashMap hm = new HashMap();
      // A key listed by several nodes keeps the value from the node visited last in depth-first
      // order.
      recurseAllMibs(hm,MibNode.getRoot());
      return hm;
     }

    private static void recurseAllMibs(HashMap hm,MibNode mn)
     {
	  hm.putAll(mn.getMibs());

      Iterator iter = mn.getChildren().iterator();

	  while(iter.hasNext())
	   {
        recurseAllMibs(hm,(MibNode)iter.next());
	   }
     }

    public static void dumpLoadedMibs(boolean bFullDump)
     {
      MibNode curNode=MibNode.getRoot();
	  Map m_mMibs = new HashMap();
      Iterator iter;
      Trace.logInfo("LoadedMibs","Total Tree Size="+curNode.getSize());
      // findMibs counts, for each MIB key, how many nodes list it, so each logged Tree Size is a
      // node count.
      findMibs(m_mMibs,curNode);
      iter = m_mMibs.entrySet().iterator();
      while(iter.hasNext())
       {
        Map.Entry me = (Map.Entry)iter.next();
        Trace.logInfo("LoadedMibs","Mib Name=["+me.getKey()+"] "+"Tree Size="+me.getValue());
       }
      if (bFullDump)
       {
        Trace.logInfo("LoadedMibs","Detailed DUMP Started *********");
        dumpNode(MibNode.getRoot());
        Trace.logInfo("LoadedMibs","Detailed DUMP Ended *********");
       }
	 }

    private static void dumpNode(MibNode mn)
     {
	  // A node whose id is Integer.MIN_VALUE is not logged, but its children are still visited.
	  // Every logged node needs a parent.
	  if (mn.getId() != Integer.MIN_VALUE)
       {
	    Trace.logInfo("LoadedMibs",
			          "Mib="+mn.getMibs()+" "+
					  "Symbolic Name=["+mn.getFullName()+"] "+
				      "Node Id=["+mn.getOid().getStringValue()+"] "+
				      "Parent Node Id=["+mn.getParent().getOid().getStringValue() +"] "
		               );
       }

	  Iterator iter = mn.getChildren().iterator();

	  while(iter.hasNext())
       {
        dumpNode((MibNode)iter.next());
	   }
	 }

    private static void findMibs(Map mibs,MibNode mn)
     {
      Map.Entry me;
      Iterator iter;
	  String szMib,szVer;
	  Integer i;
	  
	  iter = mn.getMibs().entrySet().iterator();

	  while (iter.hasNext())
	   {
	    me = (Map.Entry)iter.next();
		szMib = (String)me.getKey();
		szVer = (String)me.getValue();
		
		// An empty version leaves the key bare, while "X" with version "2" is counted as "X[2]",
		// so versions are counted apart.
		if (szVer.length() > 0)
		 {
		  szMib = szMib +"["+szVer+"]";
		 }
		
		// The first sighting stores 1, and later ones replace the count with count plus one.
		i = (Integer)mibs.get(szMib);
		
		if (i == null)
		 {
		  i = new Integer(1);
		 }
		else
		 {
		  i = new Integer(i.intValue()+1);
		 }
		
		mibs.put(szMib,i);
	   }
			    
	  iter = mn.getChildren().iterator();

	  while(iter.hasNext())
       {
        findMibs(mibs,(MibNode)iter.next());
	   }
	 }

    // Constants ---------------------------------------------------------------------------
    /** This is used by padString method for padding */
    private static final String PADDING = "          ";

    public static final String MANAGEMENT_PREFIX =
        "iso.org.dod.internet.mgmt.";

    public static final String ENTERPRISE_PREFIX =
        "iso.org.dod.internet.private.enterprises.";
 }
