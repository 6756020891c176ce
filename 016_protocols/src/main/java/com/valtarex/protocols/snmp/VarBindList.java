package com.valtarex.protocols.snmp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered list of varbinds, as carried by SNMP requests and responses.
 */
public class VarBindList
{
	private Vector m_vVarBinds = new Vector();

	public VarBindList()
	{
	}

	public void addVarBind(VarBind vb)
	{
		m_vVarBinds.addElement(vb);
	}

	/**
	 * @param nIndex 0-based position
	 * @throws ExceptionInvalidIndex the position is outside the list
	 */
	public VarBind varbindAt(int nIndex) throws ExceptionInvalidIndex
	{
		if (nIndex < 0 || nIndex >= m_vVarBinds.size())
		{
			throw new ExceptionInvalidIndex();
		}
		return (VarBind)m_vVarBinds.elementAt(nIndex);
	}

	public void removeVarBindAt(int nIndex) throws ExceptionInvalidIndex
	{
		if (nIndex < 0 || nIndex >= m_vVarBinds.size())
		{
			throw new ExceptionInvalidIndex();
		}
		m_vVarBinds.removeElementAt(nIndex);
	}

	public void removeVarBinds()
	{
		m_vVarBinds.removeAllElements();
	}

	public int size()
	{
		return m_vVarBinds.size();
	}

	public Enumeration varbinds()
	{
		return m_vVarBinds.elements();
	}
}
