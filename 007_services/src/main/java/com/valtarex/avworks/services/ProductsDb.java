/*
 * Maps the PRODUCTS table to ProductInfo objects through DatabaseSession, in both directions.
 * Reads follow one order: executeQuery, then getQueryResults, then closeQuery. Vendor and name are
 * stored as two-byte ASCII hex and decoded on read, with plain text accepted as well. modify
 * encodes them back the same way. The id Integer.MAX_VALUE, which Products returns for an unknown
 * model or sysObjectId, gets a branded display name.
 */
package com.valtarex.avworks.services;

import com.valtarex.lib.database.DBaseRequestQueryResults;
import com.valtarex.lib.database.DatabaseUtilities;
import com.valtarex.lib.database.DefaultTableDefinition;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.database.TableDefinition;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.util.Vector;

public class ProductsDb {
    /**
     * Shared schema of the PRODUCTS table, used by createProductsTable and returned by
     * getTableDefinition. ID is the only column added with the extra true flag.
     */
    protected static DefaultTableDefinition productsTableDefinition = new DefaultTableDefinition("PRODUCTS");

    static {
        productsTableDefinition.addColumn("ID", "INTEGER", null, true);
        productsTableDefinition.addColumn("VENDOR", "VARCHAR", null);
        productsTableDefinition.addColumn("NAME", "VARCHAR", null);
        productsTableDefinition.addColumn("NMMID", "INTEGER", null);
        productsTableDefinition.addColumn("ADD", "INTEGER", null);
        productsTableDefinition.addColumn("OPTION1", "INTEGER", null);
        productsTableDefinition.addColumn("OPTION2", "VARCHAR", null);
    }

    public static TableDefinition getTableDefinition() {
        return productsTableDefinition;
    }

    /**
     * Counts the product rows. The query must return exactly one row, or ExceptionRequestFailed is
     * thrown.
     */
    public static int getCount() throws ExceptionRequestFailed {
        String sqlCmd = "SELECT COUNT(ID) FROM PRODUCTS";
        int requestID = DatabaseSession.executeQuery(sqlCmd);
        // The results are fetched before closeQuery and then read from queryResults afterwards, so
        // this fetch has to come first.
        DBaseRequestQueryResults queryResults = DatabaseSession.getQueryResults(requestID, 1);
        DatabaseSession.closeQuery(requestID);

        if (queryResults.getRowCount() != 1) {
            Trace.logError("ProductsDb:getCount", "Unable to read maximum PRODUCT ID");
            throw new ExceptionRequestFailed();
        }

        queryResults.nextRow();

        return queryResults.getInt(1);
    }

    /**
     * Reads a single product by ID. Zero or several matching rows raise ExceptionNoValue. ADD and
     * OPTION1 become true only when they hold 1; any other value gives false.
     */
    public static ProductInfo getProductInfo(int productID) throws ExceptionRequestFailed, ExceptionNoValue {
        int rowCount;
        int requestID;

        String sqlCmd = "SELECT * FROM PRODUCTS WHERE (ID=" + Integer.toString(productID) + ");";
        requestID = DatabaseSession.executeQuery(sqlCmd);

        DBaseRequestQueryResults queryResults = DatabaseSession.getQueryResults(requestID, 1);

        DatabaseSession.closeQuery(requestID);

        rowCount = queryResults.getRowCount();

        if (rowCount != 1) {
            Trace.logInfo("ProductsDb.getProductInfo", "No value was available");
            throw new ExceptionNoValue();
        }

        queryResults.nextRow();
        int id = queryResults.getInt("ID");
        String vendor = queryResults.getString("VENDOR");
        String name = queryResults.getString("NAME");
        int nmmID = queryResults.getInt("NMMID");
        int intAdd = queryResults.getInt("ADD");
        int intOption1 = queryResults.getInt("OPTION1");
        String option2 = queryResults.getString("OPTION2");
        boolean isAddAllowed = (intAdd == 1) ? true : false;
        boolean isEnabled = (intOption1 == 1) ? true : false;

        // When the stored text is not valid hex, the decode throws ExceptionInvalidArgument and
        // the raw column value is kept. Rows stored in plain text still load this way.
        try {
            vendor = StringUtilities.fromTwoByteAsciiHex(vendor);
        }
        catch (ExceptionInvalidArgument exception) {
            //vendor name is not stored as hex
        }

        try {
            name = StringUtilities.fromTwoByteAsciiHex(name);
        }
        catch (ExceptionInvalidArgument exception) {
            //product name is not stored as hex
        }

                // The display name can differ from the stored internal name; both are passed to
                // ProductInfo.
                return new ProductInfo(id,
                        vendor,
                        determineDisplayName(id, name),
                        name,
                        nmmID,
                        isAddAllowed,
                        isEnabled,
                        option2);
    }


