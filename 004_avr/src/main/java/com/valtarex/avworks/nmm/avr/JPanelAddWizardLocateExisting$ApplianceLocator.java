package com.valtarex.avworks.nmm.avr;

import com.valtarex.avworks.nmm.common.AsmpConnection;
import com.valtarex.avworks.nmm.common.DiscoverInfo;
import com.valtarex.avworks.nmm.common.DiscoveryXmlHandler;
import com.valtarex.avworks.nmm.common.XmlDiscoveryInfo;
import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ApplianceInfo;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.snmp.VarBind;

import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.HashMap;

/**
 * Runs one lookup of a single address on a worker thread. It stores results in the wizard's values
 * and chooses the page to show next.
 */
class JPanelAddWizardLocateExisting$ApplianceLocator implements Runnable 
{ 
	String address;
	private final JPanelAddWizardLocateExisting panel;
	public JPanelAddWizardLocateExisting$ApplianceLocator (JPanelAddWizardLocateExisting p, String addr)
	{
		panel = p;
		address = addr; 
	}
	public void run() 
	{
		Trace.logInfo ("DsAddWizard", "Locate Existing search thread started");
		
		// The progress thread is started before the blocking discovery and stopped once
		// getApplianceInfo returns.
		JPanelAddWizardLocateExisting.ThreadProgress progress = new JPanelAddWizardLocateExisting.ThreadProgress(panel);
		Trace.logInfo ("DsAddWizard", "Starting Search Progress Thread");
		progress.start();
        
		// Do the discovery
		getApplianceInfo(address);
		
		// Stop the progress thread
		progress.stopThread();
		
		Trace.logInfo ("DsAddWizard", "Locate Existing search thread stopped");
	}

	/**
	 * Discover and verify appliance type and add properties to the
	 * Dialog Data
	 */
	public boolean getApplianceInfo(String ipAddress) 
	{	
		Trace.logInfo ("DsAddWizard", "Searching for existing DSR at "+ipAddress);
		try {
			// Resolving the address comes first. If it cannot be resolved, no protocol is tried
			// and the outer catch shows page 10.
			InetAddress ia = InetAddress.getByName(ipAddress);
		    // First try with XML discovery
			try {        	
				// The order is XML, then ASMP, then AIDP. Only an exception moves on to the next
				// protocol. A false return, such as a wrong type, ends the search.
				return discoverViaXml(ipAddress);
		    } catch (Exception e) 
		    {
		    	// Then try with ASMP discovery
		    	try {
		    		return discoverViaAsmp(ia);
		    	} catch (Exception e1) {
		    		// Next, try with AIDP discovery
		    		return discoverViaAidp(ia);
		    	}
		    }
		     
		} catch (Exception e) {
			Trace.logError ("DsAddWizard", "Error obtaining information from applinace", e);
		}
		
		// Show the discovery failed page
		panel.wizard.showPage(10);
		return false;
	}
	
