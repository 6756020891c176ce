package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.StringUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class Products {
    // mapping of vendor sysObjectid to productIds
    private static Hashtable sysObjectIdToProductId = null;

    public static void main(String[] args) {

        if (args != null && args.length > 0) {
            displayProductsFile(args[0]);
            return;
        }

        PrintWriter output = null;
        BufferedReader input = null;

        try {
            FileWriter fileWriter = new FileWriter("./products.dat");
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            output = new PrintWriter(bufferedWriter, true);
        }
        catch (IOException exception) {
            Trace.logError("Products:main", "Unable to create output DAT file : products.dat");
            return;
        }

        try {
            FileReader fileReader = new FileReader("./Products.java");
            input = new BufferedReader(fileReader);
        }
        catch (FileNotFoundException exception) {
            Trace.logError("Products:main", "Unable to open Products.java");
            return;
        }

        output.println("###############################################################################");
        output.println("# PRODUCTS.DAT");
        output.println("# ");
        output.println("# Auto Generated - DO NOT EDIT");
        output.println("###############################################################################");

        String pattern = "// PRODUCT.DAT :";
        try {
            String line;
            while (null != (line = input.readLine())) {
                line = line.trim();
                // only process lines containing PRODUCT.DAT data, written in the
                // "productId=nmmId, vendor, name" form that InstallNewProducts reads
                if (line.startsWith(pattern)) {
                    line = line.substring(pattern.length());

                    StringBuffer buffer = new StringBuffer();

                    // the vendor is encoded as it is written to the outputfile
                    StringTokenizer st = new StringTokenizer(line, ",");
                    String productId = st.nextToken().trim();
                    String vendor = st.nextToken().trim();
                    String displayName = st.nextToken().trim();

                    int index = productId.indexOf("=");
                    String name = productId.substring(0, index);
                    String id = productId.substring(index + 1);
                    vendor = StringUtilities.toTwoByteAsciiHex(vendor);
                    //no conversion needed for display name

                    buffer.append(name);
                    buffer.append("=");
                    buffer.append(id);
                    buffer.append(",");
                    buffer.append(vendor);
                    buffer.append(",");
                    buffer.append(displayName);

                    output.println(buffer.toString());

                    if (AVWorksBranding.debugBreak) break;
                }
            }
        }
        catch (Exception e) {
            Trace.logError("Products:main", "ERROR: " + e.getMessage());
        }
    }

    private static void displayProductsFile(String filename) {
        try {
            File file = new File(filename);
            if (!file.exists()) {
                Trace.logInfo("Products:displayProductsFile", "unable to open " + filename);
                return;
            }

            Trace.logInfo("Products:displayProductsFile", "reading " + filename);

            FileInputStream inStream = new FileInputStream(file);
            Properties properties = new Properties();
            properties.load(inStream);
            inStream.close();

            Trace.logInfo("Products:displayProductsFile", "Properties successfully read");

            Enumeration e = properties.propertyNames();

            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = properties.getProperty(key);
                StringTokenizer st = new StringTokenizer(value, ",");
                String token1 = st.nextToken().trim();
                String token2 = st.nextToken().trim();
                String token3 = st.nextToken().trim();

                token2 = StringUtilities.fromTwoByteAsciiHex(token2);

                StringBuffer buffer = new StringBuffer();
                buffer.append(key).append("=").append(token1);
                buffer.append(",").append(token2);
                buffer.append(",").append(token3);

                System.out.println(buffer.toString());

                if (AVWorksBranding.debugBreak) break;
            }

        }
        catch (Exception e) {
            Trace.logError("Products:displayProductsFile", "ERROR: " + e.getMessage());
        }
    }

    public static int getProductIDForModelType(int modelID) throws ExceptionNoValue {
        switch (modelID) {
        case 7:
            return 4;
        case 8:
            return 5;
        case 9:
            return 1;
        case 10:
            return 2;
        case 11:
            return 3;
        case 12:
            return 6;
        case 13:
            return 7;
        case 14:
            return 20;
        case 15:
            return 21;
        case 16:
            return 22;
        case 22:
            return 25;
        case 23:
            return 26;
        case 34:
            return 23;
        case 35:
            return 24;
        case 36:
            return 27;
        case 37:
            return 28;
        case 38:
            return 29;
        case 52:
            return 35;
        case 53:
            return 36;
        case 57:
            return 30;
        case 58:
            return 31;
        case 59:
            return 32;
        case 60:
            return 33;
        case 66:
            return 37;
        case 67:
            return 38;
        case 72:
            return 39;
        case 73:
            return 40;
        case 74:
            return 41;
        case 75:
            return 42;
        case 76:
            return 43;
        default:
            // unknown appliance
            return Integer.MAX_VALUE;
        }
    }

    public static int getProductIDForSysObjectId(String sysObjectId) {
        if (sysObjectId == null || sysObjectId.length() <= 0) {
            return Integer.MAX_VALUE;
        }

        if (sysObjectIdToProductId == null) {
            sysObjectIdToProductId = new Hashtable();

            sysObjectIdToProductId.put("1.3.6.1.4.1.544.8.1.1", new Integer(23));
            sysObjectIdToProductId.put("1.3.6.1.4.1.544.8.1.2", new Integer(24));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.5", new Integer(1));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.6", new Integer(2));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.7", new Integer(3));
            sysObjectIdToProductId.put("1.3.6.1.4.1.232.160.1.1", new Integer(4));
            sysObjectIdToProductId.put("1.3.6.1.4.1.232.160.1.2", new Integer(5));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.8", new Integer(6));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.9", new Integer(7));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.10", new Integer(20));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.11", new Integer(21));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.12", new Integer(22));
            sysObjectIdToProductId.put("1.3.6.1.4.1.544.8.1.5", new Integer(25));
            sysObjectIdToProductId.put("1.3.6.1.4.1.544.8.1.6", new Integer(26));
            sysObjectIdToProductId.put("1.3.6.1.4.1.544.8.1.3", new Integer(27));
            sysObjectIdToProductId.put("1.3.6.1.4.1.544.8.1.4", new Integer(28));
            sysObjectIdToProductId.put("1.3.6.1.4.1.544.8.1.7", new Integer(29));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.14", new Integer(30));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.15", new Integer(31));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.16", new Integer(32));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.17", new Integer(33));
            sysObjectIdToProductId.put("1.3.6.1.4.1.232.166.1.1", new Integer(35));
            sysObjectIdToProductId.put("1.3.6.1.4.1.232.166.1.2", new Integer(36));
            sysObjectIdToProductId.put("1.3.6.1.4.1.232.160.1.3", new Integer(37));
            sysObjectIdToProductId.put("1.3.6.1.4.1.232.160.1.4", new Integer(38));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.18", new Integer(39));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.19", new Integer(40));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.20", new Integer(41));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.21", new Integer(42));
            sysObjectIdToProductId.put("1.3.6.1.4.1.10418.3.1.22", new Integer(43));
        }

        Integer result = (Integer) sysObjectIdToProductId.get(sysObjectId);

        return result == null ? Integer.MAX_VALUE : result.intValue();
    }

    // The products the Explorer installs; Products.main writes them to products.dat.
    // PRODUCT.DAT :1=1, Valtarex, AVR Appliance 1
    // PRODUCT.DAT :2=1, Valtarex, AVR Appliance 2
    // PRODUCT.DAT :3=1, Valtarex, AVR Appliance 3
    // PRODUCT.DAT :4=1, Valtarex, AVR Appliance 4
    // PRODUCT.DAT :5=1, Valtarex, AVR Appliance 5
    // PRODUCT.DAT :6=1, Valtarex, AVR Appliance 6
    // PRODUCT.DAT :7=1, Valtarex, AVR Appliance 7
    // PRODUCT.DAT :8=1, Valtarex, Cascade Switch 8
    // PRODUCT.DAT :9=1, Valtarex, Cascade Switch 9
    // PRODUCT.DAT :10=1, Valtarex, Cascade Switch 10
    // PRODUCT.DAT :11=1, Valtarex, Cascade Switch 11
    // PRODUCT.DAT :12=1, Valtarex, Cascade Switch 12
    // PRODUCT.DAT :13=1, Valtarex, Cascade Switch 13
    // PRODUCT.DAT :14=1, Valtarex, Cascade Switch 14
    // PRODUCT.DAT :15=1, Valtarex, Cascade Switch 15
    // PRODUCT.DAT :16=1, Valtarex, Cascade Switch 16
    // PRODUCT.DAT :17=1, Valtarex, Cascade Switch 17
    // PRODUCT.DAT :18=1, Valtarex, Cascade Switch 18
    // PRODUCT.DAT :19=1, Valtarex, Cascade Switch 19
    // PRODUCT.DAT :20=1, Valtarex, AVR Appliance 20
    // PRODUCT.DAT :21=1, Valtarex, AVR Appliance 21
    // PRODUCT.DAT :22=1, Valtarex, AVR Appliance 22
    // PRODUCT.DAT :23=1, Valtarex, AVR Appliance 23
    // PRODUCT.DAT :24=1, Valtarex, AVR Appliance 24
    // PRODUCT.DAT :25=1, Valtarex, AVR Appliance 25
    // PRODUCT.DAT :26=1, Valtarex, AVR Appliance 26
    // PRODUCT.DAT :27=1, Valtarex, AVR Appliance 27
    // PRODUCT.DAT :28=1, Valtarex, AVR Appliance 28
    // PRODUCT.DAT :29=1, Valtarex, AVR Appliance 29
    // PRODUCT.DAT :30=1, Valtarex, AVR Appliance 30
    // PRODUCT.DAT :31=1, Valtarex, AVR Appliance 31
    // PRODUCT.DAT :32=1, Valtarex, AVR Appliance 32
    // PRODUCT.DAT :33=1, Valtarex, AVR Appliance 33
    // PRODUCT.DAT :34=1, Valtarex, Cascade Switch 34
    // PRODUCT.DAT :35=1, Valtarex, AVR Appliance 35
    // PRODUCT.DAT :36=1, Valtarex, AVR Appliance 36
    // PRODUCT.DAT :37=1, Valtarex, AVR Appliance 37
    // PRODUCT.DAT :38=1, Valtarex, AVR Appliance 38
    // PRODUCT.DAT :39=1, Valtarex, AVR Appliance 39
    // PRODUCT.DAT :40=1, Valtarex, AVR Appliance 40
    // PRODUCT.DAT :41=1, Valtarex, AVR Appliance 41
    // PRODUCT.DAT :42=1, Valtarex, AVR Appliance 42
    // PRODUCT.DAT :43=1, Valtarex, AVR Appliance 43
    // PRODUCT.DAT :101=3, Valtarex, Aggregated Device
    // PRODUCT.DAT :102=3, Black Box, Aggregated Device
    // PRODUCT.DAT :103=3, Dell, Aggregated Device
    // PRODUCT.DAT :104=3, Fujitsu Siemens, Aggregated Device
    // PRODUCT.DAT :105=3, HP, Aggregated Device
    // PRODUCT.DAT :106=3, IBM, Aggregated Device
    // PRODUCT.DAT :107=3, APC, Aggregated Device
    // PRODUCT.DAT :108=3, Lenovo, Aggregated Device
    // PRODUCT.DAT :2147483647=1000000, Valtarex, Generic Appliance

    //
    // ***** DO NOT MODIFY ANYTHING BELOW THIS LINE *****
    //
    public static int getAggProductByVendor(String vendor) {
        if ( vendor.equalsIgnoreCase("avct") ) {
            return 101;
        }
        else if ( vendor.equalsIgnoreCase("valtarex") ) {
            return 101;
        }
        else if ( vendor.equalsIgnoreCase("bbox") ) {
            return 102;
        }
        else if ( vendor.equalsIgnoreCase("black box") ) {
            return 102;
        }
        else if ( vendor.equalsIgnoreCase("dell") ) {
            return 103;
        }
        else if ( vendor.equalsIgnoreCase("fsc") ) {
            return 104;
        }
        else if ( vendor.equalsIgnoreCase("fujitsu siemens") ) {
            return 104;
        }
        else if ( vendor.equalsIgnoreCase("hp") ) {
            return 105;
        }
        else if ( vendor.equalsIgnoreCase("ibm") ) {
            return 106;
        }
        else if ( vendor.equalsIgnoreCase("apc") ) {
            return 107;
        }
        else if ( vendor.equalsIgnoreCase("lenovo") ) {
            return 108;
        }

        return 101;
    }

    public static int getOemTypeByVendor(String vendor) {
        if ( vendor.equalsIgnoreCase("avct") ) {
            return 0;
        }
        else if ( vendor.equalsIgnoreCase("valtarex") ) {
            return 0;
        }
        else if ( vendor.equalsIgnoreCase("bbox") ) {
            return 7;
        }
        else if ( vendor.equalsIgnoreCase("black box") ) {
            return 7;
        }
        else if ( vendor.equalsIgnoreCase("dell") ) {
            return 2;
        }
        else if ( vendor.equalsIgnoreCase("fsc") ) {
            return 5;
        }
        else if ( vendor.equalsIgnoreCase("fujitsu siemens") ) {
            return 5;
        }
        else if ( vendor.equalsIgnoreCase("hp") ) {
            return 3;
        }
        else if ( vendor.equalsIgnoreCase("ibm") ) {
            return 4;
        }
        else if ( vendor.equalsIgnoreCase("apc") ) {
            return 9;
        }
        else if ( vendor.equalsIgnoreCase("lenovo") ) {
            return 10;
        }

        return 101;
    }

    public static boolean isCascadeSwitch(int modelID) {
        switch (modelID) {
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 34:
            return true;
        default:
            break;
        }

        return false;
    }

    /** None of the products listed above is a matrix switch. */
    public static boolean isMatrixSwitch(int modelID) {
        return false;
    }

    public static boolean isCCMx50Family(int productID) {
        if ( (productID == 28) ||
                (productID == 29) ||
                (productID == 27) ||
                (productID == 35) ||
                (productID == 36) ) {
            return true;
        }

        return false;
    }

    public static boolean isNautilusFamily(int productID) {
        if ( (productID == 30) ||
                (productID == 31) ||
                (productID == 32) ||
                (productID == 33) ||
                (productID == 37) ||
                (productID == 38) ||
                (productID == 39) ||
                (productID == 40) ||
                (productID == 41) ||
                (productID == 42) ||
                (productID == 43) ) {
            return true;
        }

        return false;
    }

    public static boolean hasVMSupport(int productID) {
        switch (productID) {
            case 30:
            case 31:
            case 32:
            case 33:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
                return true;
            default:
                return false;
        }
    }

    public static boolean requiresStrongEncryption(int productID) {
        if ( (productID == 4) ||
                (productID == 5) ||
                (productID == 37) ||
                (productID == 38) ||
                (productID == 35) ||
                (productID == 36) ||
                (productID == 6) ||
                (productID == 30) ||
                (productID == 31) ) {
            return true;
        }

        return false;
    }

    public static boolean hasUserAdminUserLevel(int productID) {
        if ( (productID != 4) &&
                (productID != 37) &&
                (productID != 5) &&
                (productID != 38) ) {
            return true;
        }

        return false;

    }

}
