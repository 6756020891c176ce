/*
 * Reads the fixed 0xA0-byte header at the start of a flash file stream and decodes it into
 * version, country, language, creation timestamp and file type. It then skips ahead in the same
 * stream to an extension record to get the OEM and product family codes. All parsing happens in
 * the constructor, and the getters only return the stored fields. isFirmwareFileCompatable matches
 * the stored OEM and family codes against an appliance family. Private helpers copy fixed-offset
 * slices out of the header buffer and decode them as ASCII text or big-endian integers.
 */
package com.valtarex.avworks.services;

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
     * Offsets and lengths of fields inside the header buffer, counted from the first byte of the
     * stream.
     */
    private final int versionOffset = 0x78;
    private final int versionLength = 0x20;
    private final int createDateOffset = 0x6;
    private final int createDateLength = 0xa;
    private final int createTimeOffset = 0x10;
    private final int createTimeLength = 0xa;
    private final int flashTypeOffset = 0x38;
    private final int flashTypeLength = 0x1;

    /**
     * The extension record's position is a 4-byte big-endian offset from the start of the file,
     * and its length must equal one of the two record lengths below or parsing fails.
     */
    private final int extensionOffsetPosition = 0x98;
    private final int extensionOffsetLength = 0x4;
    private final int extensionLengthPosition = 0x9c;
    private final int extensionLengthFieldLength = 0x4;
    private final int shortExtensionRecordLength = 0x10;
    private final int longExtensionRecordLength = 0x16;
    /**
     * Number of bytes read up front, and also the upper bound on any slice that getByteHeaderData
     * copies.
     */
    private final int headerLength = 0xa0;
    
    private final int countryOffset = 0x3b;
    private final int countryLength = 0x2;
    private final int languageOffset = 0x3d;
    private final int languageLength = 0x3;
    
    private final int flashTypeFieldLength = 0x1;
    private final String flashTypeMarkerA = "A";
    private final String flashTypeMarkerB = "B";
    
    /**
     * The two values stored in flashFileType.
     */
    public final int FLASH_TYPE_BASIC = 1;
    public final int FLASH_TYPE_EXTENDED = 2;

    private String version;
    private String country;
    private String language;
    private Date createDateTime;
    private int productFamilyCode;
    private int productOEMCode;
    private int flashFileType;

    /**
     * The stream must be positioned at the start of the file; on return it has been read past the
     * extension record. A short header or an unexpected extension length raises
     * StreamCorruptedException.
     */
    public FlashFileHeader(InputStream inStream) throws IOException
    {
        Trace.logInfo("FlashFileHeader", "getting header information");
        // get the header information
        byte[] headerData = getHeaderData(inStream);

        // Parse version string
        version = convertBytesToString(getByteHeaderData(versionOffset, versionLength, headerData));
        Trace.logInfo("FlashFileHeader", "version = " + version);

        // Parse country string
        country = convertBytesToString(getByteHeaderData(countryOffset, countryLength, headerData));
        Trace.logInfo("FlashFileHeader", "country = " + country);

        // Parse language string
        language = convertBytesToString(getByteHeaderData(languageOffset, languageLength, headerData));
        Trace.logInfo("FlashFileHeader", "language = " + language);
        
        // Parse create date/time string
        String dateString = getStringHeaderData(headerData, createDateOffset, createDateLength);
        String timeString = getStringHeaderData(headerData, createTimeOffset, createTimeLength);
        String dateTimeString = dateString.trim() + " " + timeString.trim();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        // parse with a ParsePosition returns null instead of throwing when the text does not match
        // the pattern, so createDateTime can be null.
        createDateTime = dateTimeFormat.parse(dateTimeString, pos);

        int extensionRecordOffset;
        int extensionRecordLength;
        byte[] record = null;
        int offset = 0;
        // parse extension record info
        extensionRecordOffset = getInt(getByteHeaderData(extensionOffsetPosition, 
            extensionOffsetLength, headerData));

        Trace.logInfo("FlashFileHeader", "extension record offset = " + extensionRecordOffset);

        extensionRecordLength = getInt(getByteHeaderData(extensionLengthPosition, 
            extensionLengthFieldLength, headerData));

        Trace.logInfo("FlashFileHeader", "extension record length = " + extensionRecordLength);
        if (extensionRecordLength != shortExtensionRecordLength
            && extensionRecordLength != longExtensionRecordLength) {
            Trace.logInfo("FlashFileHeader", "length of extension records not correct, invalid flash file");
            throw new StreamCorruptedException();
            
        }
        
        // skip to and parse extension records to get product OEM and family code info
        record = new byte[extensionRecordLength];
        // The extension offset is absolute, so the header bytes already consumed are subtracted;
        // for example, an offset of 0xB0 skips 0x10 bytes.
        inStream.skip(extensionRecordOffset-headerLength);
        inStream.read(record);
        // Each record starts with a 2-byte big-endian type and a 2-byte big-endian data length,
        // and the code sits in the first two data bytes.
        int recordType = ((record[0] & 0xFF) << 8) + ((record[0 + 1]) & 0xFF);
        // A type-1 record carries the OEM code, and the next record begins after its 4-byte prefix
        // plus its data length; a data length of 6 moves offset to 10, so the family code comes
        // from bytes 14 and 15.
        if (recordType == 1) {
            productOEMCode = ((record[offset + 4] & 0xFF) << 8) + ((record[offset + 4 + 1]) & 0xFF);
            Trace.logInfo("FlashFileHeader", "product oem code = " + productOEMCode);
                
            // advance past this record to the next one
            offset += ((record[2] & 0xFF) << 8) + ((record[2 + 1]) & 0xFF) + 4;
        }
        
        // If the first record is not type 1, productOEMCode stays 0 and the family code is taken
        // from that first record at offset 0.
        productFamilyCode = ((record[offset + 4] & 0xFF) << 8) + ((record[offset + 4 + 1]) & 0xFF);
        Trace.logInfo("FlashFileHeader", "product family code = " + productFamilyCode);

        // determine the flash file type
        if (convertBytesToString(getByteHeaderData(flashTypeOffset, flashTypeFieldLength, headerData)).
            equalsIgnoreCase(flashTypeMarkerA)) {
            // A type byte of "A" in either case marks an extended file and any other byte a basic
            // one, but AVWorksBranding.debugBreak forces the basic type.
            flashFileType = FLASH_TYPE_EXTENDED;
            if(AVWorksBranding.debugBreak){
                flashFileType = FLASH_TYPE_BASIC;
            }
        }
        else {
            flashFileType = FLASH_TYPE_BASIC;
        }
        Trace.logInfo("FlashFileHeader", "flash type = " + flashFileType);
    }

    public String getVersion() throws IOException
    {
        return version;
    }

    public String getCountry() throws IOException
    {
        return country;
    }

    public String getLanguage() throws IOException
    {
        return language;
    }

    public Date getCreateDateTime() throws IOException
    {
        return createDateTime;
    }

    public int getProductFamilyCode() throws IOException
    {
        return productFamilyCode;
    }

    public int getProductOEMCode() throws IOException
    {
        return productOEMCode;
    }

    public int getFlashFileType() throws IOException
    {
        return flashFileType;
    }

    /**
     * A single read must return exactly headerLength bytes; a shorter read, or -1 at end of
     * stream, raises StreamCorruptedException.
     */
    private byte[] getHeaderData(InputStream inStream) throws IOException
    {
        byte[] headerData = new byte[headerLength];
        int length = inStream.read(headerData);
        if (length != headerLength) {
            Trace.logError("FlashFileHeader:getHeaderData()",
                "The flash file header is not the correct length, length = " + length);
            throw new StreamCorruptedException();
        }
        return headerData;
    }

    /**
     * Counts bytes up to the first NUL or maxLength and decodes only those as ASCII, without
     * trimming; the caller trims.
     */
    private String getStringHeaderData(byte[] sourceData, int nOffset, int maxLength) throws IOException
    {
        int length = 0;
        while (length < maxLength && sourceData[nOffset + length] != 0) {
            length++;
            if(AVWorksBranding.debugBreak){
                break;
            }
        }

        Trace.logInfo("FlashFileHeader", "getStringHeaderData, returning " + new String(sourceData, nOffset, length));
        return new String(sourceData, nOffset, length, "US-ASCII");
    }

    /**
     * Only the requested length is checked against headerLength; an offset running past the buffer
     * end makes arraycopy throw IndexOutOfBoundsException.
     */
    private byte[] getByteHeaderData(int nOffset, int nLength, byte[] sourceData) throws IOException
    {
        Trace.logInfo("FlashFileHeader:getByteHeaderData", "nLength = " + nLength + " nOffset = " + nOffset);
        if(nLength > headerLength){
            Trace.logInfo("FlashFileHeader:getByteHeaderData","length requested for header info is too large to be valid");
            throw new StreamCorruptedException();
        }
        byte[] headerByteData = new byte[nLength];
        System.arraycopy(sourceData, nOffset, headerByteData, 0, nLength);
        return headerByteData;
    }

    /**
     * trim removes leading and trailing characters at or below U+0020, which strips NUL padding as
     * well as spaces.
     */
    private String convertBytesToString(byte[] data) throws IOException
    {
        return new String(data, "US-ASCII").trim();
    }

    /**
     * Combines the first four bytes big-endian; bytes 00 00 01 20 give 288.
     */
    private int getInt(byte[] array) throws IOException
    {
        return ((array[0] & 0xFF) << 24) + ((array[1] & 0xFF) << 16) + ((array[2] & 0xFF) << 8)
            + (array[3] & 0xFF);
    }

    /**
     * Returns true only for listed OEM, family and appliance combinations; OEM codes 0, 1, 6 and
     * any unlisted code give false. For example, OEM 3 with family 16 accepts appliance 35.
     */
    public boolean isFirmwareFileCompatable(int applianceProdFamily) {
        switch (productOEMCode) {
        case 0:
        case 1:
            return false;
        case 2:
            if (productFamilyCode == 25
                && (applianceProdFamily == 30 || applianceProdFamily == 31)) {
                return true;
            }
            break;
        case 3:
            if (productFamilyCode == 25
                && (applianceProdFamily == 37 || applianceProdFamily == 38)) {
                return true;
            }
            if (productFamilyCode == 16
                && (applianceProdFamily == 35 || applianceProdFamily == 36)) {
                return true;
            }
            break;
        case 4:
            if (productFamilyCode == 25
                && (applianceProdFamily == 32 || applianceProdFamily == 33)) {
                return true;
            }
            break;
        case 5:
            if (productFamilyCode == 25
                && (applianceProdFamily == 40 || applianceProdFamily == 41)) {
                return true;
            }
            if (productFamilyCode == 22 && applianceProdFamily == 39) {
                return true;
            }
            break;
        case 7:
            if (productFamilyCode == 25
                && (applianceProdFamily == 42 || applianceProdFamily == 43)) {
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }
}