	private boolean discoverViaXml(String ipAddress) throws IOException, ExceptionRequestFailed
	{
		// Read the discovery XML from the unit
		// If this request fails, a ExceptionRequestFailed will be thrown. 
		// In that case, the caller tries ASMP and then AIDP discovery
		XmlDiscoveryInfo discoveryInfo;
		HashMap<String,Object> discoveryParms = null;
		try {
			discoveryParms = new HashMap<String,Object>();
			DiscoveryXmlHandler.getXmlDiscoverProperties(discoveryParms);
			discoveryParms.put("IncludeOfflineRips", new Boolean(false));
			discoveryInfo = DiscoveryXmlHandler.readDiscoveryXml(ipAddress, discoveryParms);
	
		} catch (ExceptionRequestFailed er) {
			Trace.logInfo ("DsAddWizard", "Unit not found via discoverXml "+ipAddress);
			// Rethrowing makes the caller fall back to ASMP. An IOException from the read also
			// propagates and has the same effect.
			throw new ExceptionRequestFailed(er.getMessage());
		}
			
		// Prepare to check that the product type found matches what was selected
		ProductInfo productInfo = (ProductInfo) panel.wizard.getValue("ProductInfo");
		String wrongName = AVWorksBranding.getApplianceName(true/*shortName*/);
		Object[] wrongParms = {wrongName};
	
		
		// Check to see if the appliance we found is the right type
		Trace.logInfo ("DsAddWizard", "Product ID="+discoveryInfo.getType());

		// Verify we found the correct type of selected appliance
		try {
			// XML matches on the type name, ignoring case. A null type or a missing ProductInfo
			// throws here and is handled as a wrong type.
			if (discoveryInfo.getType().equalsIgnoreCase(productInfo.getName())) {
				// Correct Type, switch to instance
				discoveryInfo.setProductID(productInfo.getID());
				
			} else {
				// Not the same type, throw exception
				Trace.logInfo ("DsAddWizard", 
							   "Unit found, not correct type " +
							   "Found Type=" + discoveryInfo.getProductID() + " "+
							   "Adding Type=" + productInfo.getID());
				// Thrown only to reach the shared wrong-type handler below. It never leaves this
				// method.
				throw new ExceptionRequestFailed ();
			}
		} catch (Exception e) {
			// Wrong type of appliance, notify user
			panel.wizard.putValue("FinishHeader", 
								  MessageFormat.format(
									  JPanelAddWizardLocateExisting.resourceManager.getString("JPanelAddWizardLocateExisting_New_Wizard_Unsuccessful"),
									  wrongParms));
			// All Finish* values are stored before page 13 is shown. Returning false, rather than
			// throwing, keeps the caller from trying ASMP or AIDP.
			panel.wizard.putValue("FinishExclamation", new Boolean (true));
			panel.wizard.putValue("FinishStatus",
								  MessageFormat.format(
									  JPanelAddWizardLocateExisting.resourceManager.getString("JPanelAddWizardLocateExisting_A_unit_responded_but_not_type"),
									  panel.productType));
			panel.wizard.putValue("FinishClose", JPanelAddWizardLocateExisting.resourceManager.getString("JPanelAddWizardLocateExisting_Click_Finish_to_exit_") );
			panel.wizard.putValue("FinishButtons", new Integer(5) );
			// Show the finish page
			panel.wizard.showPage(13);
			return false;
		}
		
		// We found what looks like an appliance, notify user
		panel.wizard.putValue("MacAddress", discoveryInfo.getMacAddr());
		panel.setStatusMessage(MessageFormat.format(
			JPanelAddWizardLocateExisting.resourceManager.getString("JPanelAddWizardLocateExisting_Found_Appliance"),
			panel.productType));
		Trace.logInfo ("DsAddWizard", "Found Appliance MAC=" + discoveryInfo.getMacAddr());
		Trace.logInfo ("DsAddWizard", "Product ID =" + productInfo.getID());		
		Trace.logInfo ("DsAddWizard", "Product Type =" + productInfo.getName());
				
		// This path stores the XmlDiscoveryInfo itself under "ApplianceInfo". The ASMP and AIDP
		// paths store an ApplianceInfo built below.
		panel.wizard.putValue("ApplianceInfo", discoveryInfo);
		
		// Show the appliance properties page
		panel.wizard.showPage(11);
		
		return true;	
	}
	
	private boolean discoverViaAsmp(InetAddress ipAddress) throws Exception 
	{
		AsmpConnection asmpConnection = new AsmpConnection();
		
		try {
			// If the open fails, the session is closed before rethrowing so that the caller moves
			// on to AIDP.
			asmpConnection.openAnonymousConnection(ipAddress);
		}catch (Exception e){
			asmpConnection.closeAsmpSession();
			throw new ExceptionRequestFailed(e);
		}	
    	
		AvrAsmpHelper avrHelper = new AvrAsmpHelper(asmpConnection);
    	
		// RIP and server info are read only after the type check passes. Exceptions from these
		// reads reach the caller, which then tries AIDP.
		if (getApplianceInfo(avrHelper.discover()))
    	{
			AvrRipInfo[] ripInfo = AvrSnmpHelper.getRipInfo(asmpConnection);
			panel.wizard.putValue("RipInfo", ripInfo);
	    	
			AvrServerInfo[] serverInfo = AvrSnmpHelper.getServerInfo(asmpConnection);
			panel.wizard.putValue("ServerInfo", serverInfo);
			    	
		    // Show the appliance properties page
		    panel.wizard.showPage(11);
		    asmpConnection.closeAsmpSession();
		    return true;
    	}
		asmpConnection.closeAsmpSession();
		return false;
	}
	
	private boolean discoverViaAidp(InetAddress ipAddress) throws IOException, ExceptionRequestFailed 
	{
		AidpSession aidpSession = new AidpSession(ipAddress);

		// Run Discovery looking for an appliance
		AidpDiscoverInfo[] applianceList = aidpSession.discover();
		// Exactly one responder is required. Zero or several both show page 10 and return false,
		// with no further protocol tried.
		if (applianceList.length == 0)
		{
			Trace.logInfo ("DsAddWizard", "NOTE: NO DSRs WERE FOUND");
			panel.wizard.showPage(10);
			return false;
		}
		if (applianceList.length != 1)
		{
			Trace.logError ("DsAddWizard", "Too many DSRs found. NumFound=" + applianceList.length);
			panel.wizard.showPage(10);
			return false;
		}
		
		try 
		{
			// sysName from this SNMP get becomes the appliance name unless it is blank.
			VarBind hostName = new VarBind ("mib-2.system.sysName.0");
			if (!aidpSession.snmpGet (hostName))
			{
				Trace.logError ("DsAddWizard", "Unable to obtain appliance MIB-II system vars");
				panel.wizard.showPage(10);
				return false;
			}
			
			String applName = hostName.getStringValue();
			
			if(!getApplianceInfo(new DiscoverInfo(applianceList[0], applName)))
				return false;
			
			// Uses the address from the AIDP reply, not the address that was entered.
			AvrRipInfo[] ripInfo = AvrAidpHelper.getRipInfo(applianceList[0].getIpAddress().toString());
			panel.wizard.putValue("RipInfo", ripInfo);
	    	
			AvrServerInfo[] serverInfo = AvrAidpHelper.getServerInfo(applianceList[0].getIpAddress().toString());
			panel.wizard.putValue("ServerInfo", serverInfo);
			    	
		    // Show the appliance properties page
		    panel.wizard.showPage(11);
		    
		} catch (Exception e)
		{
			Trace.logError("JPanelAddWizardLocateExisting", "discoverViaAidp("+ipAddress+")", e);
			// The wrapped exception reaches the outer catch in getApplianceInfo, which logs it and
			// shows page 10.
			throw new ExceptionRequestFailed(e);
		}	
    	
		return true;
	}
			
