package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

public class AVWorksEventBroadcaster
{
    /**
     * Each entry pairs one listener with its event list. The same listener may be added more than
     * once, and removeListener removes all its entries.
     */
    private static Vector registeredListeners = new Vector();

    /**
     * Indexed by event code for logging in fireEvent, so a new code needs a new name at its index,
     * or the log lookup throws.
     */
    public static final String[] eventNames = {
        "",  // 0 isn't used as an event code
        "DATABASE_MODIFIED",
        "DATABASE_SERVERS_MODIFIED",
        "DATABASE_APPLIANCES_MODIFIED",
        "DATABASE_CUSTOM_FIELD_LABELS_MODIFIED",
        "DATABASE_LOADED",
        "DATABASE_APPLIANCES_DELETED",
        "DATABASE_APPLIANCES_ADDED",
        "DATABASE_SERVERS_DELETED",
        "DATABASE_SERVERS_ADDED",
        "APPLIANCE_RESYNCHRONIZED",
        "DATABASE_UNITS_MODIFIED",
        "DATABASE_FOLDER_MODIFIED",
        "DATABASE_SERVERS_MERGED"
        };

    /**
     * Add a listener who will listen for notification of the specified events.
     * @param aListener reference to the listener.
     * @param aEventList list of interested events.
     * @exception ExceptionInvalidArgument if any of the parameters are null or if the
     * event list length is zero.
     */
    public static synchronized void addListener(InterfaceAVWorksEventBroadcasterListener aListener, int[] aEventList) throws ExceptionInvalidArgument
    {
        if((aListener == null) || (aEventList == null) || (aEventList.length == 0))
        {
            Trace.logError("AVWorksEventBroadcaster:addListener()", "invalid parameter");
            throw(new ExceptionInvalidArgument());
        }

        registeredListeners.addElement(new AVWorksEventBroadcasterRegisteredListener(aListener, aEventList));
        Trace.logInfo("AVWorksEventBroadcaster:addListener()", "added an event listener");
    }

    /**
     * Add a listener who will listen for notification of the specified event.
     * @param aListener reference to the listener.
     * @param aEventID the interested event.
     * @exception ExceptionInvalidArgument if aListener is null.
     */
     public static synchronized void addListener(InterfaceAVWorksEventBroadcasterListener aListener, int aEventID) throws ExceptionInvalidArgument
     {
         if(aListener == null)
         {
             Trace.logError("AVWorksEventBroadcaster:addListener()", "invalid parameter");
             throw(new ExceptionInvalidArgument());
         }

        // The single id is not checked against eventNames. A listener on an unknown id is simply
        // never notified.
        int aEventList[] = new int[1];
        aEventList[0] = aEventID;

        registeredListeners.addElement(new AVWorksEventBroadcasterRegisteredListener(aListener, aEventList));
        Trace.logInfo("AVWorksEventBroadcaster:addListener()", "added an event listener");
    }

    /**
     * Remove a listener that was previously added.
     * @param aListener reference to the listener.
     * @exception ExceptionInvalidArgument if aListener is null.
     */
    public static synchronized void removeListener(InterfaceAVWorksEventBroadcasterListener aListener) throws ExceptionInvalidArgument
    {
        if(aListener == null)
        {
            Trace.logError("AVWorksEventBroadcaster:removeListener()", "invalid parameter");
            throw(new ExceptionInvalidArgument());
        }

        // Removal shifts later entries down, so the index is stepped back to avoid skipping the
        // next entry.
        for(int i = 0; i < registeredListeners.size(); i++)
        {
            AVWorksEventBroadcasterRegisteredListener registeredListener = (AVWorksEventBroadcasterRegisteredListener)registeredListeners.elementAt(i);
            if(registeredListener.getListener() == aListener)
            {
                registeredListeners.removeElement(registeredListener);
                Trace.logInfo("AVWorksEventBroadcaster:removeListener()", "removed an event listener");
                // Stay on this index, which now holds the next entry.
                i--;
            }

            if(AVWorksBranding.debugBreak) break;
        }
    }

