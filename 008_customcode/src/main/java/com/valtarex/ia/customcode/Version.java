package com.valtarex.ia.customcode;

import java.math.BigInteger;

/**
 * A dotted version string "major.minor.release.build", for example "3.2.0.19", compared field by
 * field. Each compare method returns LESS (-1), EQUAL (0) or GREATER (1) when this version's field
 * is below, equal to or above the other version's, or an error code above ERROR_CODES_BEGIN (99)
 * when a field is not a number ('this' is checked before 'that').
 */
public class Version
{
	private static final int GREATER = 1;
	private static final int LESS = -1;
	private static final int EQUAL = 0;

	private static final int ERROR_THIS_MAJOR = 100;
	private static final int ERROR_THAT_MAJOR = 101;
	private static final int ERROR_THIS_MINOR = 102;
	private static final int ERROR_THAT_MINOR = 103;
	private static final int ERROR_THIS_RELEASE_SYMBOL = 104;
	private static final int ERROR_THAT_RELEASE_SYMBOL = 105;
	private static final int ERROR_THIS_RELEASE_FORMAT = 112;
	private static final int ERROR_THAT_RELEASE_FORMAT = 113;
	private static final int ERROR_THIS_BUILD = 114;
	private static final int ERROR_THAT_BUILD = 115;

	private static final int MAJOR = 0;
	private static final int MINOR = 1;
	private static final int RELEASE = 2;
	private static final int BUILD = 3;

	private final String[] fields;

	public Version(String version)
	{
		// -1 keeps empty fields, so "3.2..19" has four fields and an empty release.
		fields = version.split("\\.", -1);
	}

	public int numOfFields()
	{
		return fields.length;
	}

	public int compareMajorTo(Version that)
	{
		return compareField(that, MAJOR, ERROR_THIS_MAJOR, ERROR_THAT_MAJOR);
	}

	public int compareMinorTo(Version that)
	{
		return compareField(that, MINOR, ERROR_THIS_MINOR, ERROR_THAT_MINOR);
	}

	/**
	 * An empty internal release field is a format error; one that is there but not a number is a
	 * symbol error.
	 */
	public int compareReleaseTo(Version that)
	{
		if ( fields[RELEASE].length() == 0 )
		{
			return ERROR_THIS_RELEASE_FORMAT;
		}
		if ( that.fields[RELEASE].length() == 0 )
		{
			return ERROR_THAT_RELEASE_FORMAT;
		}
		return compareField(that, RELEASE, ERROR_THIS_RELEASE_SYMBOL, ERROR_THAT_RELEASE_SYMBOL);
	}

	public int compareBuildTo(Version that)
	{
		return compareField(that, BUILD, ERROR_THIS_BUILD, ERROR_THAT_BUILD);
	}

	private int compareField(Version that, int index, int thisError, int thatError)
	{
		if ( !isNumber(fields[index]) )
		{
			return thisError;
		}
		if ( !isNumber(that.fields[index]) )
		{
			return thatError;
		}
		int order = new BigInteger(fields[index]).compareTo(new BigInteger(that.fields[index]));
		return order < 0 ? LESS : ( order > 0 ? GREATER : EQUAL );
	}

	private static boolean isNumber(String field)
	{
		return field.matches("[0-9]+");
	}
}