	private boolean getApplianceInfo(DiscoverInfo info) throws IOException, ExceptionRequestFailed 
	{
		// Prepare to check that the product type found matches what was selected
		ProductInfo productInfo = (ProductInfo) panel.wizard.getValue("ProductInfo");
		String wrongName = AVWorksBranding.getApplianceName(true/*shortName*/);
		Object[] wrongParms = {wrongName};
		
		// Check to see if the appliance we found is the right type
		Trace.logInfo ("DsAddWizard", "Product ID="+info.getProductID());

		// Verify we found the correct type of selected appliance
		try {
			// Unlike the XML path, this path matches on numeric product ID.
			if (info.getProductID() != productInfo.getID())
			{
				Trace.logInfo ("DsAddWizard","Unit found, not correct type "+
						       "Found Type=" + info.getProductID() + " "+
						       "Adding Type=" + productInfo.getID());
				throw new ExceptionRequestFailed ();
			}
		} catch (Exception e) 
		{
			// Wrong type of appliance, notify user
			panel.wizard.putValue("FinishHeader", 
							MessageFormat.format(
								JPanelAddWizardLocateExisting.resourceManager.getString("JPanelAddWizardLocateExisting_New_Wizard_Unsuccessful"),
								wrongParms));
			panel.wizard.putValue("FinishExclamation", new Boolean (true));
			panel.wizard.putValue("FinishStatus",
							MessageFormat.format(
								JPanelAddWizardLocateExisting.resourceManager.getString("JPanelAddWizardLocateExisting_A_unit_responded_but_not_type"),
								panel.productType));
			panel.wizard.putValue("FinishClose", JPanelAddWizardLocateExisting.resourceManager.getString("JPanelAddWizardLocateExisting_Click_Finish_to_exit_") );
			panel.wizard.putValue("FinishButtons", new Integer(5) );
			// Show the finish page
			panel.wizard.showPage(13);
			return false;
		}
		
		// We found what looks like an appliance, notify user		
		MacAddress mac = info.getMacAddress();
		panel.wizard.putValue("MacAddress", mac);
		panel.setStatusMessage(MessageFormat.format(
			JPanelAddWizardLocateExisting.resourceManager.getString("JPanelAddWizardLocateExisting_Found_Appliance"),
			panel.productType));
		Trace.logInfo ("DsAddWizard", "Found Appliance MAC=" + info.getMacAddress().getString());
		Trace.logInfo ("DsAddWizard", "Product ID =" + productInfo.getID());		
		Trace.logInfo ("DsAddWizard", "Product Type =" + productInfo.getName());
		
		String sysName = info.getName();
		Trace.logInfo ("DsAddWizard", "Appliance Name=" + sysName);

		panel.setStatusMessage(MessageFormat.format(
			JPanelAddWizardLocateExisting.resourceManager.getString("JPanelAddWizardLocateExisting_Reading_Appliance_info"),
			panel.productType));

		// If the unit doesn't have a SysName
		// Make one up using the end of the MAC string
		if (sysName.length() == 0) 
		{
			Trace.logInfo ("DsAddWizard", "SysName was blank");
			// Keeps the text from index 9 onward. For "00:11:22:33:44:55" this gives "33:44:55". A
			// string shorter than 9 characters throws.
			String macString = info.getMacAddress().getString().substring(9);
			Trace.logInfo ("DsAddWizard", "Type="+productInfo.getName()+ " MAC="+macString);
			sysName = productInfo.getName() + " " + macString;
			Trace.logInfo ("DsAddWizard", "Default SysName=" + sysName);
		}
	
		// Make sure the sysName is unique
		String uniqueName = Unit.getUniqueName(sysName);
		Trace.logInfo ("DsAddWizard", "Unique Appliance Name=" + uniqueName);
		ApplianceInfo ai =
			new ApplianceInfo(
				0,
				uniqueName, // appliance name
				productInfo.getName(), // type
				productInfo.getID(), // product id
				"",
				info.getIpAddress().toString(), // ipAddress
				"",
				"",
				productInfo.getNmmID(), // nmmID
				true
			);
		
		panel.wizard.putValue("ApplianceInfo", ai);
		
		return true;
	}
}
