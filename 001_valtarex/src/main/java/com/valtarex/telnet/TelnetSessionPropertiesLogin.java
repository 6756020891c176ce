/*
 * Holds a Telnet session's auto-login settings and converts them to and from one comma-separated
 * string of 16 fields. The string constructors split that string, fill local arrays field by
 * field, and only then publish them; a null or empty string, a wrong field count or a non-numeric
 * initial character sends every field to setDefaultProperties instead. Those defaults come from a
 * DefaultLoginScript when one was passed in, otherwise from built-in empty values.
 * getFormattedStringForDB writes the same 16-field layout back, so a saved string can be read by
 * the string constructors. Arrays passed in or returned are shared by reference, never copied.
 */
package com.valtarex.telnet;

import java.util.StringTokenizer;

public class TelnetSessionPropertiesLogin {
    
    /**
     * Package-private, so other classes in this package can read or change it without the setter.
     */
    boolean m_bAutoLogin;
    /**
     * Four codes, one per position, normally among the INITIAL_CHAR_ constants; the string
     * constructors accept any integer that parses.
     */
    private int [] m_anInitalCharacter;
    /**
     * Kept as a String because the timeout is stored and compared as text, never parsed to a
     * number here.
     */
    public static final String DEFAULT_TIMEOUT = "30";
    private String m_szTimeoutValue;
    public static final int INITIAL_CHAR_ESC = 0;
    public static final int INITIAL_CHAR_NONE = 1;
    public static final int INITIAL_CHAR_CR = 2;
    public static final int INITIAL_CHAR_CRLF = 3;
    public static final int INITIAL_CHAR_CTRL_P = 4;
    public static final int INITIAL_CHAR_CRCR = 5;
    /**
     * Up to four expected strings; an empty string marks an unused slot and is written as "null"
     * when serialized.
     */
    private String [] m_aszExpected;
    public static final int MAX_EXPECTEDSTRING_LENGTH = 32;
    public static final int MIN_EXPECTEDSTRING_LENGTH = 1;
    public static final int MAX_NUMBER_EXPECTED_STRINGS = 4;
    public static final int MAX_NUMBER_INITIAL_CHARACTERS = 4;
    /**
     * Send strings paired by index with the expected strings; empty slots are kept as "" like the
     * expected array.
     */
    private String [] m_aszSend;
    private String m_szSuccessString;
    private String m_szFailureString;
    public static final int MAX_SENDSTRING_LENGTH = 32;
    public static final int MIN_SENDSTRING_LENGTH = 0;
    public static final int MAX_NUMBER_SEND_STRINGS = 4;
    /**
     * One auto-login flag, four initial characters, four expected strings, four send strings, then
     * timeout, success and failure: 1 + 4 + 4 + 4 + 3 = 16 tokens.
     */
    public static final int TOTAL_NUMBER_LOGIN_PROPERTIES = 16;
    /**
     * Source for defaults; only the two-argument string constructor sets it, so objects from the
     * other constructors always fall back to the built-in empty defaults.
     */
    DefaultLoginScript m_dlsScript;
    
    /**
     * Stores every argument as given, with no length or range checks and no copying of the arrays.
     */
    public TelnetSessionPropertiesLogin(boolean bAutoLogin, int [] anInitalCharacter, String [] aszExpected, String [] aszSend, String szTimeoutValue, String szSuccessString, String szFailureString)
    {
        m_bAutoLogin = bAutoLogin;
        m_anInitalCharacter = anInitalCharacter;
        m_aszExpected = aszExpected;
        m_aszSend = aszSend;
        m_szTimeoutValue = szTimeoutValue;
        m_szSuccessString = szSuccessString;
        m_szFailureString = szFailureString;
    }

