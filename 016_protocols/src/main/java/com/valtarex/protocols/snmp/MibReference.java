package com.valtarex.protocols.snmp;

public class MibReference
{
	MibDefInterface m_mibClass;
	
	MibNode[] m_aTree;
	
	String m_strMibStartName;
	String m_strMibOid;
	
	public MibReference()
	{
		m_mibClass = null;
		m_aTree = null;
		// With an empty start name and OID, compareName and compareOid return true for any input,
		// because indexOf of an empty string is 0.
		m_strMibStartName = "";
		m_strMibOid = "";
	}
	
	public MibReference( MibDefInterface mibClass, MibNode[] tree, String mibStartName, String mibOid )
	{
		m_mibClass = mibClass;
		m_aTree = tree;
		m_strMibStartName = mibStartName;
		
		m_strMibOid = mibOid;
		
		// ensure that the Oid ends in a '.'
		
		if ( !m_strMibOid.endsWith( "." ) )
			m_strMibOid = mibOid + ".";
	}
	
	public boolean compareName( String name )
	{
		if ( name.indexOf( m_strMibStartName ) >= 0 )
			return true;
		
		return false;
	}
	
	public boolean compareOid( String oid )
	{
		// ensure that the Oid ends in a '.'
		
		if ( !oid.endsWith( "." ) )
			oid = oid + ".";
        
		// Containment is tested anywhere in oid, not only at its start.
		if ( oid.indexOf( m_strMibOid ) >= 0 )
			return true;
        
		return false;
	}
	
	public boolean compareOid( AsnObjectIdentifier asnOid )
	{
		// ensure that the Oid ends in a '.'
		
		String oid = asnOid.getStringValue();
        
		if ( !oid.endsWith( "." ) )
			oid = oid + ".";
        
		if ( oid.indexOf( m_strMibOid ) >= 0 )
			return true;
        
		return false;
	}
	
	public MibNode[] getTree()
	{
		return m_aTree;
	}
}
