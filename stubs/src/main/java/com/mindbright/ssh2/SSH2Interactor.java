/*
 * Stand-in for the SSH library's SSH2Interactor (com.mindbright.ssh2), which is not here.
 * The prompts a client answers for the library; this stand-in asks none of them.
 */
package com.mindbright.ssh2;

public interface SSH2Interactor
{
	String promptLine(String szPrompt, boolean bEcho) throws SSH2UserCancelException;

	String[] promptMulti(String[] aszPrompts, boolean[] abEchos) throws SSH2UserCancelException;

	String[] promptMultiFull(String szName, String szInstruction, String[] aszPrompts, boolean[] abEchos) throws SSH2UserCancelException;

	int promptList(String szName, String szInstruction, String[] aszChoices) throws SSH2UserCancelException;

	void alert(String szMessage);
}
