package com.valtarex.protocols.snmp;

import javax.swing.table.AbstractTableModel;

/**
 * GUI Table Model to manage VarBindList
 */

public class AstractTableModelVarBinds extends AbstractTableModel
{
 /**
  * The table always wraps one list, which is replaced as a whole by setVarBindList.
  */
 VarBindList  m_vblist = new VarBindList();
 String       m_szColumns[] = {"Name","Type","Value"};

 //! Add a VarBind to this VarBindList
 /*!
  \param vb VarBind to ba added to this list
 */
 public void addVarBind
 (
  VarBind vb
 )
  {
   m_vblist.addVarBind(vb);
   fireTableDataChanged();
  }

 //! Removes VarBind at given row
 /*!
  \param nRow Row of VarBind to be removed
 */
 public void removeVarBindAt
 (
  int nRow
 )
  {
   try
    {
     // An invalid row is ignored, and no change event fires.
     m_vblist.removeVarBindAt(nRow);
     fireTableDataChanged();
    }
   catch(com.valtarex.protocols.snmp.ExceptionInvalidIndex ex){};
  }

 public int getColumnCount()
  {
   return m_szColumns.length;
  }

 /**
  * Column 1 shows the numeric syntax code. Any failure, such as a bad row, shows an empty cell.
  */
 public Object getValueAt
 (
  int nRow,
  int nColumn
 )
  {
   try
	{
	 VarBind vb = m_vblist.varbindAt(nRow);

	 if (nColumn == 0)
	  return vb.getName();
	 else if (nColumn == 1)
	  return Integer.toString(vb.getSyntax());
	 else if (nColumn == 2)
	  return vb.getStringValue();

	 return "";
	}
   catch (Exception ex)
	{
	}

   return "";
  }

 public int getRowCount()
  {
   return m_vblist.size();
  }

 public String getColumnName
 (
  int nColumn
 )
  {
   return m_szColumns[nColumn];
  }

 public VarBindList getVarBindList()
  {
   return m_vblist;
  }

 public void setVarBindList
 (
  VarBindList vblist
 )
  {
   m_vblist = vblist;
   fireTableDataChanged();
  }

}
