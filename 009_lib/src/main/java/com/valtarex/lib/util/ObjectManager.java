package com.valtarex.lib.util;

import java.util.Vector;

/**
 * Holds ObjectDefinitions in registration order. Registering the same object or identifier twice
 * adds a second entry.
 */
public class ObjectManager
{
	// private inventory of managed objects
	private Vector objects;

	//
	// +--------------------------------------------+
	// |             Constructor Methods            |
	// +--------------------------------------------+
	//

	public ObjectManager()
	{
	    	objects = new Vector();
	}

	//
	// +--------------------------------------------+
	// |              Public Methods                |
	// +--------------------------------------------+
	//

	/**
  	* Register an object with the object manager
  	*
  	* @param identifier identifies the object 
  	* @param type informational device type attribute
  	* @param state informational device state attribute
  	* @param object The object to be registered
  	*/ 
	public void registerObject(String identifier, int type, int state, Object object)
    	{
        	ObjectDefinition objectDefinition = new ObjectDefinition(identifier, type, state, object);
        	// Vector.addElement locks the vector itself, which is the same monitor the other
        	// methods synchronize on.
        	objects.addElement(objectDefinition);
    	}

	/**
  	* unRegister the object from the object manager list of managed objects.
  	*
  	* @param object The object to be unregistered
  	*/ 
	public void unRegisterObject(Object object)
    	{
        	synchronized (objects)
        	{
            		for (int i = 0; i < objects.size(); i++)
            		{
                		ObjectDefinition objectDefinition = (ObjectDefinition) objects.elementAt(i);
                		// Matches by reference (==), not equals().
                		if (objectDefinition.getObject() == object)
                		{
                    			objects.removeElementAt(i);
                		}
            		}
        	}
    	}

	/**
  	* returns an array of all objects currently registered
  	*
  	* @return ObjectDefinition[] array of all registered objects
  	*/ 
	public ObjectDefinition[] getRegisteredObjects()
    	{
        	ObjectDefinition[] objDefs = null;
        	synchronized (objects)
        	{
            		// Sizing and copying happen under one lock, so the array cannot be the wrong
            		// size. The result is a snapshot, but the ObjectDefinitions inside are shared.
            		objDefs = new ObjectDefinition[objects.size()];
            		objects.copyInto(objDefs);
        	}
        	return objDefs;
    	}

	/**
  	* returns an array of all objects currently registered matching the required 
  	* type and identifier
  	*
  	*@param identifier identifies the object 
  	*@param type informational device type attribute
  	* @return ObjectDefinition[] array of the matching registered objects
  	*/ 
	public ObjectDefinition[] findObjectsByIdAndType(String identifier, int type)
    	{
        	Vector elements = new Vector();
        	synchronized (objects)
        	{
            		for(int i = 0; i < objects.size(); i++)
            		{
                		ObjectDefinition objectDefinition = (ObjectDefinition)objects.elementAt(i);
                		if(objectDefinition.getType() == type)
                		{
                    			// A null identifier matches only entries registered with a null
                    			// identifier. A non-null one matches by equals().
                    			if(identifier == null)
                    			{
                        			if(objectDefinition.getIdentifier() == null)
                        			{
                            				elements.addElement(objectDefinition);
                        			}
                    			}
                    			else
                    			{
                        			if(objectDefinition.getIdentifier() != null)
                        			{
                            				if(objectDefinition.getIdentifier().equals(identifier))
                            				{
                                				elements.addElement(objectDefinition);
                            				}
                        			}
                    			}
                		}
            		}
        	}
        	// Returns an empty array, never null, when nothing matches.
        	ObjectDefinition[] objDefs = new ObjectDefinition[elements.size()];
        	elements.copyInto(objDefs);
        	return objDefs;
    	}
}

//  ***********************************  End  *********************************** //
