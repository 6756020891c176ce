/*
 * Parses a flash image's fixed 160-byte header and the extension records after it from a stream,
 * all inside the constructor, and keeps the decoded values for the getters. The constructor reads
 * the header once into a buffer and cuts fixed-offset fields out of it. It then skips ahead in the
 * same stream to the extension records and walks them for the OEM and family codes. A short
 * header, a missing code or an unknown image type ends construction with StreamCorruptedException,
 * so an instance always holds both codes and a flash type of 1 or 2.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FlashFileHeader
{
	/**
	 * Byte offsets and widths inside the 160-byte (0xA0) header; the version field spans bytes
	 * 120..151 and the two 4-byte extension fields fill 152..159, so together they end exactly at
	 * the header boundary.
	 */
	private final int		versionOffset = 0x78;
	private final int		versionLength = 0x20;
	private final int		dateOffset = 0x6;
	private final int		dateLength = 0xA;
	private final int		timeOffset = 0x10;
	private final int		timeLength = 0xA;
	private final int		imageTypeOffset = 0x38;
	private final int		imageTypeLength = 0x1;
	private final int		extensionOffsetPosition = 0x98;
	private final int		extensionOffsetLength = 0x4;
	private final int		extensionLengthPosition = 0x9C;
	private final int		extensionLengthFieldLength = 0x4;
	private final int		headerLength = 0xA0;

	private final int		countryOffset = 0x3b;
	private final int		countryLength = 0x2;
	private final int		languageOffset = 0x3d;
	private final int		languageLength = 0x3;
	private final int		reservedOneLength = 0x1;
	private final int		reservedTwoLength = 0x2;

	private final String	typeACode = "A";
	private final String 	typeBCode = "B";
	private final String 	typeDCode = "D";
	private final String 	typeECode = "E";
	private final String 	typeFCode = "F";
	private final String 	typeGCode = "G";
	
	/**
	 * Extension record types: type 1 carries the OEM code and type 2 the family code, and both use
	 * a fixed record length instead of a length field.
	 */
	private final int		typeOneCode = 1;
	private final int		typeTwoCode = 2;
	
	/**
	 * Decoded results, written once by the constructor; -1 marks a code not yet found and is
	 * checked after the record walk.
	 */
	private String			version = null;
	private String			country = null;
	private String			language = null;
	private Date			createDateTime = null;
	private	int				productFamilyCode = -1;
	private int				productOEMCode = -1;
	private	int				flashFileType = -1;				

	// Constructor, will throw IO exception if file has invalid info
	public FlashFileHeader(InputStream stream) throws IOException
	{
		Trace.logInfo("FlashFileHeader", "getting header information");
		// The header must be read first: every fixed field comes from this buffer, and the read
		// leaves the stream just past byte 160, which the later skip depends on.
		byte[] ffHeader = getHeaderData(stream);
	
		//////////////////////////////////////////////////////////////////////
		//
		// Retrieve the version information
		//
		///////////////////////////////////////////////////////////////////////
		version = convertBytesToString(getByteHeaderData(versionOffset, versionLength, ffHeader));
		Trace.logInfo("FlashFileHeader", "version = " + version);

		//////////////////////////////////////////////////////////////////////
		//
		// Retrieve country
		//
		///////////////////////////////////////////////////////////////////////
		country = convertBytesToString(getByteHeaderData(countryOffset, countryLength, ffHeader));
		Trace.logInfo("FlashFileHeader", "country = " + country);

		//////////////////////////////////////////////////////////////////////
		//
		// Retrieve language
		//
		///////////////////////////////////////////////////////////////////////
		language = convertBytesToString(getByteHeaderData(languageOffset, languageLength, ffHeader));
		Trace.logInfo("FlashFileHeader", "language = " + language);

		//////////////////////////////////////////////////////////////////////
		//
		// create date time
		//
	      	// the date and the time are each held in a 10 byte field,
	      	// similar to this 06/12/03 13:31:16
		//
		//////////////////////////////////////////////////////////////////////
	      	String sDate = getStringHeaderData(ffHeader, dateOffset, dateLength);
		String sTime = getStringHeaderData(ffHeader, timeOffset, timeLength);
	      
		// Both parts are trimmed and joined with one space to match the formatter pattern, e.g.
		// "06/12/03" and "13:31:16" give "06/12/03 13:31:16".
		String sTimeAndDate = sDate.trim() + " " + sTime.trim();
		// convert date to a date object
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
		// Parsing with a ParsePosition returns null instead of throwing when the text does not
		// match, so a bad date is not an error here and createDateTime can stay null.
		createDateTime = formatter.parse(sTimeAndDate,new ParsePosition( 0 ));

		//////////////////////////////////////////////////////////////////////
		//
		// Get the Extension records, product oem and family etc
		//
		//////////////////////////////////////////////////////////////////////
		int extensionRecOffset = getInt(getByteHeaderData(extensionOffsetPosition, extensionOffsetLength, ffHeader));
		
		Trace.logInfo("FlashFileHeader", "extension record offset = " + extensionRecOffset);
		// The offset counts from the start of the stream, which is why the skip subtracts the 160
		// header bytes already consumed; the length sizes the buffer that the record loop walks.
		int extensionRecLength = getInt(getByteHeaderData(extensionLengthPosition, extensionLengthFieldLength, ffHeader));
		Trace.logInfo("FlashFileHeader", "extension record length = " + extensionRecLength);

		// build a temp array to hold the data
		byte[] dataTemp = new byte[extensionRecLength];

		// skip to the extension records, note, we have already read the last of the header
		stream.skip(extensionRecOffset - headerLength);
		
		// read the extension records in
		stream.read(dataTemp);

		// start traversing the extension record object
		int index = 0;
		int bytesRead = 0;

		while (bytesRead < extensionRecLength)
		{
			// get the record type
			int recordType =	(((dataTemp[index] & 0xff)<<8) +
						(dataTemp[index+1] & 0xff));

			Trace.logInfo("FlashFileHeader", "rec type = " + recordType);
			
			int recordLength = 2;
			
			// Types other than 1 and 2 read a 16-bit length from the next two bytes and add 4; for
			// example, bytes 00 03 give 7.
			if ((recordType != typeOneCode) && (recordType != typeTwoCode))
			{
				recordLength = (((dataTemp[index+2] & 0xff)<<8) + (dataTemp[index+3] & 0xff))+4;
			}
					
			Trace.logInfo("FlashFileHeader", "rec length = " + recordLength);

			// extract the oem and family code that is in records of type 1 and 2 respectively.
			if (recordType == typeOneCode)
			{
				// Codes are 16-bit big-endian values at index+4 and index+5, so bytes 01 2C yield
				// 300.
				productOEMCode = ((dataTemp[(index+4)] & 0xff)<<8) + (dataTemp[(index+5)] & 0xff);
				Trace.logInfo("FlashFileHeader", "product oem code = "  + productOEMCode);
			}

			if (recordType == typeTwoCode)
			{
				productFamilyCode = ((dataTemp[(index+4)] & 0xff)<<8) + (dataTemp[(index+5)] & 0xff);
				Trace.logInfo("FlashFileHeader", "product family code = "  + productFamilyCode);
			}

			// The step adds 4 to recordLength: a type 1 or 2 record moves the index by 6, and the
			// length-7 example above moves it by 11.
			index  += recordLength + 4;
			bytesRead = index;
		
			Trace.logInfo("FlashFileHeader", "byte = "  + index + " bytes read = " + bytesRead);
		}

		// If either record type was absent, its code is still -1 and the header is rejected.
		if ( productOEMCode == -1 ||  productFamilyCode == -1 )
		{
			Trace.logInfo("FlashFileHeader", "did not get valid oem code or product family, oem = " + productOEMCode + " family = " + productFamilyCode);
			throw new java.io.StreamCorruptedException();
		}
		
		//////////////////////////////////////////////////////////////////////
		//
		// Determine what flash file type this is by looking at image header.
		//
		// Types A, D and F give type 2, types B, E and G give type 1
		//
		//////////////////////////////////////////////////////////////////////

		// first retrieve the image type
		String flashFileTypeString = (convertBytesToString(getByteHeaderData(imageTypeOffset, imageTypeLength, ffHeader)));

		// The one-byte type is decoded and trimmed first, so a space or NUL there becomes an empty
		// string and falls to the rejecting branch.
		if ((flashFileTypeString.equalsIgnoreCase(typeACode) || flashFileTypeString.equalsIgnoreCase(typeDCode) || flashFileTypeString.equalsIgnoreCase(typeFCode)))
		{
			flashFileType = 2;
		}
		else if ((flashFileTypeString.equalsIgnoreCase(typeBCode) || flashFileTypeString.equalsIgnoreCase(typeECode) || flashFileTypeString.equalsIgnoreCase(typeGCode)))
		{
			flashFileType = 1;
		}
		else
		{
			Trace.logInfo("FlashFileHeader", "image type extension records not correct, invalid flash file");
			throw new java.io.StreamCorruptedException();
		}

		Trace.logInfo("FlashFileHeader", "flash type = " + flashFileType);
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Retrieve the version information from this file
	//
	///////////////////////////////////////////////////////////////////////
	public String getVersion() throws IOException
	{
		return(version);
	}

	public String getCountry() throws IOException
	{
		return(country);
	}

	public String getLanguage() throws IOException
	{
		return(language);
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Retrieve the creation date and time of the flash file
	//
	///////////////////////////////////////////////////////////////////////
	public Date getCreateDateTime() throws IOException
	{
		return(createDateTime);
	}

	public int getProductFamilyCode() throws IOException
	{
		// Never -1 on a constructed instance, since the constructor throws when the family or OEM
		// record is missing.
		return(productFamilyCode);
	}

	public int getProductOEMCode() throws IOException
	{
		return(productOEMCode);
	}

	public int getFlashFileType() throws IOException
	{
		return(flashFileType);
	}

	private byte[] getHeaderData(InputStream stream) throws IOException
	{
		byte ffHeader[] = new byte[headerLength];
		
		// A single read must deliver all 160 bytes; a shorter result, including -1 at end of
		// stream, is treated as a corrupt file.
		int nLength = stream.read(ffHeader);
		if (nLength != headerLength)
		{
			Trace.logError( "FlashFileHeader:getHeaderData()", 
					"The flash file header is not the correct length, length = " + nLength);
			throw new java.io.StreamCorruptedException();
		}

		return(ffHeader);
	}


	private String getStringHeaderData(byte[] ffHeader, int nOffset, int nLength) throws IOException 
	{
		// Counts bytes up to the first NUL or nLength, whichever comes first, and decodes only
		// those, so "06/12/03" followed by two NULs yields 8 characters.
		int i = 0;
		int count = 0;
		
		// scan for a null before maxing out length
		for (i=0; ((i < nLength) && (ffHeader[nOffset + i] != '\0')); i++,count++)
		{
			// do nothing
		}

		// log the info
		Trace.logInfo( "FlashFileHeader", "getStringHeaderData, returning " + new String(ffHeader,nOffset,count)); 

		// return the string
		return (new String(ffHeader,nOffset,count,"US-ASCII"));
	}

	private byte[] getByteHeaderData(int nOffset, int nLength, byte[] ffHeader) throws IOException
	{
		Trace.logInfo("FlashFileHeader:getByteHeaderData", "nLength = " + nLength + " nOffset = " + nOffset);
		
		// Only the length is checked here; an offset that runs past the buffer makes
		// System.arraycopy throw IndexOutOfBoundsException instead.
		if (nLength > headerLength)
		{
			Trace.logInfo("FlashFileHeader:getByteHeaderData", "length requested for header info is too large to be valid");
			throw new java.io.StreamCorruptedException();
		}
		
		byte[] info = new byte[nLength];
		System.arraycopy(ffHeader, nOffset, info, 0, nLength);
		
		return(info);
	}

	private String convertBytesToString(byte[] data) throws IOException
	{
		// trim removes every leading and trailing character at or below a space, which includes
		// NUL padding as well as blanks.
		return(new String(data,"US-ASCII").trim());
	}

	private int getInt(byte[] data) throws IOException
	{
		// Big-endian: bytes 00 00 01 20 give 288; only the first four bytes are used.
		return( (	((data[0] & 0xff)<<24) + 
				((data[1] & 0xff)<<16) + 
				((data[2] & 0xff)<<8)  + 
				(data[3] & 0xff)));
		
	}
}

//  ***********************************  End  *********************************** //