    /**
     * Parses a string in the layout written by getFormattedStringForDB; because m_dlsScript is
     * still null here, any fallback uses the built-in defaults with auto-login off.
     */
    public TelnetSessionPropertiesLogin(String szLoginProperties)
    {
        // We may get passed a null, so we need to load up the properties from defaults.

        // Parse the string.
        if (szLoginProperties == null || szLoginProperties.length() == 0) {
            setDefaultProperties();
            return;
        }

        // StringTokenizer skips empty fields, so "a,,b" yields two tokens; this is why empty
        // values are written as "null" rather than left blank.
        StringTokenizer stProperties = new StringTokenizer(szLoginProperties, ",");
        // Any value that itself contains a comma, or any dropped empty field, changes the count
        // away from 16 and makes the whole string fall back to defaults.
        if (stProperties.countTokens() != TOTAL_NUMBER_LOGIN_PROPERTIES) {
            setDefaultProperties();
            return;
        }

        // nToken picks the switch case, so token order alone decides which field each value fills.
        int nToken = 0;
        String szToken = null;
        // Parsed into locals first so the arrays are assigned to the fields only after every token
        // has been read without error.
        int [] anInitalCharacter = new int[4];

        String [] aszExpected = new String[MAX_NUMBER_EXPECTED_STRINGS];
        String [] aszSend = new String [MAX_NUMBER_SEND_STRINGS];

        try {
            while(stProperties.hasMoreTokens()) {
                // Get the token, and trim the whitespace
                szToken = (stProperties.nextToken()).trim();

                switch (nToken++) {
                    case 0:
                        // Boolean.valueOf gives true only for "true" in any letter case; any other
                        // text, such as "yes" or "1", gives false.
                        m_bAutoLogin = (Boolean.valueOf(szToken)).booleanValue();
                        break;

                    case 1:
                        // parseInt throws NumberFormatException on text such as "abc" or "1.5",
                        // which the catch below turns into a full reset to defaults.
                        anInitalCharacter[0] = Integer.parseInt(szToken);
                        break;

                    case 2:
                        anInitalCharacter[1] = Integer.parseInt(szToken);
                        break;

                    case 3:
                        anInitalCharacter[2] = Integer.parseInt(szToken);
                        break;

                    case 4:
                        anInitalCharacter[3] = Integer.parseInt(szToken);
                        break;

                    case 5:
                        // "null" is the sentinel that getFormattedStringForDB writes for empty
                        // values, so it maps back to ""; a real value spelled "null" cannot be
                        // kept.
                        if (szToken.equals("null")) {
                            aszExpected[0] = "";
                        } else {
                            aszExpected[0] = szToken;
                        }
                        break;
                        
                    case 6:
                        if (szToken.equals("null")) {
                            aszExpected[1] = "";
                        } else {
                            aszExpected[1] = szToken;
                        }
                        break;
                    
                    case 7:
                        if (szToken.equals("null")) {
                            aszExpected[2] = "";
                        } else {
                            aszExpected[2] = szToken;
                        }
                        break;
                        
                    case 8:
                        if (szToken.equals("null")) {
                            aszExpected[3] = "";
                        } else {
                            aszExpected[3] = szToken;
                        }
                        break;
            

                    case 9:
                        if (szToken.equals("null")) {
                            aszSend[0] = "";
                        } else {
                            aszSend[0] = szToken;
                        }
                        break;
                        
                    case 10:
                        if (szToken.equals("null")) {
                            aszSend[1] = "";
                        } else {
                            aszSend[1] = szToken;
                        }
                        break;
                        
                    case 11:
                        if (szToken.equals("null")) {
                            aszSend[2] = "";
                        } else {
                            aszSend[2] = szToken;
                        }
                        break;
                        
                    case 12:
                        if (szToken.equals("null")) {
                            aszSend[3] = "";
                        } else {
                            aszSend[3] = szToken;
                        }
                        break;
                        

                    case 13:
                        if (szToken.equals("null")) {
                            m_szTimeoutValue = "";
                        } else {
                            // The timeout is kept as text, so a non-numeric value such as "abc" is
                            // accepted here without error.
                            m_szTimeoutValue = new String(szToken);
                        }
                        break;
    
                    case 14:
                        if (szToken.equals("null")) {
                            m_szSuccessString = "";
                        } else {
                            m_szSuccessString = szToken;
                        }
                        break;

                    case 15:
                        if (szToken.equals("null")) {
                            m_szFailureString = "";
                        } else {
                            m_szFailureString = szToken;
                        }
                        break;
                }
            }
            // We know the entire string was parsed and is reasonable.
            m_anInitalCharacter = anInitalCharacter;
            // Reached only after all 16 tokens were handled; the scalar fields were already
            // assigned inside the loop.
            m_aszExpected = aszExpected;
            m_aszSend = aszSend;
        }
        catch (NumberFormatException ex) {
            // Numeric values in string (initial characters) are not valid.
            setDefaultProperties();
            // Defaults overwrite every field, including the flag and strings already assigned from
            // earlier tokens, so no half-parsed state survives.
            return;
        }
    }

