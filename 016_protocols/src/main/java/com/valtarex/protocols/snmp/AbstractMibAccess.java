package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides a higher-level ability to get and set MIB values. Rather than using OIDs, a MIB name with index suffixes are used.<br/>
 * This implementation contains all logic to perform these operations, but an implementer must fill in 3 basic PDU operations: GET, SET, and
 * GETNEXT.
 */
public abstract class AbstractMibAccess 
{
    /**
     * Performs GET request
     * @param vblList the getlist.
     * @return the response.
     */
    protected abstract SnmpResponse get(VarBindList vblList);

    /**
     * Performs GETNEXT request
     * @param vblList the getlist.
     * @return the response.
     */
    protected abstract SnmpResponse getNext(VarBindList vblList);
    
    /**
     * Performs SET request
     * @param vblList the List to set.
     * @return the response.
     */
    protected abstract SnmpResponse set(VarBindList vblList);

    /**
     * Sets a single value
     * 
     * @param szObject  The MIB name including index
     * @param value The Java object representing the desired value
     * @throws SnmpOperationException 
     */
    public void set(String szObject, Object value) throws SnmpOperationException 
    {
        HashMap map = new HashMap();
        map.put(szObject, value);
        set(map);
    }

    /**
     * Sets multiple concurrent values.  For multiple indexed values, the 
     * value can be a Map with the key as the index, and the value as a Java
     * object representation of that value.  For instance:
     * 
     * If setting value ipApEntIpAddr (1.3.6.1.4.1.21013.1.5.1.5.5.2.4.3.1.3) 
     * with index 2, one can make an entry into the HashMap as follows:
     * 
     *   HashMap map = new HashMap();
     *   map.put("ipApEntIpAddr.2", inetAddress);
     * 
     * Or, for a multi-indexed value:
     * 
     *   HashMap map = new HashMap();
     *   Map m = new HashMap();
     *   map.put("ipApStatIn" ,m);
     *   m.put("2.4.3.1.3", new Long(102910));
     * 
     * @param map   This map of objects and their values to set.
     * @throws SnmpOperationException 
     */
    public void set(Map map) throws SnmpOperationException 
    {
        VarBindList vbList = new VarBindList();
        
        try {
            // Nested maps are flattened into one varbind list. Each key is resolved relative to
            // the node or OID of its parent key.
            fillVarBindListForSet(null, MibNode.getRoot(), map, vbList);
        } catch (ExceptionUnknownMibName eumn) {
            throw new SnmpOperationException("SET", eumn);
        }
        
        LinkedList list = new LinkedList();
        list.add(vbList);

        while (list.size() > 0) {
            vbList = (VarBindList) list.removeFirst();
            SnmpResponse response = set(vbList);
            if (response.hasError()) {
                // error status 1: tooBig, split the list in two and retry
                if (response.getErrorStatus() == 1 && vbList.size() > 1) {
                    try {
                        VarBindList subList = new VarBindList();
                        // For 5 varbinds nOff is 2, so the first list keeps 2 and subList takes
                        // the last 3.
                        int nOff = vbList.size() / 2;
                        while (vbList.size() > nOff) {
                            subList.addVarBind(vbList.varbindAt(nOff));
                            vbList.removeVarBindAt(nOff);
                        }
                        // Pushing subList first and then vbList puts the first half at the front,
                        // so the original order of SETs is kept.
                        list.addFirst(subList);
                        list.addFirst(vbList);
                    } catch (ExceptionInvalidIndex eii) {
                        throw new SnmpOperationException("SET", response, eii);
                    }
                } else {
                    throw new SnmpOperationException("SET", response);
                }
            }
        }
    }
    
