/*
 * Wizard page that searches the network for appliances that have no IP address yet and match the
 * product being added. When the page becomes active it resets the progress bar and starts a search
 * thread. That thread starts a ThreadProgress, which moves the bar through setProgress while
 * discovery runs. The search reads Network, SubnetMask and ProductInfo from the wizard's shared
 * values and filters and de-duplicates what it finds. It then either stores the matches as
 * NewAppliances and shows page 5, or fills the Finish values and shows page 13; the static
 * cancelled flag is read by both threads to cut the work short.
 */
package com.valtarex.avworks.nmm.aggregator;

import com.valtarex.avworks.services.AVWorksBranding;
import com.valtarex.avworks.services.ProductInfo;
import com.valtarex.avworks.services.Products;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.wizards.InterfaceWizardPanel;
import com.valtarex.lib.gui.wizards.JDialogWizard;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class JPanelAddWizardLocateNew extends JPanel implements InterfaceWizardPanel
{
	static ResourceManager resources = ResourceManager.getManager(
		"com.valtarex.avworks.nmm.aggregator.Res");
	private JDialogWizard wizard = null;
	private int pageID = -1;
	private String title = "";
	
	/**
	 * Default message argument, replaced in the constructor by the wizard's ProductType value
	 * before jbInit formats searchLabel with it.
	 */
	private Object[] productTypes = { "<PRODUCT TYPE>" };

	JWrappingLabel searchLabel = new JWrappingLabel();
	JWrappingLabel waitLabel = new JWrappingLabel();
	GridBagLayout layout = new GridBagLayout();
	JProgressBar progressBar = new JProgressBar();
	
	/**
	 * Shared by every instance and by both background threads; any nonzero value makes the search
	 * loop stop early and the progress thread wait for its stop signal.
	 */
	public static int cancelled = 0;

	public JPanelAddWizardLocateNew(JDialogWizard wizard, int id, String title)
		throws ExceptionConstructorFailed
	{
		this.wizard = wizard;
		this.pageID = id;
		this.title = title;
		// Must run before jbInit, because jbInit formats the search text with productTypes.
		this.productTypes = (Object[])wizard.getValue("ProductType");

		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			Trace.logError("JPanelAddWizardLocateNew", "Unable to initialize panel");
			throw new ExceptionConstructorFailed();
		}
		onInit();
	}
	void jbInit() throws Exception
	{
		searchLabel.setText(MessageFormat.format(resources.getString("JPanelAddWizardLocateNew_Network_search_for"),
			productTypes));
		
		setLayout(layout);

		waitLabel.setText(resources.getString("JPanelAddWizardLocateNew_Please_wait_"));
		add(searchLabel, new GridBagConstraints(0, 0, 1, 1, .5, 0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 0, 0));
		add(waitLabel, new GridBagConstraints(0, 1, 1, 1, .5, 0
			,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12,0,0,0), 0, 0));
		add(progressBar, new GridBagConstraints(0, 2, 1, 1, 0, .5
			,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12,0,0,0), 150, 0));
	}
	public String getTitle()
	{
		return title;
	}
	public int getID()
	{
		return pageID;
	}
	public void onInit()
	{
	}
	
	/**
	 * Posts the update to the Swing event thread, so ThreadProgress can call this from its own
	 * thread. A value within the bar's maximum is shown and kept while cancelled is 0. A value
	 * above the maximum, or any value once cancelled is nonzero, is logged as unexpected and the
	 * bar jumps to the maximum; for example 120 with maximum 100 shows 100.
	 */
	public void setProgress(final int progressValue)
	{
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					int max = progressBar.getMaximum();
					
					if (progressValue <= max)
					{
						Trace.logInfo("JPanelAddWizardLocateNew", 
							"Progress=" + progressValue);
						progressBar.setValue(progressValue);
						if (cancelled == 0)
						{
							return;
						}
					}
					Trace.logInfo("JPanelAddWizardLocateNew", 
						"Unexpected Progress=" + progressValue);
					progressBar.setValue(max);
				}
			});
	}

	public void onSetActive()
	{
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					// The short name goes into the finish header and the long name into the finish
					// status text, each wrapped as a single MessageFormat argument.
					String nameShort = AVWorksBranding.getApplianceName(true);
					String nameLong = AVWorksBranding.getApplianceName(false);
					Object[] name1 = { nameShort };
					Object[] name2 = { nameLong };
					Trace.logInfo("JPanelAddWizardLocateNew", "Locate New Page Set Active");
					wizard.setWizardButtons(8);
					wizard.setDefaultButton(8);
					
					try 
					{
						// Sets the range to 0..100 so the values ThreadProgress sends, which top
						// out at 100, stay within the maximum.
						progressBar.setMinimum(0);
						progressBar.setMaximum(100);
						progressBar.setValue(0);
					}
					catch (Exception e)
					{
					}
					
					//set private vars for thread
					final IpAddress network = (IpAddress)wizard.getValue("Network");
					final IpAddress subnetMask = (IpAddress)wizard.getValue("SubnetMask");
					final ProductInfo productInfo  = (ProductInfo)wizard.getValue("ProductInfo");
					
					// Discovery blocks, so it runs on its own thread rather than the event thread;
					// network, subnetMask and productInfo are copied to final locals above so this
					// runnable can read them.
					Thread thread = new Thread(
						new Runnable()
						{
							public void run()
							{
								Trace.logInfo("JPanelAddWizardLocateNew", "Locate New Search Thread created");

								AidpSession aidpSession = null;
								JPanelAddWizardLocateNew.ThreadProgress tProgress = 
									new JPanelAddWizardLocateNew.ThreadProgress(); 
								Trace.logInfo("JPanelAddWizardLocateNew", "Starting Search Progress Thread");
								// Started before discovery so the bar moves while discover()
								// blocks; the finally block stops it on every exit path.
								tProgress.start();
								Trace.logInfo("JPanelAddWizardLocateNew", 
									"Searching for new DSRs on Subnet " + network.getString());
								try
								{
									aidpSession = new AidpSession(network.getLong(), subnetMask.getLong());
									AidpDiscoverInfo[] rawDiscoveredInfo = aidpSession.discover();
									// An empty result goes straight to the unsuccessful finish
									// page 13, with the Back-to-retry text and button set 5.
									if (rawDiscoveredInfo.length == 0)
									{
										Trace.logError("JPanelAddWizardLocateNew", "No DSRs found");
										wizard.putValue("FinishHeader", 
											MessageFormat.format(resources.getString(
											"JPanelAddWizardLocateNew_New_Wizard_Unsuccessful"), name1));
										wizard.putValue("FinishExclamation", new Boolean(true));
										wizard.putValue("FinishStatus", 
											MessageFormat.format(resources.getString(
											"JPanelAddWizardLocateNew_No_new_0_were_found_"), name2));
										wizard.putValue("FinishClose",
											resources.getString("JPanelAddWizardLocateNew_Click_Back_to_retry"));
										wizard.putValue("FinishButtons", new Integer(5));
										wizard.showPage(13);
										return;
									}
									else
									{
										//check if correct type
										Vector matchingInfo = new Vector();
										for (int i = 0; i < rawDiscoveredInfo.length; i++)
										{
											IpAddress IPforFunction = rawDiscoveredInfo[i].getIpAddress();
											long ipVal = IPforFunction.getLong();
											// Both 0 and 0xFFFFFFFF count as having no address;
											// appliances with any other address are only logged
											// below.
											if (ipVal == 0 || ipVal == 0xFFFFFFFFL) 
											{
												//only appliances without an IP address are candidates
												Trace.logInfo("JPanelAddWizardLocateNew", "DSR " + 
													rawDiscoveredInfo[i].getMacAddress().getString() +
													" DOES NOT have an IP address");
												
												int aidpType = 
													Products.getProductIDForModelType(rawDiscoveredInfo[i].getModel());
												
												Trace.logInfo("JPanelAddWizardLocateNew", "AIDP Type=" + aidpType
													+ " Adding Type=" + productInfo.getID());
													
												// Bit 0x8000 of the model marks an OEM unit; numOem
												// becomes 1 for an OEM unit and 2 when its OEM ID
												// also matches the vendor.
												int isOem = rawDiscoveredInfo[i].getModel() & 0x8000;
												
												int numOem = 0;
												if (isOem == 0x8000) 
												{
													numOem = 1;
												}
												
												boolean isOemSameVendor = false;
												if (numOem != 0)
												{
													// Bits 10 to 14 hold the OEM ID. For model 0x8C00
													// the mask gives 0x0C00 and the shift gives 3, which
													// is compared to the OEM type of the vendor in
													// productInfo.
													int oemID = rawDiscoveredInfo[i].getModel() & 0x7c00;
													oemID >>= 10;
													int vendorOemID = Products.getOemTypeByVendor(
														productInfo.getVendor());
													if (oemID == vendorOemID)
													{
														isOemSameVendor = true;
														numOem = 2;
													}
												}
												//if same as addType then add
												//or Oem matches Vendor that it was triggered by
												if (aidpType == productInfo.getID() ||
													isOemSameVendor)
												{
													//Check the list for duplicates by MAC address
													boolean addToList = true;
													// Only appliances whose product ID equals the one
													// being added, or OEM units of the same vendor, get
													// here; the MAC check keeps the first entry when
													// discovery reports one appliance twice.
													if (matchingInfo.size() > 0)
													{
														String macForFunction =
															rawDiscoveredInfo[i].getMacAddress().getString();
														
														for (int j = 0; j < 
															matchingInfo.size(); j++)
														{
															if (((AidpDiscoverInfo)
																matchingInfo.elementAt(j)
																).getMacAddress().getString().equals
																(macForFunction))
															{
																//if same MAC then don't add
																addToList = false;
																break;
															}
														}
													}
													if (addToList)
													{
														matchingInfo.addElement(rawDiscoveredInfo[i]);
													}
												}
											}
											else
											{
												Trace.logInfo("JPanelAddWizardLocateNew", "DSR " + 
													rawDiscoveredInfo[i].getMacAddress().getString() +
													" Address=" + IPforFunction.getString());
											}
											// Checked after each appliance, so a cancel keeps the
											// matches collected so far and still goes on to the
											// result pages.
											if (cancelled != 0) {
												break;
											}
										}
										//something in the matching list
										if (matchingInfo.size() > 0)
										{
											//moving to choices page
											AidpDiscoverInfo[] a = 
												new AidpDiscoverInfo[matchingInfo.size()];
											// Copied into a typed array so NewAppliances holds an
											// AidpDiscoverInfo[].
											matchingInfo.copyInto(a);
											wizard.putValue("NewAppliances", a);
											wizard.showPage(5);
											return;
										}
										else
										{
											//nothing to add
											Trace.logInfo("JPanelAddWizardLocateNew", "No NEW DSRs found");
											wizard.putValue("FinishHeader", 
												MessageFormat.format(resources.getString(
												"JPanelAddWizardLocateNew_New_Wizard_Unsuccessful"), name1));
											wizard.putValue("FinishExclamation", new Boolean(true));
											wizard.putValue("FinishStatus", 
												MessageFormat.format(resources.getString(
												"JPanelAddWizardLocateNew_No_new_0_were_found_"), name2));
											wizard.putValue("FinishClose",
												resources.getString("JPanelAddWizardLocateNew_Click_Back_to_retry"));
											wizard.putValue("FinishButtons", new Integer(5));
											wizard.showPage(13);
											return;
										}
									}
								}
								catch (Exception e)
								{
									// Any failure during discovery or filtering ends on the same
									// unsuccessful finish page as finding nothing.
									Trace.logError("JPanelAddWizardLocateNew", 
										"Failed to locate new DSRs", e);
									wizard.putValue("FinishHeader", 
										MessageFormat.format(resources.getString(
										"JPanelAddWizardLocateNew_New_Wizard_Unsuccessful"), name1));
									wizard.putValue("FinishExclamation", new Boolean(true));
									wizard.putValue("FinishStatus", 
										MessageFormat.format(resources.getString(
										"JPanelAddWizardLocateNew_No_new_0_were_found_"), name2));
									wizard.putValue("FinishClose",
										resources.getString("JPanelAddWizardLocateNew_Click_Back_to_retry"));
									wizard.putValue("FinishButtons", new Integer(5));
									wizard.showPage(13);
									return;
								}
								finally
								{
									// Sets the stop flag; the progress thread then leaves its loop
									// and pushes the bar to 100.
									tProgress.stopThread();
								}
							}
						});
					Trace.logInfo("JPanelAddWizardLocateNew", "Starting Search Existing Thread");
					thread.start();
				}
			});
	}
	
	public int onNext()
	{
		// Returns -1 rather than a page ID; the page moves on through the showPage calls in the
		// search thread.
		return -1;
	}
	public int onBack()
	{
		return wizard.getPreviousPageID();
	}
	public boolean onFinish()
	{
		return true;
	}
	public void onDestroy()
	{
	}
	
	//thread to constantly update progress bar
	class ThreadProgress extends Thread 
	{ 
		boolean stopThread=false; 
		
		public void stopThread() 
		{ 
			stopThread=true; 
		} 
		
		/**
		 * Passes 0 to 79 step the bar from 0 to 79 with 10 ms sleeps. Passes 80 to 99 show 80 and
		 * sleep 5 s each, and pass 100 steps 90 to 95 one second apart. Later passes fall back to
		 * the else branch and show 80 every 5 s until stopped. Leaving the loop always ends with
		 * setProgress(100).
		 */
		public void run() 
		{ 
			int count=0;
			int ten = 10;
			int counton100 = 0;
			
			while (!stopThread) 
			{ 
				if (counton100 == 100) 
				{
					if (!stopThread) 
					{
						for (int pr = 90; pr <= 95; pr++) 
						{
							setProgress(pr);
							
							//slow progress down
							try	{
								Thread.sleep(1000);
							}
							catch(Exception ex){
							}
						}
					}
				}
				else 
				{
					setProgress(count);
					
					if (count < 80) 
					{
						count++;
						try
						{
							sleep(ten);
						}
						catch(Exception ex){}
					}
					else 
					{
						//slow progress a lot down
						try
						{
							sleep(5000);
							ten = 1000;
						}
						catch(Exception ex){}
					}
					// After a cancel the thread stops advancing and polls once a second until
					// stopThread is set, then breaks so the final setProgress(100) runs.
					if (cancelled != 0) 
					{
						try {
							while (stopThread != true) {
								sleep(1000);
							} 
							break;
						} 
						catch(Exception ex){
						}
					}
				}
				counton100++;
			}
			setProgress(100);
		} 
	} 
}
