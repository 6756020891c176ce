/*
 * Compares the installed product's version, read from the installer variable $FULL_VERSION$, with
 * version strings read line by line from a fixed FTP URL, and stores the outcome in installer
 * variables. install() compares the two versions field by field, major then minor then release
 * then build, and stops at the first field that differs or returns an error code. It then sets
 * $UPDATE_AVAIL$ to NEWER, OLDER, SAME or WebVersionCompareFailed. error() turns the numeric error
 * codes into console messages. main() repeats the same decision tree with a hard-coded local
 * version and prints its results, so the check can run outside the installer.
 */
package com.valtarex.ia.customcode;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Logic to check webUpdate Version with Installer Variable "$FULL_VERSION$"
 * Set Variable "$UPDATE_AVAIL$" with Update Available String.
 * 
 */
public class DSView3xCheckWebVersion
	extends CustomCodeAction
{
	/**
	 * install() reads this through substitute(), so the $...$ reference is expanded to the
	 * variable's current value rather than used literally.
	 */
	private static final String THIS_VERSION_VAR = "$FULL_VERSION$";
	/**
	 * Written with each line read from the server before that line is compared, so after the loop
	 * it holds the last line examined.
	 */
	private static final String WEBUPDATE_VERSION_VAR = "$WEBUPDATE_VERSION$";
	/**
	 * Result variable: NEWER when the server version is higher, OLDER when it is lower, SAME when
	 * all four fields match, and WebVersionCompareFailed on a null, format, field or I/O error.
	 */
	private static final String UPDATE_AVAIL_VAR = "$UPDATE_AVAIL$";
	/**
	 * Written only when an IOException is caught; holds "Error: " followed by the exception text.
	 */
	private static final String CHECK_WEB_ERROR_VAR = "$CHECK_WEB_ERROR$";

	/**
	 * Values the code expects from the Version compare methods, seen from the installed side: LESS
	 * means the installed version is below the server's.
	 */
	private static final int GREATER = 1;
	private static final int LESS = -1;
	private static final int EQUAL = 0;

	// Error #'s
	private static final int ERROR_CODES_BEGIN = 99;
	/**
	 * Codes of 100 and up mark failures, and the callers test ErrorCode > ERROR_CODES_BEGIN (99)
	 * to tell them apart from the -1/0/1 comparison results. THIS codes refer to the installed
	 * version string and THAT codes to the server's.
	 */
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
	/**
	 * These four are chosen here in install() and main(), not returned by a comparison, when a
	 * string is null or does not yield exactly four fields.
	 */
	private static final int ERROR_NULL_THIS_VERSION_STRING = 116;
	private static final int ERROR_NULL_THAT_VERSION_STRING = 117;
	private static final int ERROR_THIS_VERSION_FORMAT = 118;
	private static final int ERROR_THAT_VERSION_FORMAT = 119;


	/**
	 * 
	 * Logic to check webUpdate Version with Installer Variable "$FULL_VERSION$".
	 * Set Variable "$UPDATE_AVAIL$" with Update Available String.
	 * 
	 */
	public void install(InstallerProxy ip)
		throws InstallException
	{
			
			// The URL constructor's MalformedURLException is an IOException, so a bad URL, a
			// failed connection and a read error all end in the catch below.
			try {
				// If this comes back null, the else-if branch further down reports
				// ERROR_NULL_THIS_VERSION_STRING.
				String fullVersion = ip.substitute(THIS_VERSION_VAR);
				
				String urlName = "ftp://ftp.vendor.example/public/product-upgrades/DSView/version.txt";
				URL url = new URL(urlName);
				InputStream   uin = url.openStream();
				// No charset is given, so the server text is decoded with the platform default
				// charset.
				BufferedReader in = new BufferedReader(new InputStreamReader(uin));
				String line;				
				
				// Each pass handles one line. Every decided outcome breaks out, so normally only
				// the first line is compared. An empty response sets neither $WEBUPDATE_VERSION$
				// nor $UPDATE_AVAIL$. A comparison result that matches none of the tested values
				// does not break, and the loop moves on to the next line.
				while ( (line = in.readLine()) != null )
				{
					String webUpdateVersion = line;
					// Set before any check, so the raw server line is recorded even when the
					// comparison later fails.
					ip.setVariable(WEBUPDATE_VERSION_VAR, webUpdateVersion);
					if ( ( fullVersion != null ) && ( webUpdateVersion != null ) )
					{
						Version thisVersion = new Version(fullVersion);
						Version thatVersion = new Version(webUpdateVersion);
						
						// Both strings must give exactly four fields before any field is compared;
						// otherwise the else branch reports which side is malformed.
						if ( ( thisVersion.numOfFields() == 4 ) && ( thatVersion.numOfFields() == 4 ) )
						{
							int ErrorCode = 0;
							
							// Fields go from most to least significant, and only an EQUAL result
							// goes down to the next field. Example: if major returns EQUAL and
							// minor returns LESS, $UPDATE_AVAIL$ becomes NEWER and release and
							// build are never compared.
							ErrorCode = thisVersion.compareMajorTo(thatVersion);
							if (ErrorCode == LESS)
							{
								// thisVersion < thatVersion
								ip.setVariable(UPDATE_AVAIL_VAR, "NEWER");
								break;
							} 
							else if (ErrorCode == GREATER)
							{
								// thisVersion > thatVersion
								ip.setVariable(UPDATE_AVAIL_VAR, "OLDER");
								break;
							}
							else if (ErrorCode == EQUAL)
							{
								// thisVersion == thatVersion
								ErrorCode = thisVersion.compareMinorTo(thatVersion);
								if (ErrorCode == LESS)
								{
									// thisVersion < thatVersion
									ip.setVariable(UPDATE_AVAIL_VAR, "NEWER");
									break;
								} 
								else if (ErrorCode == GREATER)
								{
									// thisVersion > thatVersion
									ip.setVariable(UPDATE_AVAIL_VAR, "OLDER");
									break;
								}
								else if (ErrorCode == EQUAL)
								{
									// thisVersion == thatVersion
									ErrorCode = thisVersion.compareReleaseTo(thatVersion);
									if (ErrorCode == LESS)
									{
										// thisVersion < thatVersion
										ip.setVariable(UPDATE_AVAIL_VAR, "NEWER");
										break;
									} 
									else if (ErrorCode == GREATER)
									{
										// thisVersion > thatVersion
										ip.setVariable(UPDATE_AVAIL_VAR, "OLDER");
										break;
									}
									else if (ErrorCode == EQUAL)
									{
										// thisVersion == thatVersion
										ErrorCode = thisVersion.compareBuildTo(thatVersion);
										// This is the last field, so EQUAL here means all four
										// fields matched, giving SAME.
										if (ErrorCode == LESS)
										{
											// thisVersion < thatVersion
											ip.setVariable(UPDATE_AVAIL_VAR, "NEWER");
											break;
										} 
										else if (ErrorCode == GREATER)
										{
											// thisVersion > thatVersion
											ip.setVariable(UPDATE_AVAIL_VAR, "OLDER");
											break;
										}
										else if (ErrorCode == EQUAL)
										{
											// thisVersion == thatVersion
											ip.setVariable(UPDATE_AVAIL_VAR, "SAME");
											break;
										}
										else if (ErrorCode > ERROR_CODES_BEGIN)
										{
											// ERROR_THIS_BUILD, ERROR_THAT_BUILD								
											error(ErrorCode);
											// An error code at any level prints its console
											// message through error() and marks the whole
											// comparison as failed.
											ip.setVariable(UPDATE_AVAIL_VAR, "WebVersionCompareFailed");
											break;
										}
									}
									else if (ErrorCode > ERROR_CODES_BEGIN)
									{
										// ERROR_THIS_RELEASE_SYMBOL, ERROR_THAT_RELEASE_SYMBOL,
										// ERROR_THIS_RELEASE_FORMAT, ERROR_THAT_RELEASE_FORMAT								
										error(ErrorCode);
										ip.setVariable(UPDATE_AVAIL_VAR, "WebVersionCompareFailed");
										break;
									}
								}
								else if (ErrorCode > ERROR_CODES_BEGIN)
								{
									// ERROR_THIS_MINOR, ERROR_THAT_MINOR								
									error(ErrorCode);
									ip.setVariable(UPDATE_AVAIL_VAR, "WebVersionCompareFailed");
									break;
								}
							}
							else if (ErrorCode > ERROR_CODES_BEGIN)
							{
								// ERROR_THIS_MAJOR, ERROR_THAT_MAJOR								
								error(ErrorCode);
								ip.setVariable(UPDATE_AVAIL_VAR, "WebVersionCompareFailed");
								break;
							}
						}
						else
						{
							// The two sides are checked separately, so when neither string has
							// four fields both messages print; either way the loop stops after
							// this line.
							if ( thisVersion.numOfFields() != 4)
							{
								// ERROR_THIS_VERSION_FORMAT
								int ErrorCode = ERROR_THIS_VERSION_FORMAT;
								error(ErrorCode);
								ip.setVariable(UPDATE_AVAIL_VAR, "WebVersionCompareFailed");
							}
							if ( thatVersion.numOfFields() != 4)
							{
								// ERROR_THAT_VERSION_FORMAT
								int ErrorCode = ERROR_THAT_VERSION_FORMAT;
								error(ErrorCode);
								ip.setVariable(UPDATE_AVAIL_VAR, "WebVersionCompareFailed");
							}
							break;
						}
					}
					else if ( fullVersion == null )
					{
						// ERROR_NULL_THIS_VERSION_STRING
						int ErrorCode = ERROR_NULL_THIS_VERSION_STRING;
						// Reached when $FULL_VERSION$ expands to null; this is reported the same
						// way as a failed compare.
						error(ErrorCode);
						ip.setVariable(UPDATE_AVAIL_VAR, "WebVersionCompareFailed");
						break;
					}
					else if ( webUpdateVersion == null )
					{
						// ERROR_NULL_THAT_VERSION_STRING
						int ErrorCode = ERROR_NULL_THAT_VERSION_STRING;
						error(ErrorCode);
						ip.setVariable(UPDATE_AVAIL_VAR, "WebVersionCompareFailed");
						break;
					}
					
				}			
			
			} 
			catch(IOException exception)
			{
				// toString() gives the exception class name plus its message, so the stored text
				// shows what kind of I/O failure happened.
				String msg = exception.toString();
				ip.setVariable(UPDATE_AVAIL_VAR, "WebVersionCompareFailed");
				ip.setVariable(CHECK_WEB_ERROR_VAR, "Error: " + msg);
			}			
			
	} // end install()
	
	
	/**
	 * Install only reads data and sets variables, and uninstall does nothing.
	 */
	public void uninstall(UninstallerProxy up)
		throws InstallException
	{
	}

	
	/**
	 * No progress text is supplied for install or uninstall.
	 */
	public String getInstallStatusMessage()
	{
		return "";
	}

	public String getUninstallStatusMessage()
	{
		return "";
	}

	/**
	 * Prints a fixed console line for each error code listed. Any other value, including the -1, 0
	 * and 1 comparison results, falls to default and prints nothing. It is static so that main()
	 * can call it without an instance.
	 */
	public static void error(int errorCode)
	{
		switch ( errorCode ) 
		{
			case ERROR_THIS_MAJOR:
			{	
				System.out.println("ERROR: Invalid Major Symbol in 'this' Version");
			}
			break;

			case ERROR_THAT_MAJOR:
			{	
				System.out.println("ERROR: Invalid Major symbol in WebUpdate Version");
			}
			break;

			case ERROR_THIS_MINOR:
			{	
				System.out.println("ERROR: Invalid Minor Symbol in 'this' Version");
			}
			break;

			case ERROR_THAT_MINOR:
			{	
				System.out.println("ERROR: Invalid Minor Symbol in WebUpdate Version");
			}
			break;

			case ERROR_THIS_RELEASE_SYMBOL:
			{	
				System.out.println("ERROR: Invalid Internal Release Symbol in 'this' Version");
			}
			break;

			case ERROR_THAT_RELEASE_SYMBOL:
			{	
				System.out.println("ERROR: Invalid Internal Release Symbol in WebUpdate Version");
			}
			break;
			
			case ERROR_THIS_RELEASE_FORMAT:
			{	
				System.out.println("ERROR: Invalid Internal Release Format in 'this' Version");
			}
			break;

			case ERROR_THAT_RELEASE_FORMAT:
			{	
				System.out.println("ERROR: Invalid Internal Release Format in WebUpdate Version");
			}
			break;
			
			case ERROR_THIS_BUILD:
			{	
				System.out.println("ERROR: Invalid Build Symbol in 'this' Version");
			}
			break;
			
			case ERROR_THAT_BUILD:
			{	
				System.out.println("ERROR: Invalid Build Symbol in WebUpdate Version");
			}
			break;
			
			case ERROR_NULL_THIS_VERSION_STRING:
			{	
				System.out.println("ERROR: 'this' Version String = null");
			}
			break;

			case ERROR_NULL_THAT_VERSION_STRING:
			{	
				System.out.println("ERROR: WebUpdate Version String = null");
			}
			break;
			
			case ERROR_THIS_VERSION_FORMAT:
			{	
				System.out.println("ERROR: Invalid Format in 'this' Version String");
			}
			break;
			
			case ERROR_THAT_VERSION_FORMAT:
			{	
				System.out.println("ERROR: Invalid Format in WebUpdate Version String");
			}
			break;
			
			default:
				break;
		}
		
	} //end error()
	
	
	/**
	 * Standalone run of the same decision tree. The installed version is hard-coded instead of
	 * read from $FULL_VERSION$, and outcomes are printed rather than stored in installer
	 * variables.
	 */
	public static void main(String[] args)
	{

		try
		{
			String fullVersion = new String("0.8.0.0");
			String line;
			String urlName = "ftp://ftp.vendor.example/public/product-upgrades/DSView/version.txt";
			URL url = new URL(urlName);
			InputStream   uin = url.openStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(uin));
			// Before comparing, both version strings are printed for each line read, which shows
			// exactly what the server returned.
			while ( (line = in.readLine()) != null )
			{
			
				String webUpdateVersion = line;
				System.out.println("This Version = " + fullVersion);
				System.out.println("WebUpdate Version = " + webUpdateVersion);
				if ( ( fullVersion != null ) && ( webUpdateVersion != null ) )
				{
						Version thisVersion = new Version(fullVersion);
						Version thatVersion = new Version(webUpdateVersion);
						
						if ( ( thisVersion.numOfFields() == 4 ) && ( thatVersion.numOfFields() == 4 ) )
						{
							// A return code above ERROR_CODES_BEGIN (99) means an error has occured
							int ErrorCode = 0;
							
							ErrorCode = thisVersion.compareMajorTo(thatVersion);
							if (ErrorCode == LESS)
							{
								// thisVersion < thatVersion
								System.out.println("A Newer WebUpdate Version is Available");
								break;
							} 
							else if (ErrorCode == GREATER)
							{
								// thisVersion > thatVersion
								System.out.println("NO WebUpdates Available.");
								break;
							}
							else if (ErrorCode == EQUAL)
							{
								// thisVersion == thatVersion
								ErrorCode = thisVersion.compareMinorTo(thatVersion);
								if (ErrorCode == LESS)
								{
									// thisVersion < thatVersion
									System.out.println("A Newer WebUpdate Version is Available");
									break;
								} 
								else if (ErrorCode == GREATER)
								{
									// thisVersion > thatVersion
									System.out.println("No WebUpdates Available");
									break;
								}
								else if (ErrorCode == EQUAL)
								{
									// thisVersion == thatVersion
									ErrorCode = thisVersion.compareReleaseTo(thatVersion);
									if (ErrorCode == LESS)
									{
										// thisVersion < thatVersion
										System.out.println("A Newer WebUpdate Version is Available");
										break;
									} 
									else if (ErrorCode == GREATER)
									{
										// thisVersion > thatVersion
										System.out.println("No WebUpdates Available");
										break;
									}
									else if (ErrorCode == EQUAL)
									{
										// thisVersion == thatVersion
										ErrorCode = thisVersion.compareBuildTo(thatVersion);
										if (ErrorCode == LESS)
										{
											// thisVersion < thatVersion
											System.out.println("A Newer WebUpdate Version is Available");
											break;
										} 
										else if (ErrorCode == GREATER)
										{
											// thisVersion > thatVersion
											System.out.println("No WebUpdates Available");
											break;
										}
										else if (ErrorCode == EQUAL)
										{
											// thisVersion == thatVersion
											System.out.println("This Version is Current.");
											break;
										}
										else if (ErrorCode > ERROR_CODES_BEGIN)
										{
											// ERROR_THIS_BUILD, ERROR_THAT_BUILD								
											error(ErrorCode);
											break;
										}
									}
									else if (ErrorCode > ERROR_CODES_BEGIN)
									{
										// ERROR_THIS_RELEASE_SYMBOL, ERROR_THAT_RELEASE_SYMBOL,
										// ERROR_THIS_RELEASE_FORMAT, ERROR_THAT_RELEASE_FORMAT								
										error(ErrorCode);
										break;
									}
								}
								else if (ErrorCode > ERROR_CODES_BEGIN)
								{
									// ERROR_THIS_MINOR, ERROR_THAT_MINOR								
									error(ErrorCode);
									break;
								}
							}
							else if (ErrorCode > ERROR_CODES_BEGIN)
							{
								// ERROR_THIS_MAJOR, ERROR_THAT_MAJOR								
								error(ErrorCode);
								break;
							}
						}
						else
						{
							if ( thisVersion.numOfFields() != 4)
							{
								// ERROR_THIS_VERSION_FORMAT
								int ErrorCode = ERROR_THIS_VERSION_FORMAT;
								error(ErrorCode);
							}
							if ( thatVersion.numOfFields() != 4)
							{
								// ERROR_THAT_VERSION_FORMAT
								int ErrorCode = ERROR_THAT_VERSION_FORMAT;
								error(ErrorCode);
							}
							break;
						}
				} // end if ( ( fullVersion != null ) && ( webUpdateVersion != null ) )
				else if ( fullVersion == null )
				{
						// ERROR_NULL_THIS_VERSION_STRING
						int ErrorCode = ERROR_NULL_THIS_VERSION_STRING;
						error(ErrorCode);
						break;
				}
				else if ( webUpdateVersion == null )
				{
						// ERROR_NULL_THAT_VERSION_STRING
						int ErrorCode = ERROR_NULL_THAT_VERSION_STRING;
						error(ErrorCode);
						break;
				}
			} // end while ( (line = in.readLine()) != null )
		} 
		catch(IOException exception)
		{
			// Only prints the failure; unlike install(), nothing records it for later steps.
			String msg = exception.toString();
			System.out.println( "Error: " + msg );
			System.out.println("Return Error to InstallAnywhere");
		}

	} // end main
	
} // end class