    /**
     * Fire an event to registered listeners.
     * @param aSender reference to object firing the event.
     * @param aEventID ID of event.
     */
    private static void fireEvent(Object aSender, int aEventID)
    {
        boolean debugBreak = AVWorksBranding.debugBreak;

        // Use a clone so we don't have to hold up the sync or worry about
        // anyone messing with the list while we're firing.
        Vector listenerList = null;
        // Only the copy is made under the lock. A listener added or removed during delivery
        // affects only later events.
        synchronized(registeredListeners)
        {
            listenerList = (Vector)registeredListeners.clone();
        }

        // Step through the clone, looking for ones that listen to the event.
        for(int i = 0; i < listenerList.size(); i++)
        {
            AVWorksEventBroadcasterRegisteredListener registeredListener = (AVWorksEventBroadcasterRegisteredListener)listenerList.elementAt(i);

            int[] eventList = registeredListener.getEventList();
            for(int j = 0; j < eventList.length; j++)
            {
                if(aEventID == eventList[j])
                {
                    // Create a thread for the listener notification since any one of them could
                    // take a while and we don't want to block the firing thread.
                    final Object sender = aSender;
                    final int eventID = aEventID;
                    final InterfaceAVWorksEventBroadcasterListener listener = registeredListener.getListener();
                    // Each notification gets its own thread, so delivery order between listeners
                    // is not defined, and a listener's exceptions never reach the firing thread.
                    Thread t = new Thread (new Runnable()
                    {
                        public void run()
                        {
                            listener.doHandleEvent(sender, eventID);
                        }
                    });

                    t.start();

                    // An event id of 0 or past the table gives a blank name or an
                    // ArrayIndexOutOfBoundsException here, after the thread has already started.
                    Trace.logInfo("AVWorksEventBroadcaster:fireEvent()", "fired " + eventNames[eventID]);

                    // Stops at the first match, so a listener that repeats an event id in its list
                    // is notified only once per event.
                    break;
                }

                if(debugBreak) break;
            }

            if(debugBreak) break;
        }
    }

    /**
     * Does nothing; no event is fired for a general database modification.
     */
    public static void fireDatabaseModifiedEvent()
    {
    }


    /**
     * Fire an event to registered listeners indicating the database has been loaded
     */
    public static void fireDatabaseLoadedEvent()
    {
        fireEvent(null, 5);
    }

    /**
     * Fire an event to registered listeners indicating the database appliances have been modified.
     */
    public static void fireDatabaseAppliancesModifiedEvent(UnitInfo[] aUnitInfos)
    {
        if((aUnitInfos != null) && (aUnitInfos.length > 0))
        {
            fireEvent(aUnitInfos, 3);
        }
    }

    /**
     * Fire an event to registered listeners indicating the database servers have been modified.
     */
    public static void fireDatabaseServersModifiedEvent(UnitInfo[] aUnitInfos)
    {
        if((aUnitInfos != null) && (aUnitInfos.length > 0))
        {
            fireEvent(aUnitInfos, 2);
        }
    }

    /**
     * Fire an event to registered listeners indicating the database custom field labels have been modified.
     * @param aCustomFieldIDs array of custom field ids that have been modified.
     */
    public static void fireDatabaseCustomFieldLabelsModifiedEvent(int[] aCustomFieldIDs) throws ExceptionInvalidArgument
    {
        if((aCustomFieldIDs == null) || (aCustomFieldIDs.length == 0))
        {
            Trace.logError("AVWorksEventBroadcaster:fireDatabaseCustomFieldLabelsModifiedEvent", "invalid parameter");
            throw(new ExceptionInvalidArgument());
        }

        fireEvent(aCustomFieldIDs, 4);
    }

    private static ArrayList deletedAppliances;

    /**
     * Fire an event to registered listeners indicating the database appliances have been deleted.
     */
    public synchronized static void fireDatabaseAppliancesDeletedEvent()
    {
        // Sends everything gathered by appendDeletedAppliances as one event, then clears the batch
        // so the next one starts empty.
        if((deletedAppliances != null) && (deletedAppliances.size() > 0))
        {
            fireEvent(
                deletedAppliances.toArray(new UnitInfo[]{}),
                6);
        }
        // Cleared even when nothing was sent, so an empty batch leaves no state behind.
        deletedAppliances = null;
    }

