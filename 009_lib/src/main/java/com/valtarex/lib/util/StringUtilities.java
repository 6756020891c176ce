package com.valtarex.lib.util;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * common string utility methods
 */
public class StringUtilities
{
	/**
	 * Convert bytes to Hex string representation with each byte made up of two hex charaters.
	 *
	 * @param workingString Input String
	 *
	 * @return String of hex characters representing the input ascii string
	 *
	 * @throws ExceptionInvalidArgument Thrown when either the Input String is null, null terminated or has a length equal to zero
	 */
	public static String toTwoByteAsciiHex(String workingString) throws ExceptionInvalidArgument
	{
		if((workingString == null) || (workingString.length() == 0))
			throw new ExceptionInvalidArgument();

		// getBytes uses the platform default charset, so a non-ASCII character may become several
		// bytes, and the output then has more than two hex digits per character.
		return toTwoByteAsciiHex(workingString.getBytes());
	}

	/**
	 * Convert bytes to Hex string representation with each byte made up of two hex charaters.
	 *
	 * @param byteBuffer byte array to convert
	 *
	 * @return String of hex characters representing the input ascii string
	 *
	 * @throws ExceptionInvalidArgument Thrown when either the Input String is null, null terminated or has a length equal to zero
	 */
	public static String toTwoByteAsciiHex(byte[] byteBuffer) throws ExceptionInvalidArgument
	{
		// check for invalid argument or length == 0
		if ( (byteBuffer == null) || (byteBuffer.length == 0) )
			throw new ExceptionInvalidArgument();

		// Two hex digits per byte, so 3 bytes give 6 characters.
		byte[] returnBuffer = new byte[2 * byteBuffer.length];

		int returnBufferIndex = 0;
		byte character;
		int  intValue;
		for ( int i = 0; i < byteBuffer.length; ++i)
		{
			// get the byte and if it is a negative number assure it is positive
			intValue = byteBuffer[ i ] & 0xFF;

			// get most significant nibble
			// example - the high nibble of C5 is C.
			// 1100 0101 & 1111 0000 = 1100 0000 >> 4 = 0000 1100 = 12
			character = (byte)( (intValue & 0xF0) >> 4);
			// Values 0 to 9 map to '0' to '9' and 10 to 15 map to 'A' to 'F'; the output is
			// uppercase only.
			if ( character < 10 )
				character += (byte)'0';
			else
			{
				character -= 10;
				character += (byte)'A';
			}
			returnBuffer[ returnBufferIndex++ ] = character;

			// get least significant nibble
			// example - the low nibble of C5 is 5.
			// 1100 0101 & 0000 1111 = 0000 0101 = 5
			character = (byte)(intValue & 0x0F);
			if ( character < 10 )
				character += '0';
			else
			{
				character -= 10;
				character += (byte)'A';
			}
			returnBuffer[ returnBufferIndex++ ] = character;
		}
		return new String(returnBuffer);
	}

	/**
	 * Convert String of Hex characters to a String of bytes assures char is between A and F (0xa to 0xf) and '0' to '9'
	 *
	 * @param workingString String of Hex characters
	 * @return String containing the input's byte equivalent
	 * @throws ExceptionInvalidArgument Thrown when either the Input String is null, null terminated, has a length equal to zero, or cannot be translated into bytes
	 */
	public static String fromTwoByteAsciiHex(String workingString) throws ExceptionInvalidArgument
	{
		// check for invalid argument or length == 0
		if ( (workingString == null) || (workingString.length() == 0) )
			throw new ExceptionInvalidArgument();
		try
		{
			byte[] byteBuffer = workingString.getBytes();

			// Two characters make one byte. With an odd length, the read at ++i runs past the end,
			// and that error is rethrown below as ExceptionInvalidArgument.
			byte[] returnBuffer = new byte[byteBuffer.length / 2];

			int returnBufferIndex = 0;
			byte character1;
			byte character2;

			for ( int i = 0; i < byteBuffer.length; ++i)
			{
				// get characters
				character1 = byteBuffer[ i ];
				// check if digit is between 0-F
				// if not valid throw error
				if (character1 >= 'A' && character1 <= 'F')
					character1 = (byte)( character1 - 'A' + 10);
				else if (character1>= '0' && character1 <= '9')
					character1 -= (byte)'0';
				else
					throw new ExceptionInvalidArgument();
				// shift over four bits
				// example: C to C0.
				// 00001100 = 12 << 4 & 0xF0 = 11000000
				character1 = (byte)( (character1 << 4) & 0xF0 );
				// The pre-increment consumes the second digit, so the loop advances two characters
				// per output byte.
				character2 = byteBuffer[ ++i ];
				// check if digit is between 0-F
				// if not valid throw error
				if (character2 >= 'A' && character2 <= 'F')
					character2 = (byte)(character2 - 'A' + 10);
				else if ( character2>= '0' && character2 <= '9')
					character2 -= (byte)'0';
				else
					throw new ExceptionInvalidArgument();

				character2 &= (byte)0xF;
				// OR to concatenate 4 bit groups
				returnBuffer[ returnBufferIndex++ ] = (byte)(character1 | character2);
			}
			// The bytes are decoded with the platform default charset.
			return new String(returnBuffer);
		}
		catch(Exception ex)
		{
			// Every failure, including index errors and the explicit rejections above, leaves as a
			// new ExceptionInvalidArgument.
			throw new  ExceptionInvalidArgument();
		}
	}

