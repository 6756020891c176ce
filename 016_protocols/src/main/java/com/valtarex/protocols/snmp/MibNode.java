/*
 * Models a MIB as one process-wide tree of numbered nodes that hangs from a static root, with each
 * node knowing its parent and keeping its children ordered by id. getOrCreateNode walks or builds
 * the tree along a numeric OID and names a few well-known arcs from STANDARD_OIDS, while
 * package-private setters fill in type, access, symbols and indices. Dotted-name lookups through
 * findChild and findDescendent share an LRU cache of up to 100 results. The cache is cleared
 * whenever a node is added or renamed. getOid and getFullName rebuild a node's identity by
 * recursing up through its parents.
 */
package com.valtarex.protocols.snmp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class MibNode implements Comparable
{
	/**
	 * Only the root carries this id; getFullName and getOid stop recursing when they reach a
	 * parent with it.
	 */
	public static final int ROOT_ID = Integer.MIN_VALUE;
	
	public static final int TYPE_NODE = 0;
	public static final int TYPE_INTEGER = 1;
	public static final int TYPE_FLOAT = 2;
	public static final int TYPE_BYTE_ARRAY = 3;
	public static final int TYPE_SEQUENCE = 4;
	public static final int TYPE_SEQUENCE_OF_TYPE = 5;
	public static final int TYPE_ASCII_STRING = 6;
	public static final int TYPE_UTF8_STRING = 7;
	public static final int TYPE_IP_ADDRESS = 8;
	public static final int TYPE_MAC_ADDRESS = 9;
	public static final int TYPE_OTHER = 255;
	
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_OPTIONAL = 1;
	public static final int STATUS_MANDATORY = 2;
	public static final int STATUS_CURRENT = 3;
	public static final int STATUS_DEPRECATED = 4;
	public static final int STATUS_OBSOLETE = 5;

	/**
	 * Access-ordered LinkedHashMap whose removeEldestEntry caps it at 100 entries by dropping the
	 * least recently used lookup; every use below synchronizes on the map itself.
	 */
	private static final LinkedHashMap ROOT_LOOKUP_CACHE = new LinkedHashMap( 100, 0.75F, true )
	{
		protected boolean removeEldestEntry( Map.Entry eldest )
		{
			return size() > 100;
		}
	};
	
	private static final MibNode MIB_ROOT;
	
	static
	{
		// Built with the private constructor, so the root's id is ROOT_ID and its name stays null.
		MIB_ROOT = new MibNode();
	}

	private static final Map STANDARD_OIDS;
	
	static
	{
		HashMap tmp = new HashMap();
		// The unmodifiable view is taken before seeding but still sees the puts below, because it
		// wraps tmp rather than copying it.
		STANDARD_OIDS = Collections.unmodifiableMap( tmp );

		/* seed our mib map with some standard entries */
		tmp.put( "1", "iso" );
		tmp.put( "1.3", "org" );
		tmp.put( "1.3.6", "dod" );
		tmp.put( "1.3.6.1", "internet" );
		tmp.put( "1.3.6.1.4", "private" );
		tmp.put( "1.3.6.1.4.1", "enterprises" );
		tmp.put( "1.3.6.1.2", "mgmt" );
	}
	
	private MibNode m_parent = null;
	private Map m_mibs = new HashMap();
	private boolean m_bLoadedMultiple = false;
	private String m_szName = null;
	private String m_szDescription = null;
	private int m_nId = ROOT_ID;
	private int m_nType = TYPE_NODE;
	/**
	 * A TreeSet ordered by compareTo, so children iterate in ascending id and at most one child
	 * per id is kept.
	 */
	private Set m_children = new TreeSet();
	private Map m_symbols = new TreeMap();
	private Set m_constraints = new HashSet();
	private List m_indicies = new ArrayList();
	private int m_nStatus = STATUS_UNKNOWN;
	private boolean m_bReadable = false;
	private boolean m_bWriteable = false;
	private String m_szTypeSymbol = null;
	
	private MibNode()
	{
	}
	
	MibNode( int nId )
	{
		m_nId = nId;
		// A numbered node is named by its decimal id, e.g. "4", until setName replaces it.
		m_szName = "" + nId;
	}
	
	public static MibNode getRoot()
	{
		return MIB_ROOT;
	}
	
	// returns the node at the specified numeric OID, null if not found
	public static MibNode getNode( AsnObjectIdentifier asnOid )
	{
		return getOrCreateNode( asnOid, false );
	}
	
	// returns the node at the specified numeric OID, creates if needed
	static MibNode createNode( AsnObjectIdentifier asnOid )
	{
		return getOrCreateNode( asnOid, true );
	}
	
	private static MibNode getOrCreateNode( AsnObjectIdentifier asnOid, boolean bCreate )
	{
		// Each OID component selects a child of the node reached so far; with bCreate false, the
		// first missing component ends the walk with null.
		int[] nId = asnOid.getOidValue();
		MibNode curNode = getRoot();
		for ( int x = 0; x < nId.length; x++ )
		{
			MibNode child = curNode.getChild( nId[x] );
			if ( child == null )
			{
				if ( bCreate == false ) return null;
				child = new MibNode( nId[x] );
				// The child is attached before getOid runs, because getOid builds the OID from the
				// parent chain; a node whose OID string matches a seeded key takes that name, and
				// others keep their numeric one.
				curNode.addChild( child );
				String szName = (String)STANDARD_OIDS.get( child.getOid().getStringValue() );
				if ( szName != null ) child.setName( szName );
				// A new node can change which names resolve, so cached lookups, including cached
				// misses, are dropped.
				invalidateCache();
			}
			curNode = child;
		}
		return curNode;
	}
	
	private static void invalidateCache()
	{
		synchronized ( ROOT_LOOKUP_CACHE )
		{
			ROOT_LOOKUP_CACHE.clear();
		}
	}
	
	void setType( int nType )
	{
		m_nType = nType;
	}
	
	void setDescription( String szDescription )
	{
		m_szDescription = szDescription;
	}
	
	void setTypeSymbol( String szTypeSymbol )
	{
		m_szTypeSymbol = szTypeSymbol;
	}
	
	void addChild( MibNode child )
	{
		m_children.add( child );
		child.setParent( this );
	}
	
	void addSymbol( String szName, Object szValue )
	{
		m_symbols.put( szName, szValue );
	}
	
	void addConstraint( MibConstraint constraint )
	{
		m_constraints.add( constraint );
	}
	
	void addIndex( MibNode index )
	{
		m_indicies.add( index );
	}
	
	void setName( String szName )
	{
		m_szName = szName;
		// Renaming changes full names and lookup results, so the cache is cleared here too.
		invalidateCache();
	}
	
	void addMib( String szMib, String szVersion )
	{
		m_mibs.put( szMib, szVersion );
	}
	
	void setStatus( int nStatus )
	{
		m_nStatus = nStatus;
	}
	
	void setReadable( boolean readable )
	{
		m_bReadable = readable;
	}
	
	void setWriteable( boolean writeable )
	{
		m_bWriteable = writeable;
	}
	
	private void setParent( MibNode parent )
	{
		m_parent = parent;
	}

	public String getTypeSymbol()
	{
		return m_szTypeSymbol;
	}
	
	public boolean isIndexed()
	{
		//this always returns bottom up
		if ( m_indicies.size() > 0 ) return true;
		// The root has no parent, which ends the upward recursion with false.
		MibNode parent = getParent();
		return parent != null && parent.isIndexed();
	}

	public boolean isLeaf()
	{
		int nType = getType();
		// Leaves are the value-carrying types; the structural kinds NODE, SEQUENCE,
		// SEQUENCE_OF_TYPE and OTHER are not leaves.
		return nType != TYPE_NODE && nType != TYPE_SEQUENCE_OF_TYPE && nType !=  TYPE_SEQUENCE && nType != TYPE_OTHER;
	}
	
	public int getSize()
	{
		// Counts this node plus every descendant, so a node without children has size 1.
		int nSize = 1;
		Iterator iter = getChildren().iterator();
		while ( iter.hasNext() )
		{
			MibNode mni = (MibNode)iter.next();
			nSize += mni.getSize();
		}
		return nSize;
	}
	
	public MibNode getChild( int nIdx )
	{
		Iterator iter = m_children.iterator();
		while ( iter.hasNext() )
		{
			MibNode mn = (MibNode)iter.next();
			if ( mn.getId() == nIdx )
			{
				return mn;
			}
		}
		return null;
	}
	
	public MibNode getChild( String szName )
	{
		Iterator iter = m_children.iterator();
		while ( iter.hasNext() )
		{
			MibNode mn = (MibNode)iter.next();
			// Matches either the name or the decimal id, so "3" still finds child 3 after it has
			// been renamed "org".
			if ( mn.getName().equals( szName ) || szName.equals( "" + mn.getId() + "" ) )
			{
				return mn;
			}
		}
		return null;
	}

	public MibNode getParent() { return m_parent; }
	public Map getMibs() { return Collections.unmodifiableMap( m_mibs ); }
	public String getName() { return m_szName; }
	
	/* return fully qualified name, excluding the root node */
	public String getFullName()
	{
		MibNode mn = getParent();
		// Top-level nodes return just their name; the node "org" under "iso" gives "iso.org".
		if ( mn == null || mn.getId() == ROOT_ID ) return getName();
		return mn.getFullName() + "." + getName();
	}
	
	public int getId() { return m_nId; }
	public AsnObjectIdentifier getOid()
	{
		MibNode mn = getParent();
		// The root yields an empty identifier and a top-level node a one-element one, while deeper
		// nodes copy the parent's array and append their own id.
		if ( mn == null ) return new AsnObjectIdentifier();
		if ( mn.getId() != ROOT_ID )
		{
			int[] anParentOid = mn.getOid().getOidValue();
			int[] anOid = new int[ anParentOid.length + 1 ];
			System.arraycopy( anParentOid, 0, anOid, 0, anParentOid.length );
			anOid[ anOid.length - 1 ] = getId();
			return new AsnObjectIdentifier( anOid );
		}
		else
		{
			return new AsnObjectIdentifier( new int[] { getId() } );
		}
	}
	
	public Set getChildren() { return Collections.unmodifiableSet( m_children ); }
	public String getDescription() { return m_szDescription; }
	public int getType() { return m_nType; }
	public int getStatus() { return m_nStatus; }
	public boolean isReadable() { return m_bReadable; }
	public boolean isWriteable() { return m_bWriteable; }
	public List getIndicies() { return Collections.unmodifiableList( m_indicies ); }
	public Map getSymbols() { return Collections.unmodifiableMap( m_symbols ); }
	public Set getConstraints() { return Collections.unmodifiableSet( m_constraints ); }
	
	public MibNode findChild( String szName )
	{
		if ( szName.length() == 0 ) return this;
		synchronized ( ROOT_LOOKUP_CACHE )
		{
			// The "C" prefix keeps these entries apart from findDescendent's "D" entries, since
			// the same name can resolve differently.
			String szCacheId = "C" + getFullName() + "." + szName;
			MibNode mn = (MibNode)ROOT_LOOKUP_CACHE.get( szCacheId );
			// containsKey tells a cached miss, stored as null, from an absent entry, so failed
			// lookups stay cached until the next invalidation.
			if ( ROOT_LOOKUP_CACHE.containsKey( szCacheId ) ) return mn;
			mn = findNode( szName, false );
			ROOT_LOOKUP_CACHE.put( szCacheId, mn );
			return mn;
		}
	}
	
	public MibNode findDescendent( String szName )
	{
		if ( szName.length() == 0 ) return this;
		synchronized ( ROOT_LOOKUP_CACHE )
		{
			String szCacheId = "D" + getFullName() + "." + szName;
			MibNode mn = (MibNode)ROOT_LOOKUP_CACHE.get( szCacheId );
			if ( ROOT_LOOKUP_CACHE.containsKey( szCacheId ) ) return mn;
			// Unlike findChild, each segment may match at any depth below the node reached so far.
			mn = findNode( szName, true );
			ROOT_LOOKUP_CACHE.put( szCacheId, mn );
			return mn;
		}
	}
	
	private MibNode findNode( String szName, boolean bSkipLevels )
	{
		LinkedList checkNodes = new LinkedList();
		
		int idx = szName.indexOf( '[' );
		// Everything from the first '[' is an instance index and is dropped, so "a.b[0]" resolves
		// the node for "a.b".
		if ( idx != -1 ) szName = szName.substring( 0, idx );
		MibNode curNode = this;
		
		while ( szName.length() > 0 )
		{
			idx = szName.indexOf( '.' );
			String szFind = szName;
			if ( idx == -1 )
			{
				szName = "";
			}
			else
			{
				szFind = szFind.substring( 0, idx );
				szName = szName.substring( idx + 1 );
			}
			checkNodes.clear();
			checkNodes.add( curNode );
			
			MibNode nextNode = null;
			try
			{
				// A numeric segment is first tried as a direct child id; a non-numeric one throws
				// here and falls through to name matching.
				nextNode = curNode.getChild( Integer.parseInt( szFind ) );
			}
			catch ( NumberFormatException nfe ) { }
			
			while ( checkNodes.size() > 0 && nextNode == null )
			{
				MibNode mn = (MibNode)checkNodes.removeFirst();
				Iterator iter = mn.getChildren().iterator();
				while ( iter.hasNext() )
				{
					MibNode child = (MibNode)iter.next();
					if ( child.getName().equals( szFind ) )
					{
						nextNode = child;
						break;
					}
					// With bSkipLevels, non-matching children are queued, which makes this a
					// breadth-first search where the first match in level order wins; once the
					// seeded names are set, findDescendent("internet.private") from the root finds
					// internet four levels down, whereas findChild returns null.
					if ( bSkipLevels ) checkNodes.addLast( child );
				}
			}
			
			// A segment that matches nothing makes the whole lookup return null.
			if ( nextNode == null ) return null;
			curNode = nextNode;
		}

		return curNode;
	}

	/**
	 * Uncached, and the caller chooses bSkipLevels; for "a.b.0" with b a leaf, segment 0 finds no
	 * child of b, so the search returns b.
	 */
	public MibNode findNodeIgnoreIndices( String szName, boolean bSkipLevels )
	{
		LinkedList checkNodes = new LinkedList();
		
		int idx = szName.indexOf( '[' );
		if ( idx != -1 ) szName = szName.substring( 0, idx );
		MibNode curNode = this;
		
		while ( szName.length() > 0 )
		{
			idx = szName.indexOf( '.' );
			String szFind = szName;
			if ( idx == -1 )
			{
				szName = "";
			}
			else
			{
				szFind = szFind.substring( 0, idx );
				szName = szName.substring( idx + 1 );
			}
			checkNodes.clear();
			checkNodes.add( curNode );
			
			MibNode nextNode = null;
			try
			{
				// The numeric child lookup runs before the leaf check, so a child with a matching
				// id still takes precedence.
				nextNode = curNode.getChild( Integer.parseInt( szFind ) );
			}
			catch ( NumberFormatException nfe ) { }
			
			while ( checkNodes.size() > 0 && nextNode == null )
			{
				MibNode mn = (MibNode)checkNodes.removeFirst();
				// Reaching a leaf along the path ends the search and returns that leaf, so any remaining
				// segments, which are treated as instance indices, are ignored.
				if ( mn == curNode && mn.isLeaf() ) return mn;
				Iterator iter = mn.getChildren().iterator();
				while ( iter.hasNext() )
				{
					MibNode child = (MibNode)iter.next();
					if ( child.getName().equals( szFind ) )
					{
						nextNode = child;
						break;
					}
					if ( bSkipLevels ) checkNodes.addLast( child );
				}
			}
			
			if ( nextNode == null ) return null;
			curNode = nextNode;
		}

		return curNode;
	}
	
	public int compareTo( Object o )
	{
		MibNode mni = (MibNode)o;
		// Orders by id difference, which sets the TreeSet order of children and makes two siblings
		// with the same id equal.
		return getId()-mni.getId();
	}
}
