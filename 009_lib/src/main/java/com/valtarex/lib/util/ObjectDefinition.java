/*
 * Holds one registration record: an identifier, a type number and a state number, plus the
 * registered object; only the state can change after construction.
 */
package com.valtarex.lib.util;

public class ObjectDefinition
{
	private	String	identifier = null;
    	private	int		type = 0;
    	private	int		state = 0;
    	private Object	object = null;
    
	public ObjectDefinition(String identifier, int type, int state, Object object)
    	{
        	this.identifier = identifier;
        	this.type = type;
        	this.state = state;
        	this.object = object;
    	}
    
	public String getIdentifier()
    	{
        	return identifier;
    	}
    
	public int getType()
    	{
        	return type;
    	}
    
	public int getState()
    	{
        	return state;
    	}
    
	public synchronized void setState(int state)
    	{
        	this.state = state;
    	}
    
	public Object getObject()
    	{
        	return object;
    	}

}

//  ***********************************  End  *********************************** //