    /**
     * Same parsing as the one-argument constructor, but defaults are taken from the given script,
     * with auto-login on, when the string is missing or invalid.
     */
    public TelnetSessionPropertiesLogin(String szLoginProperties, DefaultLoginScript dls)
    {
        // Must be assigned before any call to setDefaultProperties, which checks this field to
        // choose the script branch.
        m_dlsScript = dls;
        
        // We may get passed a null, so we need to load up the properties from defaults.
        // Parse the string.
        if (szLoginProperties == null || szLoginProperties.length() == 0) {
            setDefaultProperties();
            return;
        }

        // Same token rules as the one-argument constructor: empty fields vanish and a comma inside
        // a value shifts the count.
        StringTokenizer stProperties = new StringTokenizer(szLoginProperties, ",");
        if (stProperties.countTokens() != TOTAL_NUMBER_LOGIN_PROPERTIES) {
            setDefaultProperties();
            return;
        }

        int nToken = 0;
        String szToken = null;
        int [] anInitalCharacter = new int[4];

        String [] aszExpected = new String[MAX_NUMBER_EXPECTED_STRINGS];
        String [] aszSend = new String [MAX_NUMBER_SEND_STRINGS];

        try {
            while(stProperties.hasMoreTokens()) {
                // Get the token, and trim the whitespace
                szToken = (stProperties.nextToken()).trim();

                switch (nToken++) {
                    case 0:
                        m_bAutoLogin = (Boolean.valueOf(szToken)).booleanValue();
                        break;

                    case 1:
                        anInitalCharacter[0] = Integer.parseInt(szToken);
                        break;

                    case 2:
                        anInitalCharacter[1] = Integer.parseInt(szToken);
                        break;

                    case 3:
                        anInitalCharacter[2] = Integer.parseInt(szToken);
                        break;

                    case 4:
                        anInitalCharacter[3] = Integer.parseInt(szToken);
                        break;

                    case 5:
                        if (szToken.equals("null")) {
                            aszExpected[0] = "";
                        } else {
                            aszExpected[0] = szToken;
                        }
                        break;
                        
                    case 6:
                        if (szToken.equals("null")) {
                            aszExpected[1] = "";
                        } else {
                            aszExpected[1] = szToken;
                        }
                        break;
                    
                    case 7:
                        if (szToken.equals("null")) {
                            aszExpected[2] = "";
                        } else {
                            aszExpected[2] = szToken;
                        }
                        break;
                        
                    case 8:
                        if (szToken.equals("null")) {
                            aszExpected[3] = "";
                        } else {
                            aszExpected[3] = szToken;
                        }
                        break;
            

                    case 9:
                        if (szToken.equals("null")) {
                            aszSend[0] = "";
                        } else {
                            aszSend[0] = szToken;
                        }
                        break;
                        
                    case 10:
                        if (szToken.equals("null")) {
                            aszSend[1] = "";
                        } else {
                            aszSend[1] = szToken;
                        }
                        break;
                        
                    case 11:
                        if (szToken.equals("null")) {
                            aszSend[2] = "";
                        } else {
                            aszSend[2] = szToken;
                        }
                        break;
                        
                    case 12:
                        if (szToken.equals("null")) {
                            aszSend[3] = "";
                        } else {
                            aszSend[3] = szToken;
                        }
                        break;
                        

                    case 13:
                        if (szToken.equals("null")) {
                            m_szTimeoutValue = "";
                        } else {
                            m_szTimeoutValue = new String(szToken);
                        }
                        break;
    
                    case 14:
                        if (szToken.equals("null")) {
                            m_szSuccessString = "";
                        } else {
                            m_szSuccessString = szToken;
                        }
                        break;

                    case 15:
                        if (szToken.equals("null")) {
                            m_szFailureString = "";
                        } else {
                            m_szFailureString = szToken;
                        }
                        break;
                }
            }
            // We know the entire string was parsed and is reasonable.
            m_anInitalCharacter = anInitalCharacter;
            // As above, the arrays are published only after a full successful parse.
            m_aszExpected = aszExpected;
            m_aszSend = aszSend;
        }
        catch (NumberFormatException ex) {
            // Numeric values in string (initial characters) are not valid.
            setDefaultProperties();
            // Falls back to the script's values here because m_dlsScript was set at the top of
            // this constructor.
            return;
        }
    }    
    
