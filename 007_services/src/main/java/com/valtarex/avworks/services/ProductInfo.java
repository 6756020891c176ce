/*
 * Holds one product's identity and its flags, and checks the enabled flag against a hash when the
 * object is built. The constructor hashes the product id joined with "ENABLED" or "DISABLED" using
 * getDisplayableHashValue. It keeps the given enabled value only when that hash equals
 * expectedHash, ignoring case, and otherwise sets enabled to false. setEnabled and setAddAllowed
 * later change the flags directly, with no hash check.
 */
package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public class ProductInfo
{
    private int productId;
    private String vendor;
    private String productName;
    private String internalName;
    private int nmmId;
    private boolean addAllowed;
    private boolean enabled;
    
    public ProductInfo(int productId, String vendor, String productName, 
    		String internalName, int nmmId, boolean addAllowed,
    		boolean enabled, String expectedHash)
    {
       this.productId = productId;
       this.vendor = vendor;
       this.productName = productName;
       this.internalName = internalName;
       this.nmmId = nmmId;
       this.addAllowed = addAllowed;
       
       try
       {
          // For productId 5 and enabled true the hashed text is "5ENABLED".
          String hashVal = getDisplayableHashValue((productId + 
             (enabled ? "ENABLED" : "DISABLED")));
          
          if (expectedHash.equalsIgnoreCase(hashVal))
          {
             this.enabled = enabled;
          }
          else
          {
             Trace.logError("ProductInfo", "Invalid Product Enabled Entry");
             this.enabled = false;
          }
       }
       catch (Exception ex)
       {
          // On any exception here, such as a null expectedHash or a failed hash, the enabled value
          // passed in is kept without the comparison.
          this.enabled = enabled;
       }
    }
    public int getID()
    {
       return productId;
    }
    public String getVendor()
    {
       return vendor;
    }
    public String getName()
    {
       return productName;
    }
    public String getInternalName()
    {
       return internalName;
    }
    public int getNmmID()
    {
       return nmmId;
    }
    public void setAddAllowed(boolean addAllowed)
    {
    	this.addAllowed = addAllowed;
    }
    public void setEnabled(boolean enabled)
    {
    	this.enabled = enabled;
    }
    public boolean isAddAllowed()
    {
    	return addAllowed;
    }
    public boolean isEnabled()
    {
    	return enabled;
    }
    
    /**
     * Returns the SHA digest of the string's default-charset bytes as uppercase hex, two
     * characters per digest byte, so a 20-byte SHA-1 digest becomes 40 characters; a null input
     * throws ExceptionRequestFailed.
     */
    public static String getDisplayableHashValue(String val)
       throws ExceptionRequestFailed
    {
       java.security.MessageDigest dig;
       
       if (val == null)
       {
          throw new ExceptionRequestFailed();
       }
       
       try
       {
          dig = 
               java.security.MessageDigest.getInstance("SHA");
          dig.update(val.getBytes());
          byte[] binHash = dig.digest();
          
          // len of displayable hash is larger than binary hash
          byte dispHash[] = new byte[binHash.length * 2];
          
          int j = 0;
          int value;
          byte ch;
          int i = 0;
          while (i < binHash.length)
          {
             // need mask to remove sign bit
             value = (binHash[i] & 0x000000ff);
             
             // upper nibble
             value = (value & 0x000000f0) >> 4;
             
             if (value > 9)
             {
                ch = (byte) ((value - 10) + 'A');
             }
             else
             {
                ch = (byte) (value + '0');
             }
             dispHash[j++] = ch;
             
             // lower nibble
             value = (binHash[i] & 0x000f);
             if (value > 9)
             {
                ch = (byte)
                      ((value - 10) + 'A');
             }
             else
             {
                ch = (byte) (value + '0');
             }
             dispHash[j++] = ch;
             
             i++;
          }

          // Every byte is an ASCII hex digit, so decoding with the default charset gives the same
          // text on common platforms.
          return (new String (dispHash));
       }
       catch (java.security.NoSuchAlgorithmException e)
       {
          Trace.logError( "ProductInfo", "NoSuchAlgorithmException "
                            + e.getMessage());
          throw new ExceptionRequestFailed();
       }
    }
}
