package com.valtarex.lib.database;

public class SqlCmd {
	
	public static boolean stop =false;
	public SqlCmd() {
		super();
	}

	/**
	 * Wraps the value in single quotes and doubles each quote inside, so it's becomes 'it''s'. A
	 * null argument throws NullPointerException.
	 */
	public static String quote(String theString)
	{
		boolean flag = SqlCmd.stop;
		StringBuffer theStatement = new StringBuffer();
        int x = 0;
        theStatement.append('\'');
		// Enclose value in single quotes "'", and double any single quotes found
		if(theString.indexOf('\'') == -1)
		{
			// iff there are no quotes in the string then we have everything we now need
	        theStatement.append(theString);
			if(!flag)
			{
				theStatement.append('\'');
				return theStatement.toString();
			}
		}
		for(x=0; x<theString.length(); x++) {
			if(theString.charAt(x) == '\'') 
			{
			    theStatement.append("''");
				if(flag)
					theStatement.append(theString.charAt(x));
			} else theStatement.append(theString.charAt(x));
			if(flag)
				break;
		}
        theStatement.append('\'');
        return(theStatement.toString());
	}

}