    /**
     * Chooses between the script's values, with auto-login on, and built-in empty values, with
     * auto-login off; both branches set all seven fields, including timeout "30".
     */
    private void setDefaultProperties()
    {
        if (m_dlsScript != null) {
            m_bAutoLogin = true;
            m_szTimeoutValue = DEFAULT_TIMEOUT;
            // Stores whatever arrays and strings the script returns, by reference and without
            // checking their lengths.
            setInitialCharacters(m_dlsScript.getInitialCharacter());
            setExpectedStrings(m_dlsScript.getExpectedStrings());
            setSendStrings(m_dlsScript.getSendStrings());
            setSuccessString(m_dlsScript.getSuccessString());
            setFailureString(m_dlsScript.getFailureString());
        } else {
            m_bAutoLogin = false;
            // INITIAL_CHAR_NONE is 1, so these defaults serialize as "1,1,1,1".
            int [] anInitCharArray = new int [] {INITIAL_CHAR_NONE, INITIAL_CHAR_NONE, INITIAL_CHAR_NONE, INITIAL_CHAR_NONE};
            // The same array object becomes both the expected and the send array, so writing into
            // one slot through either getter changes both.
            String [] aszInit = new String[] {"","","",""};
            setInitialCharacters(anInitCharArray);
            setExpectedStrings(aszInit);
            setSendStrings(aszInit);
            setSuccessString("");
            setFailureString("");
            setTimeoutValue(DEFAULT_TIMEOUT);
        }
    }
    
    /**
     * Setters store the reference as given; later changes the caller makes to the array show up in
     * this object.
     */
    void setInitialCharacters(int [] anInitChar)
    {
        m_anInitalCharacter = anInitChar;
    }
    
    void setExpectedStrings(String [] aszExpected)
    {
        m_aszExpected = aszExpected;
    }
    
    void setSendStrings(String [] aszSend)
    {
        m_aszSend = aszSend;
    }

    void setSuccessString(String szSuccess)
    {
        m_szSuccessString = szSuccess;
    }
    
    void setFailureString(String szFailure)
    {
        m_szFailureString = szFailure;
    }
    
    void setTimeoutValue(String szTimeout)
    {
        m_szTimeoutValue = szTimeout;
    }
    
    /**
     * Builds the 16-field string read by the string constructors; the default object with no
     * script gives "false,1,1,1,1,null,null,null,null,null,null,null,null,30,null,null".
     */
    public String getFormattedStringForDB()
    {
        // Fields are AutoLogin,Init1,...,Failure
        // Empty strings are written as "null".
        StringBuffer szProperties = new StringBuffer();
        
        szProperties.append(m_bAutoLogin);
        szProperties.append(",");
      
        // Writes as many values as each array holds, so arrays of a length other than four give a
        // field count the string constructors reject.
        for (int nIdx = 0; nIdx < m_anInitalCharacter.length; nIdx++) {
            szProperties.append(Integer.toString(m_anInitalCharacter[nIdx]));
            szProperties.append(",");
        }
        
        for (int nIdx = 0; nIdx < m_aszExpected.length; nIdx++) {
            String szExpected = m_aszExpected[nIdx];
            // Writing "null" for "" keeps each field non-empty, so StringTokenizer still counts 16
            // tokens on reading.
            if (szExpected.equals("")) {
                szProperties.append("null");
            } else {
                szProperties.append(szExpected);
            }
            szProperties.append(",");
        }
        
        for (int nIdx = 0; nIdx < m_aszSend.length; nIdx++) {
            String szSend = m_aszSend[nIdx];
            if (szSend.equals("")) {
                szProperties.append("null");
            } else {
                szProperties.append(szSend);
            }
            szProperties.append(",");
        }
        
        // The timeout is written as text; an empty timeout becomes "null" and reads back as "".
        if (m_szTimeoutValue.equals("")) {
            szProperties.append("null");
        } else {
            szProperties.append(m_szTimeoutValue);
        }
        szProperties.append(",");
        
        if (m_szSuccessString.equals("")) {
            szProperties.append("null");
        } else {
            szProperties.append(m_szSuccessString);
        }
        szProperties.append(",");

        // The last field has no trailing comma, matching the 16 separated fields the parser
        // expects.
        if (m_szFailureString.equals("")) {
            szProperties.append("null");
        } else {
            szProperties.append(m_szFailureString);
        }
        
        return szProperties.toString();
    }
    
    public boolean getAutoLogin()
    {
        return m_bAutoLogin;
    }