    private synchronized static void startDeletedAppliancesEvent()
    {
        if(deletedAppliances == null)
        {
            deletedAppliances = new ArrayList();
        }
    }

    public synchronized static void appendDeletedAppliances(UnitInfo[] aDeletedAppliances)
    {
        if(deletedAppliances == null)
        {
            startDeletedAppliancesEvent();
        }

        // A null array throws a NullPointerException here, and the batch is left as it was.
        deletedAppliances.addAll(Arrays.asList(aDeletedAppliances));
    }

    /**
     * Fire an event to registered listeners indicating the database appliances have been added.
     */
    public static void fireDatabaseAppliancesAddedEvent(UnitInfo[] aUnitInfos)
    {
        if((aUnitInfos != null) && (aUnitInfos.length > 0))
        {
            fireEvent(aUnitInfos, 7);
        }
    }

    private static ArrayList deletedServers;

    /**
     * Fire an event to registered listeners indicating the database servers have been deleted.
     */
    public synchronized static void fireDatabaseServersDeletedEvent()
    {
        Trace.logInfo("EventBroadcaster", "deleting servers " + deletedServers);

        if((deletedServers != null) && (deletedServers.size() > 0))
        {
            UnitInfo[] servers = (UnitInfo[]) deletedServers.toArray(new UnitInfo[]{});

            Trace.logInfo("EventBroadcaster", "deleting servers " + StringUtilities.arrayToString(servers));

            fireEvent(servers, 8);
        }

        deletedServers = null;
    }

    private synchronized static void startDeletedServersEvent()
    {
        if(deletedServers == null)
        {
            deletedServers = new ArrayList();
        }
    }

    public synchronized static void appendDeletedServers(UnitInfo[] aDeletedServers)
    {
        if(deletedServers == null)
        {
            startDeletedServersEvent();
        }

        // Batches like the deleted appliances. Only fireDatabaseServersDeletedEvent sends and
        // clears the batch.
        deletedServers.addAll(Arrays.asList(aDeletedServers));
    }

    /**
     * Fire an event to registered listeners indicating the database servers have been added.
     */
    public static void fireDatabaseServersAddedEvent(UnitInfo[] aUnitInfos)
    {
        if((aUnitInfos != null) && (aUnitInfos.length > 0))
        {
            fireEvent(aUnitInfos, 9);
        }
    }

    /**
     * Fire an event to registered listeners indicating the specified appliance has been resynchronized.
     * @param aUnitInfo the appliance which has been resynchronized.
     */
    public static void fireDatabaseApplianceResynchedEvent(UnitInfo aUnitInfo)
    {
        if(aUnitInfo == null)
        {
            Trace.logError("AVWorksEventBroadcaster:fireDatabaseServersDeletedEvent", "invalid parameter");
            return;
        }

        // A single UnitInfo is sent, not an array, so listeners for event 10 must cast it on that
        // basis.
        fireEvent(aUnitInfo, 10);
    }

    public static void fireDatabaseUnitsModifiedEvent(UnitInfo[] aUnits)
    {
        if((aUnits != null) && (aUnits.length > 0))
        {
            fireEvent(aUnits, 11);
        }
    }

    public static void fireDatabaseFolderModifiedEvent(final String aFolderID)
    {
        fireEvent(aFolderID, 12);
    }

    public static void fireApplianceOrServerModifiedEvent(UnitInfo aUnitInfo)
    {
        if(aUnitInfo != null)
        {
            UnitInfo[] uiList = {aUnitInfo};
            // Sent as a one-element array on the appliance or server event that matches the unit's
            // kind, never on both.
            if(aUnitInfo.isAppliance())
            {
                fireDatabaseAppliancesModifiedEvent(uiList);
                return;
            }
            AVWorksEventBroadcaster.fireDatabaseServersModifiedEvent(uiList);
        }
    }

    public static void fireDatabaseServersMergedEvent(Map aMergedServers)
    {
        // Passed on as is, even when null or empty, unlike the array-based fire methods.
        fireEvent(aMergedServers, 13);
    }


}
