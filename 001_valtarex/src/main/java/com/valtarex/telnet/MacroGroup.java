package com.valtarex.telnet;

import java.util.Vector;

/**
 * class definition of a named group of macros
 */
public class MacroGroup implements Cloneable{
    String      m_szName;                                                       // readable name of the group
    String      m_szType;                                                       // type of the group
    String []   m_szaMacros;                                                    // array of names of macros in this grouping of macros

    /**
     * Convert details of the macro group to a String
     * @return String a comma separated list of the details of the macro group
     */
    String macrogroupToString(){
        StringBuffer szbMacro=new StringBuffer();
        szbMacro.append(m_szName+",");
        szbMacro.append(m_szType+",");
        // A group with no macros is written as a "noMacros" marker after the type, with no
        // trailing comma.
        if (m_szaMacros != null) {
            for (int nIndex=0; nIndex < m_szaMacros.length; nIndex++ ) {
                szbMacro.append(m_szaMacros[nIndex]+",");
            }
        } else {
            szbMacro.append("noMacros");
        }
        return szbMacro.toString();
    }

    /**
     * add a new macro to the macro group
     * @param szMacro the name of the macro to add
     */
    public void addMacro(String szMacro) {
        // The first macro is stored without a duplicate check, since there is nothing to compare
        // with yet.
        if (m_szaMacros == null) {
            m_szaMacros=new String[1];
            m_szaMacros[0]=szMacro;
            return;
        }
        int nMacros=m_szaMacros.length;
        Vector vMacros=new Vector();
        for (int i=0; i<nMacros; i++) {
            vMacros.addElement(m_szaMacros[i]);
        }
        // Duplicates are dropped using equals, so adding the same name twice leaves the array
        // unchanged apart from a fresh copy. Insertion order is kept.
        if (vMacros.contains(szMacro) == false) {
            vMacros.addElement(szMacro);
        }
        m_szaMacros=new String[vMacros.size()];
        for (int i=0; i<m_szaMacros.length; i++) {
            m_szaMacros[i]=(String)vMacros.elementAt(i);
        }
    }

    /**
     * does this macro group have the indicated macro
     * @param szMacro  the name of the macro to look for
     * @return boolean true if found false otherwise
     */
    boolean hasMacro(String szMacro) {
        // A null array or a null name means not found. A null element inside the array would throw
        // at compareTo.
        if (m_szaMacros == null || szMacro == null) {
            return false;
        }
        boolean bRvalue=false;
        for (int i=0; i<m_szaMacros.length; i++) {
            if (m_szaMacros[i].compareTo(szMacro) == 0) {
                bRvalue=true;
            }
        }
        return bRvalue;
    }


    /**
     * Creates and returns a clone of this object.
     * @return MacroGroup
     * @throws CloneNotSupportedException
     */
    public Object clone() throws  CloneNotSupportedException {
        // This is a shallow copy: the clone shares m_szaMacros until addMacro replaces the array
        // in one of them.
        return super.clone();
    }
}