    /**
     * Returns the internal array itself, so callers can change this object's state through it.
     */
    public int [] getAutoLoginInitialCharacter()
    {
        return m_anInitalCharacter;
    }

    public String [] getAutoLoginExpected()
    {
        return m_aszExpected;
    }

    public String [] getAutoLoginSend()
    {
        return m_aszSend;
    }

    public String getTimeoutValue()
    {
        return m_szTimeoutValue;
    }
    
    public String getSuccessString()
    {
        return m_szSuccessString;
    }
    
    public String getFailureString()
    {
        return m_szFailureString;
    }
    
    /**
     * Replaces all seven values at once with no validation or copying, like the first constructor.
     */
    public void setAutoLogin(boolean bAutoLogin, int [] anInitalCharacter, String [] aszExpected, String [] aszSend, String szTimeoutValue, String szSuccessString, String szFailureString)
    {
        m_bAutoLogin = bAutoLogin;
        m_anInitalCharacter = anInitalCharacter;
        m_aszExpected = aszExpected;
        m_aszSend = aszSend;
        m_szTimeoutValue = szTimeoutValue;
        m_szSuccessString = szSuccessString;
        m_szFailureString = szFailureString;
    }
    
    /**
     * Takes this class as the parameter type, so it overloads rather than overrides Object.equals
     * and is used only when the argument's static type is this class.
     */
    public boolean equals(TelnetSessionPropertiesLogin tspLogin)
    {
        // Logic:   All of the member variables of tspLogin must match those of the current object
        if (m_bAutoLogin != tspLogin.getAutoLogin()) {
            return(false);
        }

        // Two null initial-character arrays count as equal; exactly one null makes the objects
        // unequal.
        if (m_anInitalCharacter == null && tspLogin.getAutoLoginInitialCharacter() == null){
        }
        else if (m_anInitalCharacter != null && tspLogin.getAutoLoginInitialCharacter() != null)
        {
            if (!equalArrays(m_anInitalCharacter, tspLogin.getAutoLoginInitialCharacter())) {
                return(false);
            }
            
        }
        else
            return(false);
        
        // For expected strings any null array, even on both sides, makes the objects unequal.
        if (m_aszExpected == null || tspLogin.getAutoLoginExpected() == null) {
            return(false);
        }
        
        if (m_aszExpected != null && tspLogin.getAutoLoginExpected() != null) {
            if (m_aszExpected.length != tspLogin.getAutoLoginExpected().length) {
                return(false);
            } else {
                for (int n = 0; n < m_aszExpected.length; n++) {
                    // Compares element by element in order, so the same strings in a different
                    // slot order are unequal.
                    if (!m_aszExpected[n].equals(tspLogin.getAutoLoginExpected()[n])) {
                        return(false);
                    }
                }
            }   
        }
        
        if (m_aszSend == null || tspLogin.getAutoLoginSend() == null) {
            return(false);
        }
        
        if (m_aszSend != null && tspLogin.getAutoLoginSend() != null) {
            if (m_aszSend.length != tspLogin.getAutoLoginSend().length) {
                return(false);
            } else {
                for (int n = 0; n < m_aszSend.length; n++) {
                    if (!m_aszSend[n].equals(tspLogin.getAutoLoginSend()[n])) {
                        return(false);
                    }
                }
            }    
        }
        
        // compareTo returning 0 means the two strings are identical, so "30" and "030" are unequal
        // timeouts.
        if (m_szTimeoutValue == null || tspLogin.getTimeoutValue() == null || m_szTimeoutValue.compareTo(tspLogin.getTimeoutValue()) != 0) {
            return(false);
        }
        
        if (m_szSuccessString == null || tspLogin.getSuccessString() == null || m_szSuccessString.compareTo(tspLogin.getSuccessString()) != 0) {
            return(false);
        }
        
        if (m_szFailureString == null || tspLogin.getFailureString() == null || m_szFailureString.compareTo(tspLogin.getFailureString()) != 0) {
            return(false);
        }
        
        return(true);
    }
    
    /**
     * Both arrays must be non-null; the caller checks this first. Arrays are equal only with the
     * same length and the same values at each index.
     */
    boolean equalArrays(int [] anArray1, int [] anArray2)
    {
        if (anArray1.length != anArray2.length) {
            return(false);
        } else {
            for (int nIndex = 0; nIndex < anArray1.length; nIndex++) {
                if (anArray1[nIndex] != anArray2[nIndex]) {
                    return(false);
                }
            }    
        }
            
        return(true);
    }
}
