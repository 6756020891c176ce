package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.AppliancesDb;
import com.valtarex.avworks.services.InterfaceAVWorksNMM;
import com.valtarex.avworks.services.NmmDb;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ThreadContinuous;

import java.util.HashMap;
import java.util.Iterator;

//------------------------------------------------------------------------------------------------
// ThreadDiscover
//------------------------------------------------------------------------------------------------
// Discover a range of addresses
//

class JPanelDiscoverWizardSearchingNetwork$ThreadDiscover
extends ThreadContinuous
{
  /**
   * The inclusive range this thread probes. currentAddress moves one step per performTask call.
   */
  long startAddress=0;
  long endAddress=0;
  long currentAddress=0;
  String snmpCommunity="public";
  // reference to the owning wizard page
  private final JPanelDiscoverWizardSearchingNetwork owner;

  JPanelDiscoverWizardSearchingNetwork$ThreadDiscover( JPanelDiscoverWizardSearchingNetwork owner, ThreadGroup threadGroup, int id, long startAddress, long endAddress, String snmpCommunity)
  {
    // The thread name carries the slice index so log lines can be matched to a slice.
    super( threadGroup, "DiscoveryThread_" + id, Thread.MAX_PRIORITY + id);
    this.owner= owner;
    this.startAddress = startAddress;
    this.endAddress = endAddress;
    this.snmpCommunity = snmpCommunity;
    this.currentAddress = this.startAddress;
  }


  //------------------------------------------------------------------------------------------------
  // Register this thread as running
  //------------------------------------------------------------------------------------------------
  protected void startUp()
  {
    // update status info
    synchronized( owner.threadCount)
    {
    	// The increment is done under the shared lock because every discovery thread changes this
    	// counter.
    	owner.threadCount[0]++;
    }
  }


  //------------------------------------------------------------------------------------------------
  // Main entry point
  //------------------------------------------------------------------------------------------------
  protected void performTask()
  {
    // verify if finished when checked
    if( this.currentAddress > this.endAddress)
    {
      // Past the end of the slice, the thread stops itself. Every address therefore gets exactly
      // one performTask pass.
      stopThread();
      return;
    }
  	
    try
  	{
	    String currentAddressString = com.valtarex.lib.net.IpAddress.getString( this.currentAddress);
	    Trace.logInfo( "DiscoverWizard-SearchingNetwork", "Searching "+currentAddressString);
  	    
	    try
	    {
		  // see if this address already stored in the database
		  if( AppliancesDb.isAddressDefined( currentAddressString)) {
			  Trace.logError( "DiscoverWizard-SearchingNetwork","Address is already defined in Database");
			  owner.addressProbed( currentAddressString, "already in database");
		  } else {
		      discoverAddress();
		  }
	    }
	    catch( ExceptionRequestFailed er)
	    {
          Trace.logError( "DiscoverWizard-SearchingNetwork","*** Unable to determine if address is already defined");
          owner.addressProbed( currentAddressString, "skipped due to error"); 
	    }
  	} 
  	catch (ExceptionInvalidArgument e)
	{
      e.printStackTrace();
      // No address string could be built, so the raw number is reported instead.
      owner.addressProbed( String.valueOf(this.currentAddress), "skipped due to error");
	}

    // The address advances after every outcome, including errors, so one failing address cannot
    // stall the loop.
    this.currentAddress++;
  }

  //------------------------------------------------------------------------------------------------
  // Connect to the remote address and create the device
  //------------------------------------------------------------------------------------------------
  protected void discoverAddress()
  {
    IpAddress ipAddress;
    InterfaceAVWorksNMM nmm;

    // prepare the address object
    try
    {
      ipAddress = new IpAddress( currentAddress);
    }
    catch( Exception e)
    {
      Trace.logError( "DiscoverWizard-SearchingNetwork", "*** Discover Address Failed");
      Trace.logError( "DiscoverWizard-SearchingNetwork", e.getMessage());
      owner.addressProbed( String.valueOf(currentAddress), "skipped due to program error");
      return;
    }

    // loop through the device types
    for( Iterator iterator = NmmDb.iterateNmms(); iterator.hasNext(); ) 
    {
      // get the nmm plugin for the device type
      nmm = (InterfaceAVWorksNMM) iterator.next(); 
  			
      try
      {
    	// preparing hash table containing snmp community or any other information user may add
        HashMap hashInfo = new HashMap();
        // Each plugin receives its own map, which holds only the community string.
        hashInfo.put("SnmpCommunity", snmpCommunity); //$NON-NLS-1$
		
    	// try to connect to the remote address using the nmm
        ApplianceInfo applianceInfo = nmm.discover( ipAddress, hashInfo); 
        Trace.logInfo( "DiscoverWizard-SearchingNetwork", "Found Appliance "+applianceInfo.getName());
        owner.discoveredAppliances.addElement( applianceInfo);
        owner.addressProbed( ipAddress.getString(), "discovered successfully");
        return;
      }
      catch( ExceptionNoValue e)
      {
        // no device found: keep looking through list
      }
      catch( ExceptionNotSupported e)
      {
        // not supported by this NMM: keep looking through list
      }
    }

    // Reached only when every plugin declined the address.
    owner.addressProbed( ipAddress.getString(), "no device found");
  }


  //------------------------------------------------------------------------------------------------
  // Cleanup
  //------------------------------------------------------------------------------------------------
  protected void cleanup()
  {
	Trace.logError( "DiscoverWizard-SearchingNetwork", this+" cleaning up");
	// Decremented under the same lock as startUp. notify wakes one thread waiting on the counter.
	synchronized ( owner.threadCount )
	{
		owner.threadCount[0]--;
		owner.threadCount.notify(); //notify anyone who was using this var.
	}

	// This value is read outside the lock, so it may already be outdated when it is logged.
	Trace.logInfo("DiscoverWizard","One DiscoverThread down, "+owner.threadCount[0]+" to go");
  }

}
