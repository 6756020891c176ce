package com.valtarex.ssh2;

import com.valtarex.lib.util.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Static helpers for reading SSH2 public key files. The resource manager is loaded but not used by
 * the code here.
 */
public class SSH2Utilities{
	public static final String CNAME = "SSH2Utilities";
	static ResourceManager res = ResourceManager.getManager("com.valtarex.ssh2.Res");
	
	/*
	*  This method loads the PUBLIC key from a file
	*/
	public static String loadPublicKey(String szFileName)
									throws Exception{
		File f = new File(szFileName);
		if (!f.exists())
			throw new FileNotFoundException(szFileName);
		if (!f.canRead())
			throw new IOException("Cannot read file:" + f.getPath());
		
		BufferedReader br =new BufferedReader(new FileReader(f));
		
		boolean isContinuation = false;
		String line=br.readLine();
		String key= null;
		
		if(line == null)
			throw new IOException("Unrecognized file format.");
		line = line.trim();

		// The first line decides the format. Any line containing "ssh-" is read as OpenSSH
		// one-line format, and the key is the second space-separated field. Otherwise the file
		// must be SECSH format with a BEGIN marker.
		if (line.indexOf("ssh-") != -1){// ssh-rsa / ssh-dsa / ssh-dss)
			//public key will be on the first line after  ' '
			int start = line.indexOf(' ',4);
			// Skips repeated spaces between the algorithm name and the key. If no space follows
			// position 4, start is -1 and charAt throws StringIndexOutOfBoundsException.
			while(line.charAt(start) == ' ') 
				start++;
			int end = line.indexOf(' ',start);//public key ends at the next space on the line
			if(end == -1)
				end = line.length();
			if(end > start )
				key = line.substring(start,end);
			else
				throw new IOException("Unrecognized file format.");
			
		} else {
			// SECSH format e.g:
			/*
			 ---- BEGIN SSH2 PUBLIC KEY ----
			Subject: <name>
			AAAAB3NzaC1yc2E \ AAABJQAAAQB4osaAyRZrzWTMNr2H2xsvaYIEiKICrhjGcJbrsYp \ 
			                         iNWMj5L1vtmHSINYtuiEDkUVRrACgzqkABaHEpoRr7lONegOHjX6sHLtDVLFzv4cS0 \ 
			                         kaAj4JzoMsmCJWP4TUSe4I+NARVOyKATbl7bIjLggIJQuHJwaI+SrrFQO9VonZm9fa \ 
			                         gR5RndquRa8sG4K4VExUyN7VD0zyfqYHS1mt695NGJBdca4lweaomSqhxK/0D/TtXc \ 
			                         o2fcneDluqIrzS7tSLI5+SgyJbJHuAxy/EuhfuPi6iX5JqEhDR5XK/xXJLCc+Eo9/w \ 
			                         z3XLGoN0JILuQ21/qlg9hGPTX90/og6MevNMTVD
			---- END SSH2 PUBLIC KEY ----
			*/
			if (line.indexOf("---- BEGIN SSH2") == -1)
				throw new IOException("Unrecognized file format.");
			// skip header lines (containing ':') and their continuation lines
			line = br.readLine();
			// A header line is one containing ':'. A line ending in a backslash makes the next
			// line part of that header, even if it has no ':'.
			while ( !(line == null) && (isContinuation || line.indexOf(':') != -1)){
					// An empty line here throws StringIndexOutOfBoundsException, because
					// length()-1 is -1.
					if (line.charAt(line.length()-1) == '\\'){
						isContinuation = true ;
					}else {
						isContinuation = false;
					}
				line = br.readLine();
			}
			if (line == null)
				throw new Exception("Unrecognized file format.");
			StringBuffer buff = new StringBuffer();
			// Body lines are joined as they are, up to the "---" END line. A file that ends before
			// the END line makes readLine return null, and startsWith then throws
			// NullPointerException.
			while (!line.startsWith("---")){
				buff.append(line);
				line = br.readLine();
			}
			key = buff.toString();
		}
		// The reader is never closed, on either the success path or the error path.
		return key;
	}
	/**
	 * Loads and prints each listed key file. The first failure stops the loop.
	 */
	public static void main(String[] args) {
		try{
			String[] szFileName = {
				"c:\\download\\identity1.pub",
				"c:\\tmp\\ed.pub.pub",
				"c:\\tmp\\ed.secsh.pub"};
			for(int i = 0;i<szFileName.length;i++){
				String key = SSH2Utilities.loadPublicKey(szFileName[i]);
				System.out.println(" Key File ("+szFileName[i]+") :"+key);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}	
	}
}
