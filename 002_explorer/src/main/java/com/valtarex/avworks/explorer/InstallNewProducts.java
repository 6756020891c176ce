package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.DatabaseSession;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.ProductsDb;
import com.valtarex.lib.database.SqlCmd;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class InstallNewProducts
{
	/**
	 * Installs any new NMMs and products described in the nmm.dat, products.dat and config.dat files.
	 * the methodology will be like this:
	 * get all the information from the three files that is necessary to install products
	 * read the nmm.dat file
	 * 	parse through this file adding all the nmm entries to the new nmm array
	 * read the config.dat file
	 * 	create add and enabled arrays out of the add and enable vectors parsed from this file
	 * read the products.dat file
	 * 	parse through this file adding all of the new products to the new product array.
	 * iterate through the nmm array and see if there is a corresponding nmm in the nmm table
	 * 	by, for each, calling the database, and looking for a nmm in the table
	 * 	if there is no nmm, then add the nmm to the nmm table
	 * iterate through the product array, checking to see if there is a corresponding product
	 * 	in the product table
	 * 	if there is a corresponding product, then enable the product only if the enable bit is 
	 * 		set in its position in the new products array
	 * 	if there is no corresponding product, then add to the database the values stored in the 
	 * 		array position
	 * 
	 */
	public static void install() throws ExceptionRequestFailed
	{
		// The flag is read once here, so a change to it while installing does not affect the loops
		// below; when set, each loop handles at most its first entry.
		boolean singleIteration = AbstractTableModelUnitList.singleIteration;
		try
		{
			File nmmDBFile = new File("nmm.dat");
			boolean nmmDbFileExists = nmmDBFile.exists();
			File productsDBFile = new File("products.dat");
			boolean productsDbFileExists = productsDBFile.exists();
			File configFile = new File("config.dat");
			boolean configFileExists = configFile.exists();

			// look for the existence of the nmm, products and config files
			if(nmmDbFileExists && productsDbFileExists && configFileExists)
			{
				// gather the information necessary to install new products
				InstallNewProducts$NewNmmInfo[] newNmmInfo = getNewNmmInformation();
				// Product information is gathered before any NMM is inserted, so a missing or
				// malformed products.dat or config.dat stops the install with no database change
				// at all.
				InstallNewProducts$NewProductInfo[] newProductInfo = getNewProductInformation();

				// install any new NMMs
				for(int i = 0; i < newNmmInfo.length; i++)
				{
					// The lookup is used only for its exception: a normal return means the NMM
					// exists and nothing is written, and only ExceptionNoValue leads to the
					// insert.
					try
					{
						// search if the nmm already exists
						NmmDb.getNmmList("WHERE ID=" + toSqlInteger(newNmmInfo[i].id));

						// keep a log of nmms which already exist
						Trace.logInfo("InstallNewProducts:install",
									"NMM ID " +
									newNmmInfo[i].id +
									" already exists");
					}
					catch (ExceptionNoValue e)
					{
						// keep a log of nmms which dont exists
						Trace.logInfo("InstallNewProducts:install",
									"NMM ID " +
									newNmmInfo[i].id +
									" does not exist, new NMM will be installed");

						// add the nmm to the database
						StringBuffer sqlCmd = new StringBuffer();
						sqlCmd.append("INSERT INTO NMM ");
						sqlCmd.append("( ");
						sqlCmd.append("ID, ");
						sqlCmd.append("NAME, ");
						sqlCmd.append("JAR, ");
						sqlCmd.append("CLASS, ");
						sqlCmd.append("PRIORITY ");
						sqlCmd.append(") ");
						sqlCmd.append("VALUES");
						sqlCmd.append("( ");
						// The id and priority go through toSqlInteger, so non-numeric text fails
						// with NumberFormatException before any SQL runs, and the outer catch
						// turns it into ExceptionRequestFailed.
						sqlCmd.append(toSqlInteger(newNmmInfo[i].id) + ", ");
						sqlCmd.append(SqlCmd.quote(newNmmInfo[i].name) + ", ");
						sqlCmd.append(SqlCmd.quote(newNmmInfo[i].jar) + ", ");
						sqlCmd.append(SqlCmd.quote(newNmmInfo[i].className) + ", ");
						sqlCmd.append(toSqlInteger(newNmmInfo[i].priority));
						sqlCmd.append(");");

						// keep a log of the ONE command issued to the database
						Trace.logInfo("InstallNewProducts:install",
											"Execute SQL command=" + sqlCmd.toString());

						// exactly one row must have been inserted
						if (DatabaseSession.executeUpdate(sqlCmd.toString()) != 1)
						{
							Trace.logError("InstallNewProducts:install",
								"Failed to add NMM ID " + 
								newNmmInfo[i].id + 
								" to the NMM table");
							// NMMs inserted earlier in this loop stay in the table, because
							// nothing here rolls them back.
							throw new ExceptionRequestFailed();
						}

						// keep a log of of the successful insertion of the nmm
						Trace.logInfo("InstallNewProducts:install",
									"NMM ID " +
									newNmmInfo[i].id +
									" successfully inserted new NMM");
					}
					// The break runs on every pass, so with the flag set only the first NMM is
					// checked, whether it already existed or was just inserted.
					if (singleIteration) break;
				}

				// install any new products
				for(int i = 0; i < newProductInfo.length; i++)
				{
					// for this product,
					// check if the product exits, and if it does, dont add but go to 
					// enable step.  If it doesnt exist, go to add step.
					installProduct( newProductInfo[i].id,
											  newProductInfo[i].enabled,
											  newProductInfo[i].vendor,
											  newProductInfo[i].name,
											  newProductInfo[i].nmmId,
											  newProductInfo[i].add,
											  newProductInfo[i].validationData );
					// With the flag set only the first product is installed; the order follows
					// Properties enumeration, which is not file order.
					if (singleIteration) break;
				}
			}
			else
			{
				// This is not an error: the method returns normally and the database is left
				// untouched.
				Trace.logInfo("InstallNewProducts:install",
										"Did not find all three files." +
										"No products will be installed." +
										" nmm.dat exists=" +
										nmmDbFileExists +
										" products.dat exists=" +
										productsDbFileExists +
										" config.dat exists=" +
										configFileExists);
			}
		}
		catch (Exception e)
		{
			Trace.logError("InstallNewProducts:install",
										"installation of new products failed",
										e);
			// Every failure, including ExceptionRequestFailed thrown by the helpers, ends up here
			// and is logged once more as a new ExceptionRequestFailed without a cause.
			throw new ExceptionRequestFailed();
		}
	}

	/** 
	 * If the given product exists and is enabled, installs an enabled product whose ID is derived
	 * from the vendor and the given product name.
	 */
	public static void installAggProduct(int productId, String productName)
		throws ExceptionRequestFailed
	{
		// ExceptionNoValue from the lookup means the base product is missing; it is logged and the
		// method returns without installing anything.
		try
		{
			// search if the product already exists
			ProductInfo[] productArray = ProductsDb.getProductList("WHERE ID=" + productId);

			// keep a log of products which already exist
			Trace.logInfo("InstallNewProducts:installAggProduct",
						"Product ID " +
						productId +
						" already exists");

			// only an enabled product gets the derived product installed
			if (productArray[0].isEnabled())
			{
				// The base product supplies the vendor, and the derived entry gets the same
				// vendor, hex-encoded.
				String vendor = productArray[0].getVendor();
				String resellerId = vendor.toLowerCase();
				// The derived ID is the decimal String.hashCode of the lower-cased vendor joined
				// to the product name; it can be negative, and toSqlInteger accepts the minus
				// sign.
				String md5String = "" + (resellerId + productName).hashCode();
				String validationData =
					com.valtarex.avworks.services.ProductInfo.getDisplayableHashValue(md5String + "ENABLED");
				// The empty defaults are never inserted; an encoding failure returns before
				// installProduct is called.
				String productNameHex = "";
				String vendorNameHex = "";
				try
				{
					productNameHex = StringUtilities.toTwoByteAsciiHex(productName);
					vendorNameHex = StringUtilities.toTwoByteAsciiHex(vendor);
				}
				catch (ExceptionInvalidArgument e)
				{
					// An encoding failure is only logged, and the caller gets no exception.
					Trace.logInfo("InstallNewProducts:installAggProduct",
						"product name: " + productName + "\n" +
						"vendor name: " + vendor + "  " + e);
					return;
				}
				// The arguments are, in order: enabled "1", NMM id "3" and add "1"; the validation
				// hash uses the same derived ID plus "ENABLED".
				installProduct(
					md5String,
					"1",
					vendorNameHex,
					productNameHex,
					"3",
					"1",
					validationData);
			}
		}
		catch (ExceptionNoValue e)
		{
			// keep a log of products which dont exist
			Trace.logInfo("InstallNewProducts:installAggProduct",
						"Product ID " +
						productId +
						" does not exist, new Product will be installed");
		}
	}

	/**
	 * Adds the product if its ID is missing; if present, enables it only when enabledBit is "1",
	 * it is currently disabled and adding is not allowed for it. Any failure becomes
	 * ExceptionRequestFailed.
	 */
	public static void installProduct( String id,
													String enabledBit,
													String vendor,
													String name,
													String nmmID,
													String forAdd,
													String validationData )
		throws ExceptionRequestFailed
	{
		try
		{
			try
			{
				// search if the product already exists
				ProductInfo[] productArray = ProductsDb.getProductList("WHERE ID=" + toSqlInteger(id));

				// keep a log of products which already exist
				Trace.logInfo("InstallNewProducts:installProduct",
							"Product ID " +
							id +
							" already exists");

				// make sure that the product is enabled if it is already installed
				for(int i = 0; i < productArray.length; i++)
				{
					// set the enabled bit if it isnt already set
					String productID = Integer.toString(productArray[i].getID());
					// isAddAllowed is read from the stored row, not from the forAdd argument.
					boolean productEnabled = productArray[i].isEnabled();
					boolean enabled = enabledBit.equalsIgnoreCase("1");
					boolean productDeletable = productArray[i].isAddAllowed();

					// if the product is known (ie in this loop)
					// if the product is not enabled
					// and if its enabled bit is now set to enabled
					// and if adding is not allowed for the product
					// then enable the product
					if (enabled && !productEnabled && !productDeletable)
					{
						// now the product is enabled
						String enabledValue = "1";
						// The hash is built from the stored ID plus "ENABLED", the same form used
						// for enabled entries read from products.dat, so OPTION2 stays in line
						// with OPTION1.
						String enabledValidationData =
							com.valtarex.avworks.services.ProductInfo.getDisplayableHashValue(
									productID + "ENABLED");
						
						// enable the product in the database
						StringBuffer sqlCmd = new StringBuffer();
						sqlCmd.append("UPDATE PRODUCTS SET ");
						sqlCmd.append("OPTION1=" + enabledValue + ",");
						sqlCmd.append("OPTION2=" + SqlCmd.quote(enabledValidationData) + " ");
						// productID comes from an int, so it can be placed into the SQL without
						// quoting.
						sqlCmd.append("WHERE (ID=" + productID + ");");

						// keep a log of the ONE command issued to the database
						Trace.logInfo("InstallNewProducts:installProduct",
											"Execute SQL command=" + sqlCmd.toString());

						// exactly one row must have been updated
						if (DatabaseSession.executeUpdate(sqlCmd.toString()) != 1)
						{
							Trace.logError("InstallNewProducts:installProduct",
								"Failed to enable Product ID " +
								productID +
								" to the PRODUCTS table");
							throw new ExceptionRequestFailed();
						}

						Trace.logInfo("InstallNewProducts:installProduct",
									"Product ID " +
									productID +
									" successfully updated in the PRODUCTS table");
					}
					// With the flag set only the first row returned is considered.
					if (AbstractTableModelUnitList.singleIteration) break;
				}
			}
			catch (ExceptionNoValue e)
			{
				// keep a log of products which dont exists
				Trace.logInfo("InstallNewProducts:installProduct",
							"Product ID " +
							id +
							" does not exist, new Product will be installed");

				// add the product to the database
				StringBuffer sqlCmd = new StringBuffer();
				// ADD and OPTION1 take the forAdd and enabledBit text as integers, so only numeric
				// strings such as "0" and "1" can be stored.
				sqlCmd.append("INSERT INTO PRODUCTS ");
				sqlCmd.append("( ");
				sqlCmd.append("ID, ");
				sqlCmd.append("VENDOR, ");
				sqlCmd.append("NAME, ");
				sqlCmd.append("NMMID, ");
				sqlCmd.append("ADD, ");
				sqlCmd.append("OPTION1, ");
				sqlCmd.append("OPTION2 ");
				sqlCmd.append(") ");
				sqlCmd.append("VALUES");
				sqlCmd.append("( ");
				sqlCmd.append(toSqlInteger(id) + ", ");
				sqlCmd.append(SqlCmd.quote(vendor) + ", ");
				sqlCmd.append(SqlCmd.quote(name) + ", ");
				sqlCmd.append(toSqlInteger(nmmID) + ", ");
				sqlCmd.append(toSqlInteger(forAdd) + ", ");
				sqlCmd.append(toSqlInteger(enabledBit) + ", ");
				sqlCmd.append(SqlCmd.quote(validationData) + " ");
				sqlCmd.append(");");

				// keep a log of the ONE command issued to the database
				Trace.logInfo("InstallNewProducts:installProduct",
									"Execute SQL command=" + sqlCmd.toString());

				// exactly one row must have been inserted
				if (DatabaseSession.executeUpdate(sqlCmd.toString()) != 1)
				{
					Trace.logError("InstallNewProducts:installProduct",
						"Failed to add Product ID " +
						id +
						" to the PRODUCTS table");
					throw new ExceptionRequestFailed();
				}

				// keep a log of of the successful insertion of the product
				Trace.logInfo("InstallNewProducts:installProduct",
							"Product ID " +
							id +
							" successfully inserted new PRODUCTS");
			}
		}
		catch (Exception e)
		{
			// Errors from the update and insert paths, as well as parse errors, are logged here
			// and rethrown without a cause.
			Trace.logError("InstallNewProducts:installProduct",
										"installation of new products failed",
										e);
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Will read the nmm.dat file and thus, get the required information to add
	 * nmm information to the nmm table
	 */
	private static InstallNewProducts$NewNmmInfo[] getNewNmmInformation()
		throws ExceptionRequestFailed
	{
		try
		{
			// open up the file and get the input stream for the nmm.dat file
			Trace.logInfo("InstallNewProducts:getNewNmmInformation",
										"Checking for the existence of nmm.dat");
			// The file is looked up by relative path, so it is found only if it sits in the
			// process working directory.
			File file = new File("nmm.dat");
			if (file.exists())
			{
				// read the nmm.dat file and create a properties list out of it.
				Trace.logInfo("InstallNewProducts:getNewNmmInformation",
											"nmm.dat exists, reading the file");
				FileInputStream inStream = new FileInputStream(file);
				Properties nmmProps = new Properties();
				nmmProps.load(inStream);
				// If load throws, this close is skipped and the stream stays open until it is
				// collected.
				inStream.close();
				Trace.logInfo("InstallNewProducts:getNewNmmInformation",
											"Properties successfully read from nmm.dat");

				// get all of the values of the properties and fill this information into an array
				// so that the caller of this method can determine if it has to make database
				// requests or not.  

				// access the properties in an enumeration fashion and store in a vector so 
				// that the size of the array can dynamically grow and shrink
				Vector infoArray = new Vector();
				Trace.logInfo("InstallNewProducts:getNewNmmInformation",
											"Evaluating properties read from nmm.dat");
				// Each key is an NMM id, and its value must read "name, jar, class, priority".
				for(Enumeration e = nmmProps.propertyNames(); e.hasMoreElements() ;)
				{
					String nmmID = (String)e.nextElement();
					String nmmProperties = nmmProps.getProperty(nmmID);

					// fill the properties of the new nmm in this string
					StringTokenizer nmmPropertiesSplitter = new StringTokenizer(nmmProperties, ",");
					// Fewer than four comma-separated fields make nextToken throw, and the whole
					// read fails; any fields past the fourth are ignored.
					String nmmName = nmmPropertiesSplitter.nextToken().trim();
					String jar = nmmPropertiesSplitter.nextToken().trim();
					String theClass = nmmPropertiesSplitter.nextToken().trim();
					String priority = nmmPropertiesSplitter.nextToken().trim();
					Trace.logInfo("InstallNewProducts:getNewNmmInformation",
												"Found NMM info:" +
												" ID=" +  nmmID +
												" Name=" +  nmmName +
												" JAR=" +  jar +
												" Class=" +  theClass +
												" Priority=" + priority);

					// add the new information to the info array for later evaluation
					infoArray.add(
						new InstallNewProducts$NewNmmInfo(
							nmmID,
							nmmName,
							jar,
							theClass,
							priority));
					if (AbstractTableModelUnitList.singleIteration) break;
				}

				// put the new nmm info into an array for the caller to see
				InstallNewProducts$NewNmmInfo[] theNewNmmInfo = new InstallNewProducts$NewNmmInfo[infoArray.size()];
				infoArray.copyInto(theNewNmmInfo);
				
				// return the nmm information array which contains all of the information
				// necessary to possibly install new nmm information in the database
				return theNewNmmInfo;
			}
			Trace.logInfo("InstallNewProducts:getNewNmmInformation",
										"nmm.dat does not exist, nothing to do");
			// A missing file is reported as a failure here, unlike in install, which only logs it.
			throw new ExceptionRequestFailed();
		}
		catch (Exception e)
		{
			// something unexpected happened while trying to get nmm information
			Trace.logError("InstallNewProducts:getNewNmmInformation",
										"failed to get new NMM information from nmm.dat");
			// The message does not carry the cause, so the log does not show which entry or field
			// failed.
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Will read the products.dat file and thus, get the required information to add
	 * product information to the product table.
	 */
	private static InstallNewProducts$NewProductInfo[] getNewProductInformation()
		throws ExceptionRequestFailed
	{
		boolean singleIteration = AbstractTableModelUnitList.singleIteration;
		try
		{
			// config.dat is read first, so a problem with it fails the product read even when
			// products.dat is fine.
			InstallNewProducts$ConfigurationInfo config = getConfigurationInformation();

			// open up the file and get the input stream for the products.dat file
			Trace.logInfo("InstallNewProducts:getNewProductInformation",
										"Checking for the existence of products.dat");
			File file = new File("products.dat");
			if (file.exists())
			{
				// read the products.dat file and create a properties list out of it.
				Trace.logInfo("InstallNewProducts:getProductInformation",
											"products.dat exists, reading the file");
				FileInputStream inStream = new FileInputStream(file);
				Properties productProps = new Properties();
				productProps.load(inStream);
				inStream.close();
				Trace.logInfo("InstallNewProducts:getNewProductInformation",
											"Properties successfully read from products.dat");

				// get all of the values of the properties and fill this information into an array
				// so that the caller of this method can determine if it has to make database
				// requests or not.

				// access the properties in an enumeration fashion and store in a vector so 
				// that the size of the array can dynamically grow and shrink
				Vector infoArray = new Vector();
				Trace.logInfo("InstallNewProducts:getNewProductInformation",
											"Evaluating properties read from products.dat");
				for(Enumeration e = productProps.propertyNames(); e.hasMoreElements() ;)
				{
					// Each key is a product id, and its value must read "nmmId, vendor, name";
					// fewer than three fields make the read fail.
					String productID = (String)e.nextElement();
					String productProperties = productProps.getProperty(productID);

					// fill the properties of the new product in this string
					StringTokenizer productPropertiesSplitter = new StringTokenizer(productProperties, ",");
					String nmmID = productPropertiesSplitter.nextToken().trim();
					String vendor = productPropertiesSplitter.nextToken().trim();
					String productName = productPropertiesSplitter.nextToken().trim();

					// The key is compared untrimmed, so a config entry matches only if its text is
					// exactly the same, spaces included.
					boolean add = config.isAddAllowed(productID);
					// This default is always overwritten by one of the branches below.
					String enable = "1";
					String validationData;

					String forAdd = "1";
					if (!add)
					{
						// if adding is not allowed by the config file, then set add to false
						forAdd = "0";					
					}

					boolean enabled = config.isProductEnabled(productID);
					if (enabled)
					{
						enable = "1";
						// The validation hash covers the id plus the enabled state, for example
						// "12ENABLED" for id 12.
						validationData =
							ProductInfo.getDisplayableHashValue(productID +
									"ENABLED");
					}
					else
					{
						enable = "0";
						validationData =
							ProductInfo.getDisplayableHashValue(productID +
									"DISABLED");
					}

					// add the new information to the info array for later evaluation
					InstallNewProducts$NewProductInfo productInfo =
						new InstallNewProducts$NewProductInfo(
							productID,
							nmmID,
							vendor,
							productName,
							forAdd,
							enable,
							validationData);
					infoArray.add(productInfo);
					Trace.logInfo("InstallNewProducts:getNewProductInformation",
												"Found " + productInfo);
					if (singleIteration) break;
				}

				// put the new product info into an array for the caller to see
				InstallNewProducts$NewProductInfo[] theNewProductInfo =
					new InstallNewProducts$NewProductInfo[infoArray.size()];
				infoArray.copyInto(theNewProductInfo);

				// return the product information array which contains all of the information
				// necessary to possibly install new product information in the database
				return theNewProductInfo;
			}
			Trace.logInfo("InstallNewProducts:getNewProductInformation",
										"products.dat does not exist, nothing to do");
			throw new ExceptionRequestFailed();
		}
		catch (Exception e)
		{
			// something unexpected happened while trying to get product information
			Trace.logError("InstallNewProducts:getNewProductInformation",
										"failed to get the new product information",
										e);
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Will read the config.dat file and thus, get the required information to allow for
	 * addition and enabling of new products
	 */
	private static InstallNewProducts$ConfigurationInfo getConfigurationInformation()
		throws ExceptionRequestFailed
	{
		boolean singleIteration = AbstractTableModelUnitList.singleIteration;
		try
		{
			// open up the file and get the input stream for the config.dat file
			Trace.logInfo("InstallNewProducts:getConfigurationInformation",
										"Checking for the existence of config.dat");
			File file = new File("config.dat");
			if (file.exists())
			{
				// read the config.dat file and create a properties list out of it.
				Trace.logInfo("InstallNewProducts:getConfigurationInformation",
											"config.dat exists, reading the file");
				FileInputStream inStream = new FileInputStream(file);
				Properties configProps = new Properties();
				configProps.load(inStream);
				inStream.close();
				Trace.logInfo("InstallNewProducts:getConfigurationInformation",
											"Properties successfully read from config.dat");

				// get all of the values of the properties
				Trace.logInfo("InstallNewProducts:getConfigurationInformation",
											"Evaluating properties read from config.dat");

				// These are the two properties stored in the config file.  The Add Key and the
				// Enabled key.  The Add key dictates which products can be added and the enable
				// key dictates which keys can be enabled automatically.
				String addProp = configProps.getProperty("Add");
				// A missing Add or Enable key gives null, and the StringTokenizer then throws, so
				// both keys are required; an empty value gives an empty list.
				String enableProp = configProps.getProperty("Enable");

				// split the information into vectors
				Vector addVec = new Vector();
				for (
						StringTokenizer tokens = new StringTokenizer(addProp, ",");
						tokens.hasMoreTokens();
						)
				{
					// Tokens are stored without trimming, so "1, 2" stores " 2" as the second
					// entry.
					addVec.add(tokens.nextToken());
					if (singleIteration) break;
				}
				Vector enableVec = new Vector();
				for (
						StringTokenizer tokens = new StringTokenizer(enableProp, ",");
						tokens.hasMoreTokens();
						)
				{
					enableVec.add(tokens.nextToken());
					if (singleIteration) break;
				}

				// now store in array
				String[] addArray = new String[addVec.size()];
				addVec.copyInto(addArray);

				String[] enableArray = new String[enableVec.size()];
				enableVec.copyInto(enableArray);

				return new InstallNewProducts$ConfigurationInfo(
				addArray,
				enableArray);
			}
			Trace.logInfo("InstallNewProducts:getConfigurationInformation",
										"config.dat does not exist, nothing to do");
			throw new ExceptionRequestFailed();
		}
		catch (Exception e)
		{
			// something unexpected happened while trying to get config information
			Trace.logError("InstallNewProducts:getConfigurationInformation",
										"failed to get config information from config.dat");
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Returns the given numeric text in the form used for numeric SQL values.
	 */
	private static String toSqlInteger(String value)
	{
		// Parsing then printing normalises the text, for example " 007" becomes "7"; text outside
		// the long range or non-numeric text throws NumberFormatException.
		return Long.toString(Long.parseLong(value.trim()));
	}
}
