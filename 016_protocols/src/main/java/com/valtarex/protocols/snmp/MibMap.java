/*
 * Stores values under keys reduced to one standard form, a dotted name ending in a bracketed
 * instance index, so "system.sysDescr", "system.sysDescr.0" and "system.sysDescr[0]" all address
 * the same entry. get, remove and put send plain keys through convertToStandardName. A key ending
 * in "[]" instead selects every entry whose segments begin with that prefix, using
 * getSubMapMemberName, and works on a MibMap of those entries renamed relative to the prefix.
 * Insertion order is kept, so such submaps list members in the order they were put.
 */
package com.valtarex.protocols.snmp;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

//just a wrapper around a normal linkedhashmap that normalizes key names, and attribute
//lookups can enumerate submaps by using parent.name., e.g. to enumerate all elements within system info call get ( "system-info[]" );
public class MibMap extends LinkedHashMap
{
	@Override
	public Object get( Object key )
	{
		// Keys must be Strings, or the cast throws ClassCastException; containsKey is not
		// overridden, so it only finds the stored standard form.
		String szKey = (String)key;
		if ( isSubMapName( szKey ) == false )
		{
			return super.get( convertToStandardName( szKey, 0 ) );
		}
		
		// Splitting on runs of brackets and dots drops the trailing empty piece, so "system[]"
		// becomes the single segment "system".
		String[] aszKeySegments = szKey.split( "[\\[\\]\\.]+" );
		MibMap mm = new MibMap();
		Iterator iter = entrySet().iterator();
		while ( iter.hasNext() )
		{
			Map.Entry me = (Map.Entry)iter.next();
			// Members come back under names relative to the prefix: with "system[]", the stored
			// key "system.sysDescr[0]" is returned as "sysDescr[0]".
			String szName = getSubMapMemberName( (String)me.getKey(), aszKeySegments );
			if ( szName != null ) mm.put( szName, me.getValue() );
		}
		return mm;
	}
	
	public Object remove( Object key )
	{
		String szKey = (String)key;
		if ( isSubMapName( szKey ) == false )
		{
			return super.remove( convertToStandardName( szKey, 0 ) );
		}
		
		String[] aszKeySegments = szKey.split( "[\\[\\]\\.]+" );
		MibMap mm = new MibMap();
		Iterator iter = entrySet().iterator();
		while ( iter.hasNext() )
		{
			Map.Entry me = (Map.Entry)iter.next();
			String szName = getSubMapMemberName( (String)me.getKey(), aszKeySegments );
			if ( szName != null )
			{
				mm.put( szName, me.getValue() );
				// Removing through the iterator lets the entry set shrink during the scan without
				// a ConcurrentModificationException.
				iter.remove();
			}
		}
		return mm;
	}
	
	public Object put( Object key, Object value )
	{
		String szKey = (String)key;
		if ( isSubMapName( szKey ) == false )
		{
			return super.put( convertToStandardName( szKey, 0 ), value );
		}
		
		szKey.split( "[\\[\\]\\.]+" );
		
		MibMap mm = new MibMap();
		// In the "[]" form the value must be a Map; each member key is appended to the prefix, so
		// "system[]" plus "sysDescr" becomes "system.sysDescr[0]".
		Iterator iter = ( (Map)value ).entrySet().iterator();
		while ( iter.hasNext() )
		{
			Map.Entry me = (Map.Entry)iter.next();
			String szName = convertToStandardName( szKey + (String)me.getKey(), 0 );
			// The standard name ends in a filled index rather than "[]", so the recursive put
			// takes the plain path; the returned map pairs each full name with the value it
			// replaced, or null.
			mm.put( szName, put( szName, me.getValue() ) );
		}
		return mm;
	}
	
	private String getSubMapMemberName( String szKey, String[] aszParentSegments )
	{
		String[] aszKeySegs = szKey.split( "[\\[\\]\\.]+" );
		int nOffParent = 0;
		int nOffKey = 0;
		while ( nOffKey < aszKeySegs.length && nOffParent < aszParentSegments.length )
		{
			// empty segments are skipped on either side
			if ( aszKeySegs[nOffKey].length() == 0 )
			{
				nOffKey++;
				continue;
			}
			if ( aszParentSegments[nOffParent].length() == 0 )
			{
				nOffParent++;
				continue;
			}
			if ( aszKeySegs[nOffKey].equals( aszParentSegments[nOffParent] ) == false ) return null;
			nOffKey++;
			nOffParent++;
		}
		// A key no longer than the prefix, or one that differs from it, is not a member; matching
		// uses whole segments, so "sys[]" does not take "system.x[0]".
		if ( nOffKey == aszKeySegs.length || nOffParent != aszParentSegments.length ) return null;
		return convertToStandardName( szKey, nOffKey );
	}
	
	private boolean isSubMapName( String szName )
	{
		return szName.endsWith( "[]" );
	}
	
	private String convertToStandardName( String szName, int nOff )
	{
		String[] segments = szName.split( "[\\[\\]\\.]+" );
		StringBuffer sb = new StringBuffer();
		
		int nIndexStart;
		// Walks back over trailing all-digit segments, never past nOff, so nIndexStart marks where
		// the instance index begins, or equals segments.length when there is none.
		for( nIndexStart = segments.length; nIndexStart > nOff && segments[nIndexStart-1].matches( "^[0-9]+$" ) == true; nIndexStart-- );

		for ( int x = nOff; x < segments.length; x++ )
		{
			if ( segments[x].length() == 0 ) continue;
			
			if ( nIndexStart == x )
				sb.append( '[' );
			else if ( x > nOff && sb.length() > 0 )
				sb.append( '.' );
			sb.append( segments[x] );
		}
		// Examples: "ifDescr.3" gives "ifDescr[3]", "a.1.2" gives "a[1.2]", and "sysDescr", having
		// no numeric tail, gets the default "[0]".
		if ( nIndexStart < segments.length )
			sb.append( ']' );
		else if ( nIndexStart == segments.length )
			sb.append( "[0]" );
		return sb.toString();
	}
}
