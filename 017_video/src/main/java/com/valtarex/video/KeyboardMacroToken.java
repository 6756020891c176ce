package com.valtarex.video;

/**
 * A single key stroke of a keyboard macro: its make and break codes and its name.
 */
public class KeyboardMacroToken
{
	/** key Make*/
	private int keyMake = -1;
	/**key Break*/
	private int keyBreak = -1;
	/** key Strokes Name */
	private String keyStrokesName;

	/**
	 * Constructor
	 */
	public KeyboardMacroToken()
	{
		// -1 marks a make or break code that has not been set.
		this.keyMake = -1;
		this.keyBreak = -1;
		this.keyStrokesName = "";
	}

	/**
	 * Constructor
	 *
	 * @param keyMake int
	 * @param keyBreak int
	 * @param name String
	 */
	public KeyboardMacroToken(int keyMake, int keyBreak, String name)
	{
		// No range check is made; any int, including -1, is accepted.
		this.keyMake = keyMake;
		this.keyBreak = keyBreak;
		this.keyStrokesName = name;
	}

	/**
	 * Get key make.
	 *
	 * @return int
	 */
	public final int getKeyMake()
	{
		return this.keyMake;
	}

	/**
	 * Set key make.
	 *
	 * @param keyMake int
	 */
	public final void setKeyMake(int keyMake)
	{
		this.keyMake = keyMake;
	}

	/**
	 * Get key break.
	 *
	 * @return int
	 */
	public final int getKeyBreak()
	{
		return this.keyBreak;
	}

	/**
	 * Set key break.
	 *
	 * @param keyBreak int
	 */
	public final void setKeyBreak(int keyBreak)
	{
		this.keyBreak = keyBreak;
	}

	/**
	 * Get key strokes name.
	 *
	 * @return String
	 */
	public final String getKeyStrokesName()
	{
		return this.keyStrokesName;
	}

	/**
	 * Set key strokes name.
	 *
	 * @param name String
	 */
	public final void setKeyStrokesName(String name)
	{
		this.keyStrokesName = name;
	}
}
