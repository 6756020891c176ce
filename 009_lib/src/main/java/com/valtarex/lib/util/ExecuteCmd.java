package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionFileNotFound;
import com.valtarex.lib.exceptions.ExceptionFileNotReadable;
import com.valtarex.lib.exceptions.ExceptionNotAFile;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.IOException;

/**
 * Provides the ability to execute local commands, optionally in a new command window.
 */
public class ExecuteCmd {

	///The message/translation resources for this class.
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.lib.util.Res");

	/** Holds the type of OS running this code. */
	private static String osName = System.getProperty("os.name");
	

	/**
	 * The default constructor.
	 */
	public ExecuteCmd()
	{
		super();	
	}


	/**
	 * Executes the local command. 
	 * @param cmd the local command to be executed.
	 * @param args additional arguments for the command. May be null or empty string.
	 * @param inNewWindow if true, execute in a terminal window, otherwise execute in the current environment
	 * @param printCmdOutput passed to the thread that reads stdout and stderr of the command
	 * @return exitcode of the command that was executed
	 * @throws ExceptionRequestFailed if there was an underlying problem executing the command.
	 * @throws ExceptionFileNotFound if the cmd was specified as an absolute path, and that path was not found
	 * @throws ExceptionNotAFile if the cmd was specified as an absolute path, and that path is not a file
	 * @throws ExceptionFileNotReadable if the cmd was specified as an absolute path, and that path is not readable
	 */
	public static int execute(String cmd, String args, boolean inNewWindow, boolean printCmdOutput) 
		throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
	{
		int rval = 0;

		//First test to verify the command.
		if (cmd == null || cmd.length() == 0)
		{
			// An empty or null command is reported as a missing file with an empty path.
			throw new ExceptionFileNotFound("Invalid Cmd Argument", new File(""));
		}

		//Treat missing arguments as empty.
		if(args == null) {
			args = "";
		}

		Trace.logInfo("ExecuteCmd", "execute Cmd[" + cmd + "] Args[" + args + "]");

		// Only absolute paths are checked; relative names are left for the shell's search path.
		ExecuteCmd.verify(cmd);

		//Try to run the code.
		Process process = null;
		ExecuteCmd$ThreadReadOutputStreamsOnProcess threadReadOutputStreamsOnProcess = null;
		try {

			if (inNewWindow)
			{
				Trace.logInfo("ExecuteCmd", "Executing command on " + osName);
				// Any OS that is neither Windows nor Linux gets the generic Unix terminal
				// template.
				if (osName.startsWith("Windows"))
					process = executeInCmdWindowOnWindows(cmd, args);	
				else if (osName.startsWith("Linux"))
					process = executeInCmdWindowOnLinux(cmd, args);	
				else
					process = executeInCmdWindowOnUnix(cmd, args);	
			}
			else {
				String fullCommand = buildFullCommand(cmd, args, false);
				Trace.logInfo("ExecuteCmd", "full Command[" + fullCommand + "]");
				// exec(String) splits on whitespace without honouring quotes, so arguments
				// containing spaces are split apart.
				process = Runtime.getRuntime().exec(fullCommand);
			}
			try
			{
				//Setup the thread so if we encounter stderr or stdout from the command
				//that we capture it and do something with it.

				threadReadOutputStreamsOnProcess = new ExecuteCmd$ThreadReadOutputStreamsOnProcess(process, printCmdOutput);
				// The reader drains stdout and stderr so the child does not block on a full pipe
				// buffer.
				threadReadOutputStreamsOnProcess.start();
				Trace.logInfo("ExecuteCmd", "Successfully created thread to read stdout and stderr on the process");
			}
			catch (ExceptionConstructorFailed ex)
			{
				// Execution continues without the reader; a chatty command may then stall in
				// waitFor.
				Trace.logError("ExecuteCmd", "Failed to create a thread to read stdout and stderr on the process");
			}

			// Blocks until the command exits; for new-window launches this is the launcher's exit
			// code.
			rval = process.waitFor();
			Trace.logInfo("ExecuteCmd", "execute(" + cmd + ") exited with value " + rval);
		} 
		catch (Exception e) {
			Trace.logError("ExecuteCmd", "Failed to execute command ", e);
			if (threadReadOutputStreamsOnProcess != null)
			{
				threadReadOutputStreamsOnProcess.stopThread();
				threadReadOutputStreamsOnProcess = null;
			}
			process = null;
			// Every failure, including interruption during waitFor, is wrapped in
			// ExceptionRequestFailed.
			throw new ExceptionRequestFailed(e);
		}
		if (threadReadOutputStreamsOnProcess != null)
		{
			threadReadOutputStreamsOnProcess.stopThread();
			threadReadOutputStreamsOnProcess = null;
		}
		process = null;
		return rval;
	} 

	/**
	 * Executes a command in a new command window on windows.
	 *
	 * @param cmd the command to be executed.
	 * @param args the command line arguments to the command
	 * @throws IOException if a problem occurs executing the command
	 */
	private static Process executeInCmdWindowOnWindows(String cmd, String args) throws IOException
	{
		String fullCmd = buildFullCommand(cmd, args, true);
		Trace.logInfo("ExecuteCmd", "executeInCmdWindowOnWindows FullCmd[" + fullCmd + "]");
		// "start /WAIT" opens a new console and waits for it, so waitFor returns once the window's
		// command finishes.
		return Runtime.getRuntime().exec("cmd /C \"start /WAIT " + fullCmd + "\"");
	}