	/**
	 * Does a complete (case sensitive) comparison of two strings.
	 *
	 * @param string1 String to be compared to string2.
	 * @param string2 String to be compared to string1.
	 *
	 * @return boolean True if the strings are equal on a char by char basis, false otherwise.
	 */
	public static boolean stringsEqual(String string1, String string2)
	{
		// Two nulls are equal; null against a non-null value is not.
		if ( string1 == null )
			return ( string2 == null );
		else
			return string1.equals(string2);
	}

	/**
	 * Used to convert an array of any class to a string as supported by the underlying object's
	 * toString() method.
	 *
	 * @param items Object array to convert to a String.
	 *
	 * @return String containing a representation of each element in the array.
	 */
	public static String arrayToString(Object[] items)
	{
		// For example, {"a", null, 3} gives "[a,null,3]", with no spaces. A null array throws
		// NullPointerException.
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		for( int index = 0; index < items.length; ++index)
		{
			if( index > 0 )
			{
				sb.append(',');
			}
			sb.append(items[index]);
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Attempts to find the paramater within the array.
	 *
	 * @param target contains the item to be found in the set.
	 *
	 * @param inArray contains the set of values to be searched.
	 *
	 * @return the index of the target within the set
	 *
	 * @return -1 if target is not found in the set
	 */
	public static int findStringInArray(String target, String[] inArray)
	{
		// Returns the first match. A null target throws NullPointerException on a non-empty array,
		// and null elements never match.
		for ( int c = 0 ; c < inArray.length ; ++c )
			if ( target.equals(inArray[c]) )
				return c;
		return -1;
	}

	/**
	 * Checks if a string is neither null nor blank
	 *
	 * @param testString Input String
	 *
	 * @return boolean True if testString is not null and contains non-whitespace characters, other wise, false
	 */
	public static boolean isNotEmpty( String testString )
	{
		// Whitespace-only counts as empty, so "  " returns false.
		return ( testString != null ) && ( testString.trim().length() > 0 );
	}

	/**
	 * Returns the object class name + the hex hashCode value
	 *
	 * @param obj Object to report on
	 *
	 * @return String containing the class name + hex hash code
	 */
	public static String toSystemString(Object obj)
	{
		// A null argument yields "null".
		String result = String.valueOf(obj);

		if ( obj != null )
		{
			String className = obj.getClass().getName();

			// The package prefix is stripped, so "java.lang.String" gives "String@..."; a nested
			// class keeps its "$" part. Any hashCode override is used.
			int seperator = className.lastIndexOf('.');
			if ( seperator != -1 )
				className = className.substring (seperator + 1);

			result = className + '@' + Integer.toHexString( obj.hashCode() );
		}

		return result;
	}

	/**
	 * Creates a SHA-Hash of the 'String' characters.
	 *
	 * @param workingString String to get the SHA hash for
	 *
	 * @return byte[] containing the SHA1 for the working string.
	 *
	 * @throws ExceptionRequestFailed Thrown for a failure in SHA-Hash algorithm initialization.
	 */
	public static byte[] getShaHash(String workingString) throws ExceptionRequestFailed, ExceptionInvalidArgument
	{
		// check for invalid argument or length == 0
		if ( (workingString == null) || (workingString.length() == 0) )
			throw new ExceptionInvalidArgument();
		try
		{
			// "SHA" is the standard name for SHA-1, which gives a 20-byte digest.
			MessageDigest shaDigest = MessageDigest.getInstance("SHA");
			shaDigest.update(workingString.getBytes());
			return shaDigest.digest();
		}
		catch(NoSuchAlgorithmException ex)
		{
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Creates a SHA-Hash string representation of the 'String' characters.
	 *
	 * @param workingString String to get the SHA hash for
	 *
	 * @return String byte[] containing the SHA1 for the working string in hex string format
	 *
	 * @throws ExceptionRequestFailed Thrown for a failure in SHA-Hash algorithm initialization.
	 */
	public static String getShaHashAsHexString(String workingString) throws ExceptionRequestFailed, ExceptionInvalidArgument
	{
		// check for invalid argument or length == 0
		if ( (workingString == null) || (workingString.length() == 0) )
			throw new ExceptionInvalidArgument();
		try
		{
			MessageDigest shaDigest = MessageDigest.getInstance("SHA");
			shaDigest.update(workingString.getBytes());
			// A 20-byte digest becomes 40 hex characters. The declared invalid-argument exception
			// is translated to a request failure.
			return toTwoByteAsciiHex(shaDigest.digest());
		}
		catch(ExceptionInvalidArgument ex)
		{
			throw new ExceptionRequestFailed();
		}
		catch(NoSuchAlgorithmException ex)
		{
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * convert from Base64 4byte 'characters' to 3byte 'data' format.
	 *
	 * @param base64String String to parse
	 *
	 * @return byte[] containing decoded Base64 byte array
	 *
	 * @throws ExceptionInvalidArgument Thrown when the Base64 string parsing fails.
	 */
	public static byte[] decodeBase64(String base64String) throws ExceptionInvalidArgument
	{
		String b64string = base64String.trim();

		int index = b64string.length() - 1;
		// All trailing '=' padding is removed before decoding.
		while((index >= 0) && (b64string.charAt(index) == '='))
		{
			b64string = b64string.substring(0, b64string.length() - 1);
			index = b64string.length() - 1;
		}

		// Every 4 characters carry 3 bytes. For example, "TWE=" is trimmed to "TWE", giving 9/4 =
		// 2 bytes, "Ma".
		byte[] holder = new byte[(3 * b64string.length()) / 4];

		index = 0;
		int numBits = 0;
		int character = 0;

		// the output index only advances once a full byte has been collected
		for(int y = 0; y < holder.length; )
		{
			byte bits;
			// Any character outside the alphabet, including embedded whitespace or line breaks,
			// throws.
			char ch = b64string.charAt(index++);
			if((bits = (byte)("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(ch))) != -1)
			{
				// Older bits shift out of the int over long inputs; only the newest unconsumed
				// bits are read.
				character = (character << 6) | (bits & 0x3F);
				numBits += 6;
				if(numBits >= 8)
				{
					// The shift brings the oldest 8 unconsumed bits to the bottom, and the cast
					// drops everything above them.
					holder[y++] = (byte)(character >> (numBits - 8));
					numBits -= 8;
				}
			}
			else
				throw new ExceptionInvalidArgument();
		}

		return(holder);
	} /* end of decodeBase64 */

	/**
	 * convert a byte array to its equivalent string Base64 representation.
	 *
	 * @param inBuffer byte array to parse
	 * @return Base64 formatted encoded byte array as a String
	 */
	public static String encodeAsBase64(byte[] inBuffer)
	{
		StringBuffer buffStr = new StringBuffer();
		int index = 0;
		int bits = 0;
		int character = 0;

		// Each input byte adds 8 bits, and a character is emitted for every complete 6-bit group.
		while(index < inBuffer.length)
		{
		   character = (character << 8) | (inBuffer[index++] & 0xff);
		   bits += 8;

		   while(bits >= 6)
		   {
		        buffStr.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt((character >> (bits - 6)) & 0x3f));
		        bits -= 6;
		   }
		}

		// The leftover bit count is 0, 2 or 4: one final byte leaves 2, two leave 4, and three
		// leave 0.
		int bookmarkAfter6bits = bits;

		while (bits != 0)
		{
		    // Zero bits are appended until the count returns to 0. Two leftover bits produce three
		    // more groups; four produce two.
		    character <<= 8;
		    bits += 8;
		    while (bits >= 6)
		    {
				int decodeValue = (character >> (bits-6)) & 0x3f;
				// The first padded group still holds real data bits and may legitimately be zero.
				// For example, byte 0x00 gives "AA==", while 'M' gives "TQ==". Groups after it are
				// pure padding and become '='.
				if ((decodeValue == 0) && (bookmarkAfter6bits > 0))
				    buffStr.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(decodeValue));
				else if( decodeValue == 0 )
				{
				    buffStr.append('=');
				}
				else
				    buffStr.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(decodeValue));
				bits -= 6;
				bookmarkAfter6bits -= 6;
		    }
		}
		return(buffStr.toString());
	} /* end of encodeAsBase64 */
}
