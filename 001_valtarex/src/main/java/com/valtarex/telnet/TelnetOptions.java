/*
 * Holds one set of terminal display preferences: prompt on exit, normal background and text
 * colors, caret style and auto scale. The constructor sets all of them, each has a matching
 * setter, and equals(TelnetOptions) compares them field by field.
 */
package com.valtarex.telnet;

import java.awt.Color;

public class TelnetOptions{
    private boolean m_bPromptOnExit;

  private boolean m_bAutoScale;
  private Color      m_cNormalVtBackground;
  private Color      m_cNormalVtText;

  private int        m_nVtCaretType;
  /**
   * Intended caret type values; neither the constructor nor setCaretType checks that one of them
   * is passed.
   */
  public static final int UNDERLINE_CARET = 1;
  public static final int BLOCK_CARET = 2;

  public TelnetOptions(boolean bPromptOnExit,
                       Color cNormalVtBackground,
                       Color cNormalVtText,
                       int nVtCaretType,
                       boolean bAutoScale) {

    m_bPromptOnExit = bPromptOnExit;
    m_cNormalVtBackground = cNormalVtBackground;
    m_cNormalVtText = cNormalVtText;
    m_nVtCaretType = nVtCaretType;
    m_bAutoScale = bAutoScale;
  } // TelnetOptions() constructor

  public boolean getPromptOnExit() {
    return m_bPromptOnExit;
  } // getPromptOnExit()

  public void setPromptOnExit(boolean bPrompt) {
    m_bPromptOnExit = bPrompt;
  } // setPromptOnExit()


  public Color getNormalVtBackgroundColor() {
    return m_cNormalVtBackground;
  } // getNormalVtBackgroundColor()

  public void setNormalVtBackgroundColor(Color cNormalBackground) {
    m_cNormalVtBackground = cNormalBackground;
  } // setNormalVtBackgroundColor()

  public Color getNormalVtTextColor() {
    return m_cNormalVtText;
  } // getNormalVtTextColor()

  public void setNormalVtTextColor(Color cNormalText) {
    m_cNormalVtText = cNormalText;
  } // setNormalVtTextColor()

  public int getCaretType() {
    return m_nVtCaretType;
  } // getCaretType

  public void setCaretType(int nCaretType) {
    m_nVtCaretType = nCaretType;
  } // setCaretType()

  public boolean getAutoScale() {
    return m_bAutoScale;
  } // getAutoScale

  public void setAutoScale(boolean bAutoScale) {
    m_bAutoScale = bAutoScale;
  } // setAutoScale()


  /**
   * Because it takes a TelnetOptions, it overloads rather than overrides Object.equals, so calls
   * through an Object reference and hash-based collections still compare identity. A null argument
   * throws NullPointerException.
   */
  public boolean equals(TelnetOptions telnetOptions) {
    if (m_bPromptOnExit != telnetOptions.getPromptOnExit())
      return false;

    // Colors are compared by reference, so two distinct Color objects with the same RGB value
    // count as different, while the same instance or two nulls count as equal.
    if (m_cNormalVtBackground != telnetOptions.getNormalVtBackgroundColor())
      return false;

    if (m_cNormalVtText != telnetOptions.getNormalVtTextColor())
      return false;

    if (m_nVtCaretType != telnetOptions.getCaretType())
      return false;

    if (m_bAutoScale != telnetOptions.getAutoScale())
      return false;

    return true;
  } // equals()

} // class TelnetOptions