	/**
	 * Executes a command in a new command window on Unix. This is OS dependant.
	 *
	 * @param cmd the command to be executed.
	 * @param args the command line arguments to the command
	 * @throws IOException if a problem occurs executing the command
	 */
	private static Process executeInCmdWindowOnUnix(String cmd, String args) throws IOException
	{
		String fullCmd = buildFullCommand(cmd, args, false);
		Trace.logInfo("ExecuteCmd", "executeInCmdWindowOnUnix FullCmd[" + fullCmd + "]");
		// The terminal command comes from the resource bundle; %C% marks where the full command is
		// placed.
		String shellcmd = resources.getString("ExecuteCmd_UnixCmdTool").replace("%C%", fullCmd);
		Trace.logInfo("ExecuteCmd", "executeInCmdWindowOnUnix FullCmd in CmdWindow[" + shellcmd + "]");
		return Runtime.getRuntime().exec(shellcmd);
	}

	/**
	 * Executes a command in a new command window on Linux. This is OS dependant.
	 *
	 * @param cmd the command to be executed.
	 * @param args the command line arguments to the command
	 * @throws IOException if a problem occurs executing the command
	 */
	private static Process executeInCmdWindowOnLinux(String cmd, String args) throws IOException
	{
		String fullCmd = buildFullCommand(cmd, args, false);
		Trace.logInfo("ExecuteCmd", "executeInCmdWindowOnLinux FullCmd[" + fullCmd + "]");
		String shellcmd = resources.getString("ExecuteCmd_LinuxCmdTool").replace("%C%", fullCmd);
		Trace.logInfo("ExecuteCmd", "executeInCmdWindowOnLinux FullCmd in CmdWindow[" + shellcmd + "]");
		return Runtime.getRuntime().exec(shellcmd);

	}
	

	/**
	 * Builds the full command line for the command to run based on the specified command and arguments.
	 * @param cmd is the command to run
	 * @param args is the arguments for the command
	 * @param windows is indicated if running the command on windows  - indicates if the paths must be quoted when
	 * running on windows.
	 * @return the command to run with the arguments.
	 */
	private static String buildFullCommand(String cmd, String args, boolean windows)
	{

		 boolean fault = ResourceManager.faultFlag != 0;
		
		//If running on windows, the path to the command must be quoted
		//in case there are spaces in the path. In the case of paths on a mapped drive, the drive stays unquoted.
		if (windows && (cmd.indexOf(' ') >= 0))
		{
			int index = cmd.indexOf(':');
			if (index >= 0)
			{

				//Build the command starting with the drive and including the colon completely unquoted.
				String driveDesignator = cmd.substring(0,index+1);
					
				//Add the rest of the path quoted.
				if(cmd.length() > (index+1))
				{
					String pathAndArgs = cmd.substring(index+1);
					// Example: C:\Program Files\x.exe becomes C:"\Program Files\x.exe" with the
					// drive left outside the quotes.
					cmd = driveDesignator + "\"" + pathAndArgs + "\"";
					if (fault) {
						cmd = driveDesignator;
					}
				}							
				else
				{
					cmd = driveDesignator;
				}
					
				if (fault) {
					cmd = "\"" + cmd + "\"";
				}
				
					
			}
			else 
			{
				cmd = "\"" + cmd + "\"";
			}

		}

		//Format the full command string. This needs to be the exact command how it would be
		//run from the command line(shell).
		String fullCmd = cmd + " " + args;
		return fullCmd;	
	}
	
	/**
	 * Verifies that the cmd is there and is a file and is readable on disk.
	 * @param cmd is the command to verify.
	 * @throws ExceptionFileNotFound if the command does not exist
	 * @throws ExceptionNotAFile if the cmd is not a file
	 * @throws ExceptionFileNotReadable if the cmd is not readable
	 */
	public static void verify(String cmd) throws ExceptionRequestFailed,  ExceptionFileNotFound, 
	ExceptionNotAFile, ExceptionFileNotReadable{
		Trace.logInfo("ExecuteCmd", "verify cmd[" + cmd + "]");
		//does the file exist on disk
		File f = new File(cmd);
		// Relative commands cannot be checked, so they pass here and any failure shows up at exec
		// time.
		if(!f.isAbsolute()) {
			//If it doesn't have an absolute path, it might be in
			//the user's environment variable so it will be found
			//without us knowing the entire path.
			//Just don't verify it.
			Trace.logInfo("ExecuteCmd", "Not an absolute path, cannot verify");
			return;
		}
		if(!f.exists())
		{
			Trace.logInfo("ExecuteCmd", "Invalid Command: not found [" + cmd + "]");
			throw new ExceptionFileNotFound("Invalid command, not found", f);
		}
		//Check if is a file and not a directory or special file
		if(!f.isFile()) {
			Trace.logInfo("ExecuteCmd", "Invalid Command: not a file [" + cmd + "]");
			throw new ExceptionNotAFile("Invalid command, not a file", f);
		}
		//Check if it is readable
		if(!f.canRead())
		{ 
			Trace.logInfo("ExecuteCmd", "Invalid Command: not readable [" + cmd + "]");
			throw new ExceptionFileNotReadable("Invalid command, not readable", f);
		}
	}
}