    public static ProductInfo[] getProductList() throws ExceptionRequestFailed, ExceptionNoValue {
        return ProductsDb.getProductList(null);
    }

    /**
     * The condition is appended verbatim after the table name, so it must be a whole clause. For
     * example, "WHERE (NMMID=3)" gives "SELECT * FROM PRODUCTS WHERE (NMMID=3);". A null or empty
     * condition selects every row.
     */
    public static ProductInfo[] getProductList(String condition) throws ExceptionRequestFailed, ExceptionNoValue {
        int rowCount;
        int requestID;

        // An empty table is reported as ExceptionNoValue before any select query is opened.
        if (getCount() == 0) {
            Trace.logInfo("ProductsDb.getProductList", "No values were available");
            throw new ExceptionNoValue();
        }

        Vector productList = new Vector();

        String sqlCmd;
        if (condition == null || condition.length() == 0) {
            //all products, no condition
            sqlCmd = "SELECT * FROM PRODUCTS;";
        }
        else {
            sqlCmd = "SELECT * FROM PRODUCTS " + condition + ";";
        }
        requestID = DatabaseSession.executeQuery(sqlCmd);

        DBaseRequestQueryResults queryResults;

        // rows are fetched in blocks of 3
        do {
            // Each call returns the next block of at most 3 rows. The loop goes on only while a
            // block came back full. Seven rows arrive as 3, 3 and 1, and the short block ends the
            // loop. Six rows arrive as 3 and 3, then an empty block, which breaks out at the
            // rowCount check.
            queryResults = DatabaseSession.getQueryResults(requestID, 3);

            rowCount = queryResults.getRowCount();

            if (rowCount == 0) {
                break;
            }

            for (int i = 1; i <= rowCount; i++) {
                queryResults.nextRow();
                int id = queryResults.getInt("ID");
                String vendor = queryResults.getString("VENDOR");
                String name = queryResults.getString("NAME");
                int nmmID = queryResults.getInt("NMMID");
                int intAdd = queryResults.getInt("ADD");
                int intOption1 = queryResults.getInt("OPTION1");
                String option2 = queryResults.getString("OPTION2");
                boolean isAddAllowed = (intAdd == 1) ? true : false;
                boolean isEnabled = (intOption1 == 1) ? true : false;

                try {
                    vendor = StringUtilities.fromTwoByteAsciiHex(vendor);
                }
                catch (ExceptionInvalidArgument exception) {
                    //vendor name is not stored as hex
                }

                try {
                    name = StringUtilities.fromTwoByteAsciiHex(name);
                }
                catch (ExceptionInvalidArgument exception) {
                    //product name is not stored as hex
                }

                ProductInfo newProduct = new ProductInfo(id,
                        vendor,
                        determineDisplayName(id, name),
                        name,
                        nmmID,
                        isAddAllowed,
                        isEnabled,
                        option2);
                productList.add(newProduct);

                // With AVWorksBranding.debugBreak set, only the first row is read. The outer check
                // and the while condition then stop further fetches too.
                if (AVWorksBranding.debugBreak) break;
            }
            if (AVWorksBranding.debugBreak) break;
        }
        while (queryResults.getRowCount() >= 3 && !AVWorksBranding.debugBreak);

        // Unlike the single-row readers, the query stays open across all block fetches and is
        // closed only here.
        DatabaseSession.closeQuery(requestID);

        // The count can be nonzero while the condition matches nothing. That case also ends in
        // ExceptionNoValue.
        if (productList.size() == 0) {
            Trace.logInfo("ProductsDb.getProductList", "No values were available");
            throw new ExceptionNoValue();
        }

        ProductInfo[] products = new ProductInfo[productList.size()];
        productList.copyInto(products);

        return products;
    }