    private void fillVarBindListForSet(AsnObjectIdentifier baseId, MibNode baseNode, Map map, VarBindList varBindList) throws ExceptionUnknownMibName {
        @SuppressWarnings("unused")
        boolean bIsLeaf = baseNode != null;
        @SuppressWarnings("unused")
        int[] anBaseId = baseId == null ? new int[0] : baseId.getOidValue();
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry me = (Map.Entry) iter.next();
            String szName = (String) me.getKey();

            // A parent key that resolves to a MIB node is searched by name. Otherwise the child
            // key is resolved as raw OID numbers under the parent OID.
            NodeInfo ni = baseNode != null ? new NodeInfo(baseNode, szName) :
                                             new NodeInfo(baseId, szName);
            Object value = me.getValue();
            if (value instanceof Map) 
            {
                fillVarBindListForSet(ni.getOid(), ni.getMibNode(), (Map) value, varBindList);
            } 
            else 
            {                
                AsnObject asnValue = AsnMibConversionHelper.convertFromJavaToAsn(value, ni.getMibNode());
                varBindList.addVarBind(new VarBind(ni.getOid(), asnValue));
            }
        }
    } 

    /**
     * Get a single object's value
     * 
     * @param szObject The MIB name including index
     * @return The MANE object's value, in its Java representation
     * @throws SnmpOperationException 
     */
    public Object get(String szObject) throws SnmpOperationException 
    {        
        HashSet set = new HashSet();
        set.add(szObject);
        
        Map map = get(set);
        
        return map.get(szObject);
    }
    
    /**
     * Get multiple objects' values
     * 
     * @param setOfNames A Set of MIB names
     * @return A Map keyed by the MIB name, with the MANE's value as a Java Object
     * @throws SnmpOperationException 
     */
    public MibMap get(Set setOfNames) throws SnmpOperationException 
    {
        MibNode mibRoot = MibNode.getRoot();
        List getSet = new ArrayList();
        List getNextSet = new ArrayList();
        
        // Loop through the set of OIDs and build two lists: one with
        // OIDs which do not use indices, and another with those which do.
        try 
        {
            Iterator iter = setOfNames.iterator();
            while (iter.hasNext()) {
                String szName = (String) iter.next();
                NodeInfo ni = new NodeInfo(mibRoot, szName);
                
                if (ni.isIndexed())
                    getNextSet.add(ni);
                else
                    getSet.add(ni);
            }
        } catch (ExceptionUnknownMibName eumn) {
            throw new SnmpOperationException("GET", eumn);
        }

        MibMap vals = new MibMap();
        VarBindList vbl;

        doGet(vals, getSet, 0, getSet.size());
        
        // Sorting by OID keeps the GETNEXT walk ordered, and it is what saveGetNext relies on to
        // pair response varbinds with nodes by position.
        Collections.sort(getNextSet);
        
        vbl = buildVarBindListForGet(getNextSet, 0, getNextSet.size());

        // For the GETNEXT requests, each OID in the list is
        // appended with .0
        try 
        {
            Enumeration enumeration = vbl.varbinds();
            while (enumeration.hasMoreElements()) {
                VarBind vb = (VarBind) enumeration.nextElement();
                // Appending ".0" starts the walk just after the table base itself, so the first
                // GETNEXT returns the first instance below it.
                vb.setName(new StringBuffer().append(vb.getOidName().getStringValue()).append(".0").toString());
            }
        } catch (ExceptionUnknownMibName eii) {
            throw new SnmpOperationException("GETNEXT", eii);
        } catch (ExceptionInvalidArgument eii) {
            throw new SnmpOperationException("GETNEXT", eii);
        } catch (ExceptionNoValue eii) {
            throw new SnmpOperationException("GETNEXT", eii);
        }
        
        doGetNext(vals, vbl, getNextSet, getNextSet.size());
        
        return vals;
    }

    private VarBindList buildVarBindListForGet(List listOfNodes, int nOff, int nSize) {
        VarBindList vbl = new VarBindList();     
        AsnNull asnNull = new AsnNull();
        NodeInfo ni;
        VarBind vb;
        
        for (int nIdx = 0; nIdx < nSize; nIdx++) {
            ni = (NodeInfo) listOfNodes.get(nOff + nIdx);
            vb = new VarBind(ni.getOid(), asnNull);
            vbl.addVarBind(vb);
        }
        return vbl;
    }

    /**
     * This method attempts to perform a GET on an SNMP agent.
     * If the agent reports a tooBig error (status 1), the get list
     * is broken into 2 lists and this method is called recursively
     * until all items are read successfully.
     */
    private void doGet(Map values, List listOfNodes, int nOff, int nSize) throws SnmpOperationException {
        if (nSize == 0) {
            return;
        }

        VarBindList vbList = buildVarBindListForGet(listOfNodes, nOff, nSize);
        SnmpResponse response = get(vbList);
        if (response.hasError()) {
            // Only tooBig with more than one varbind is split. Any other error, or tooBig on a
            // single varbind, cannot be helped by splitting and is thrown.
            if (response.getErrorStatus() != 1 || vbList.size() <= 1) {
                throw new SnmpOperationException("GET", response);
            }
            // Split, for example, 5 nodes into 2 and 3. Each half recurses until it fits, and nOff
            // keeps the response bound to the right slice of listOfNodes.
            int nCnt = nSize / 2;
            doGet(values, listOfNodes, nOff, nCnt);
            doGet(values, listOfNodes, nOff + nCnt, nSize - nCnt);
        } else {
            VarBindList vblResponse = response.getVarBindList();
            Enumeration enumeration = vblResponse.varbinds();
            VarBind vb;
            while (enumeration.hasMoreElements()){
                vb = (VarBind) enumeration.nextElement();
                // Responses are matched to nodes by position, so this relies on the agent
                // answering varbinds in request order.
                NodeInfo ni = (NodeInfo) listOfNodes.get(nOff++);
                Object obj = AsnMibConversionHelper.convertFromAsnToJava(vb.getAsnObject(), ni.getMibNode());
                values.put(ni.getName(), obj);
            }
        }
    }
    
    private void doGetNext(Map values, VarBindList vbList, List listOfNodes, int nSize) throws SnmpOperationException {
        int nCnt;
        SnmpResponse response = null;
        try 
        {
                  
            while (nSize > 0) {
                response = getNext(vbList);
    
                if (response.hasError())
                {
                    // error status 1: tooBig
                    if (response.getErrorStatus() == 1 && vbList.size() > 1) {
    
                        // The two halves get their own varbind lists but share listOfNodes. Each
                        // call removes entries as its walk ends, which is how the second call
                        // reaches the rest.
                        nCnt = nSize / 2;
                        VarBindList vblFirst = new VarBindList();
                        VarBindList vblRest = new VarBindList();
                        for (int nOff = 0; nOff < nSize; nOff++) {
                            VarBind vbPart = new VarBind(vbList.varbindAt(nOff).getOidName(), new AsnNull());
                            if (nOff < nCnt) {
                                vblFirst.addVarBind(vbPart);
                            } else {
                                vblRest.addVarBind(vbPart);
                            }
                        }
                        doGetNext(values, vblFirst, listOfNodes, nCnt);
                        doGetNext(values, vblRest, listOfNodes, nSize - nCnt);
                        return;
    
                    // error status 2: noSuchName
                    } else if (response.getErrorStatus() == 2) {
                        // errorIndex is 1-based. noSuchName drops that varbind and every one after
                        // it, because this loop runs until nSize falls to nIdx.
                        int nIdx = response.getErrorIndex() - 1;
                        while (nIdx < nSize) {
                            listOfNodes.remove(nIdx);
                            vbList.removeVarBindAt(nIdx);
                            nSize--;
                        }
                    } else {
                        throw new SnmpOperationException("GETNEXT", response);
                    }
                } else {
                    // saveGetNext drops nodes whose walk has left their subtree. The next request
                    // then continues from each remaining returned OID, so the loop ends once every
                    // node has run out.
                    nSize = saveGetNext(values, response.getVarBindList(), listOfNodes, nSize);
                    vbList = new VarBindList();
                    VarBindList resp = response.getVarBindList();
                    for (int nOff = 0; nOff < nSize; nOff++) {
                        vbList.addVarBind(new VarBind(resp.varbindAt(nOff).getOidName(), new AsnNull()));
                    }
                }
            }
        } catch (ExceptionInvalidIndex eii) {
            throw new SnmpOperationException("GETNEXT", response, eii);
        } catch (ExceptionNoValue eii) {
            throw new SnmpOperationException("GETNEXT", response, eii);
        }
    }
    
    private int saveGetNext(Map values, VarBindList vbList, List listOfNodes, int nSize) throws ExceptionInvalidIndex, ExceptionNoValue {
        if (nSize == 0) {
            return 0;
        }
        LinkedList removalSet = new LinkedList();
        String szName, szParentName;

        int nOff = 0;

        Enumeration enumeration = vbList.varbinds();
        while (enumeration.hasMoreElements() && nOff < nSize) {
            VarBind vb = (VarBind) enumeration.nextElement();
            NodeInfo ni = (NodeInfo) listOfNodes.get(nOff++);
            // A null index means the returned OID is outside this node's subtree, so that walk is
            // over.
            szName = ni.getIndex(vb.getOidName());
            if (szName == null) {
                // addFirst stores the indices from highest to lowest. Removing them in that order
                // leaves the lower positions still valid.
                removalSet.addFirst(new Integer(nOff - 1));
            } else {
                // The "[]" marker is dropped from the key. A "." is added only when the index is a
                // named child rather than a bracketed numeric index.
                szParentName = ni.getName().replaceAll("\\[\\]", "");
                if (szName.charAt(0) != '[') {
                    szParentName = new StringBuffer().append(szParentName).append('.').toString();
                }
                Object obj = AsnMibConversionHelper.convertFromAsnToJava(vb.getAsnObject(), getMibNode(ni.getMibNode(), szName));
                values.put(new StringBuffer().append(szParentName).append(szName).toString(), obj);
            }
        }

        Integer i;

        while (removalSet.size() > 0) {
            i = (Integer) removalSet.removeFirst();
            vbList.removeVarBindAt(i);
            listOfNodes.remove(i.intValue());
            nSize--;
        }

        return nSize;
    }

    private MibNode getMibNode(MibNode parent, String szName) {
        int nIdx = szName.indexOf('[');

        // Strip off array brackets, if present
        if (nIdx != -1) {
            szName = szName.substring(0, nIdx);
        }

        // A name that was only a bracketed index strips to an empty string, so the value is
        // converted using the parent node.
        if (szName == null || szName.length() == 0) {
            return parent;
        } else {
            return parent.findChild(szName);
        }
    }

    private static class NodeInfo implements Comparable
    {
        private String m_szName;
        private boolean m_bIndexed;
        private MibNode m_mibNode;
        private AsnObjectIdentifier m_oid;
        
        private NodeInfo(MibNode parent, String szName) throws ExceptionUnknownMibName
        {
            init(parent, parent.getOid(), szName);
        }
     
        private NodeInfo(AsnObjectIdentifier parent, String szName) throws ExceptionUnknownMibName
        {
            init(null, parent, szName);
        }
        
        /**
         * OIDs are compared element by element, and when one is a prefix of the other the shorter
         * sorts first. equals follows this, but hashCode is not overridden.
         */
        public int compareTo(Object obj) {
            int[] anMyOid = m_oid.getOidValue();
            int[] anOid = ((NodeInfo) obj).getOid().getOidValue();
    
            for (int x = 0; x < anMyOid.length && x < anOid.length; x++)
            {
                int d = anMyOid[x] - anOid[x];
                if (d != 0) return d;
            }
    
            return anMyOid.length - anOid.length;
        }
    
        public boolean equals(Object obj) {
            return compareTo(obj) == 0;
        }
        
        private void init(MibNode mibNode, AsnObjectIdentifier oid, String szName) throws ExceptionUnknownMibName
        {
            m_szName = szName;
            
            szName = szName.trim();
            
            m_bIndexed = szName.endsWith("[]");
            
            String szFull = szName;
            
            if (mibNode != null)
            {
                int nIdx = szName.indexOf('[');
                if (nIdx != -1)
                    szName = szName.substring(0, nIdx);
                
                m_mibNode = mibNode.findDescendent(szName);
            }
            
            // If this name does not contain any non-indexed portions, 
            // add a .0 to the end
            if (m_szName.indexOf('[') == -1) szFull = new StringBuffer().append(szFull).append(".0").toString();
            
            String[] aszOids = szFull.split("[\\[\\]\\.]+");
            
            int[] anNewOid = null;
            int nOff = 0;
            
            for (int nIdx = 0; nIdx < aszOids.length; nIdx++)
            {
                // When splitting with a regex, zero-length items can
                // occur in the array.
                if (aszOids[nIdx].length() != 0)
                {
                    MibNode tmp = null;
                    
                    if (mibNode != null)
                        tmp = mibNode.findDescendent(aszOids[nIdx]);
                    
                    // A part with no matching child must be numeric. From here on the OID is built
                    // from raw numbers after the parent prefix.
                    if (tmp == null)
                    {
                        if (anNewOid == null)
                        {
                            // populate the oid as much as we can with the node's oid..
                            int[] anParentOid = mibNode != null ? mibNode.getOid().getOidValue() : oid.getOidValue();
                            if (anParentOid == null)
                                anParentOid = new int[0];
                            
                            // Room is left for every remaining part. Any unused slots are trimmed
                            // further down, once nOff is known.
                            anNewOid = new int[anParentOid.length + (aszOids.length - nIdx)];
                            System.arraycopy(anParentOid, 0, anNewOid, 0, anParentOid.length);
                            nOff = anParentOid.length;
                        }
                        
                        try
                        {
                            anNewOid[nOff++] = Integer.parseInt(aszOids[nIdx]);
                        }
                        catch (NumberFormatException nfe)
                        {
                            String szPrefix = "";
                            if (mibNode != null)
                            {
                                if (mibNode != MibNode.getRoot())
                                    szPrefix = new StringBuffer().append(mibNode.getFullName()).append(".").toString();
                            }
                            else if (oid != null)
                            {
                                szPrefix = new StringBuffer().append(oid.getStringValue()).append(".").toString();
                            }
                                
                            // A part that is neither a known child name nor a number makes the
                            // whole name unknown.
                            throw new ExceptionUnknownMibName(new StringBuffer().append(szPrefix).append(szName).toString());
                        }
                    }
                    
                    mibNode = tmp;
                }
            }
            
            if (mibNode != null)
                m_oid = mibNode.getOid();
            else
            {
                // nOff is used here to trim away the slots that were allocated but never filled.
                if (nOff != anNewOid.length)
                {
                    int[] tmp = new int[nOff];
                    System.arraycopy(anNewOid, 0, tmp, 0, nOff);
                    anNewOid = tmp;
                }
                m_oid = new AsnObjectIdentifier(anNewOid);
            }
        }
        
        private String getIndex(AsnObjectIdentifier oid)
        {
            // the oid passed in should have a parent OID the same as this one...
            int[] anMyOid = m_oid.getOidValue();
            int[] anOid = oid.getOidValue();
    
            // The other OID must be at least as long as this one
            if (anOid.length < anMyOid.length)
                return null;
    
            for (int x = 0; x < anMyOid.length; x++)
                if (anMyOid[x] != anOid[x])
                    return null;
    
            // An OID that equals this node's own OID has no index, so an empty string is returned.
            if (anMyOid.length == anOid.length)
                return "";
            
            StringBuffer sbIndex = new StringBuffer();
            
            MibNode mn = getMibNode();
            boolean bIndexed = false;
            if (mn == null)
            {
                bIndexed = true;
                sbIndex.append('[');
            }
            
            for (int x = anMyOid.length; x < anOid.length; x++)
            {
                int nId = anOid[x];
                MibNode tmp = null;
                
                if (mn != null)
                {
                    tmp = mn.getChild(nId);
                    if (tmp == null)
                    {
                        bIndexed = true;
                        // When a name lookup misses partway through, the trailing "." is turned
                        // into "[". For example "ifEntry.5" becomes "[5]".
                        if (x != anMyOid.length)
                            sbIndex.setLength(sbIndex.length() - 1);
                        sbIndex.append('[');
                    }
                }
                
                if (tmp != null)
                    sbIndex.append(tmp.getName());
                else
                    sbIndex.append(new StringBuffer().append("").append(nId).toString());
                
                if (x < anOid.length - 1)
                    sbIndex.append('.');
                
                mn = tmp;
            }
            
            if (bIndexed)
                sbIndex.append(']');
    
            return sbIndex.toString();
        }
        
        private AsnObjectIdentifier getOid()
        {
            return m_oid;
        }
        
        private boolean isIndexed()
        {
            return m_bIndexed;
        }
        
        private MibNode getMibNode()
        {
            return m_mibNode;
        }
        
        private String getName()
        {
            return m_szName;
        }

    }
}