    /**
     * Reports failure by returning false rather than throwing. It uses the AVWorksService
     * connection, not DatabaseSession.
     */
    public static boolean createProductsTable() {

        try {
            Trace.logInfo("ProductsDb", "Creating PRODUCTS table");

            DatabaseUtilities.createTable(productsTableDefinition, AVWorksService.getConnection());

        }
        catch (ExceptionRequestFailed e) {
            Trace.logError("ProductsDb", "Failed to create PRODUCTS table");
            return false;
        }

        return true;
    }


    /**
     * Rewrites every column of the row whose ID matches product.getID(). A null product raises
     * ExceptionRequestFailed.
     */
    public static void modify(ProductInfo product) throws ExceptionRequestFailed {
        if (product == null) {
            Trace.logError("ProductsDb:add", "Invalid argument");
            throw new ExceptionRequestFailed();
        }

        Trace.logInfo("ProductsDb:modify", "Product=" + product.getName());

        // Booleans are stored as 1 or 0, the same encoding getProductInfo reads back.
        int intAdd = (product.isAddAllowed() == true) ? 1 : 0;
        int intOption1 = (product.isEnabled() == true) ? 1 : 0;

        String vendor = product.getVendor();
        try {
            // Vendor and internal name are hex-encoded to match the decoding on read. If encoding
            // throws ExceptionInvalidArgument, the value is stored unconverted. The internal name
            // is written, not the display name, so a branded display name never reaches the table.
            vendor = StringUtilities.toTwoByteAsciiHex(vendor);
        }
        catch (ExceptionInvalidArgument exception) {
            //vendor name is stored unconverted
        }

        String name = product.getInternalName();
        try {
            name = StringUtilities.toTwoByteAsciiHex(name);
        }
        catch (ExceptionInvalidArgument exception) {
            //product name is stored unconverted
        }

        StringBuffer buffer = new StringBuffer();
        // Any exception while building the statement is logged and rethrown as
        // ExceptionRequestFailed.
        try {
            buffer.append("UPDATE PRODUCTS SET ");
            buffer.append("ID=" + Integer.toString(product.getID()) + ",");
            buffer.append("VENDOR=" + SqlCmd.quote(vendor) + ",");
            buffer.append("NAME=" + SqlCmd.quote(name) + ",");
            buffer.append("NMMID=" + Integer.toString(product.getNmmID()) + ",");
            buffer.append("ADD=" + Integer.toString(intAdd) + ",");
            buffer.append("OPTION1=" + Integer.toString(intOption1) + ",");
            // OPTION2 is not copied from the product. It is recomputed as
            // ProductInfo.getDisplayableHashValue of the ID followed by "ENABLED", so ID 30 hashes
            // the string "30ENABLED".
            buffer.append("OPTION2=" + SqlCmd.quote(ProductInfo.getDisplayableHashValue(product.getID() + "ENABLED")) + " ");
            buffer.append(" WHERE (ID=" + Integer.toString(product.getID()) + ");");
        }
        catch (Exception e) {
            Trace.logError("ProductsDb:modify", "ERROR : SQL request to modify Products table failed.");
            throw new ExceptionRequestFailed();
        }

        int result = DatabaseSession.executeUpdate(buffer.toString());

        // An update count below 1 means no row had this ID. The statement never inserts a row.
        if (result < 1) {
            Trace.logError("ProductsDb.modify", "ERROR : The product was not found");
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Only the id Integer.MAX_VALUE is renamed. Its display name comes from the branding key
     * productGenericApplianceName, with the stored name passed along. Every other id keeps
     * realName unchanged.
     */
    public static String determineDisplayName(int productId, String realName) {
        String displayName = realName;
        if(productId == Integer.MAX_VALUE) {
            displayName = AVWorksBranding.getString("productGenericApplianceName", realName);
        }
        return displayName;
    }
}
