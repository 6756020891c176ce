package com.valtarex.lib.gui.components;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.ResourceManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;

/** A text field to input an IP address or host name.
 * The value will be validated to ensure it is a valid address
 * when the value is gotten.
 */
public class JTextFieldIPAddress extends JTextFieldValtarex
{
    /** The resource bundle used for all text messages */
    static ResourceManager resources =
        ResourceManager.getManager("com.valtarex.lib.gui.components.Res");

    private boolean required;
    private boolean ipOnly;
    private boolean rejectLoopback;
    private boolean rejectBroadcast;
    private boolean rejectZero;
    private boolean hostnameOnly;
    private boolean requireDot;
    private boolean extendedLength;

    /**
     * Construct a new text field using the default name and style.
     */
    public JTextFieldIPAddress()
    {
        this(0);
    }

    /**
     * Construct a new text field with the given style and default name.
     * See {@link #setStyle(int)} for the flags that may be used.
     */

    public JTextFieldIPAddress(int style)
    {
        this.setStyle(style);
        this.setName(resources.getString("JTextFieldIPAddress_Default_Adddress_Name"));
    }

    /**
     * Set the style of the component.
     * The following flags may be used:
     * <ul>
     * <li>0x01 - a value is required</li>
     * <li>0x02 - only IP addresses are accepted</li>
     * <li>0x04 - the broadcast address is allowed</li>
     * <li>0x08 - the loopback address is allowed</li>
     * <li>0x10 - the zero address is allowed</li>
     * <li>0x20 - only host names are accepted</li>
     * <li>0x40 - host names must contain a dot</li>
     * <li>0x80 - up to 256 characters are allowed instead of 128</li>
     * </ul>
     * @param style  The bitmask of styles used to style this control.
     */

    public final void setStyle(int style)
    {
        this.required        =  (style&0x01) != 0;
        this.ipOnly          =  (style&0x02) != 0;
        // The allow flags 0x04, 0x08 and 0x10 are inverted into reject fields, so style 0 rejects
        // the loopback, broadcast and zero addresses; note that 0x08 is loopback and 0x04
        // broadcast, the reverse of their order in the fields.
        this.rejectLoopback  =  (style&0x08) == 0;
        this.rejectBroadcast =  (style&0x04) == 0;
        this.rejectZero      =  (style&0x10) == 0;
        this.hostnameOnly    =  (style&0x20) != 0;
        this.requireDot      =  (style&0x40) != 0;
        this.extendedLength  =  (style&0x80) != 0;
        if(JTextFieldValtarex.a) JDialogCentered.e++;
    }

    /**
     * Get the IP Address the user typed in.
     * If the address is invalid, an error message will be displayed and
     * an exception thrown.
     * @exception ExceptionInvalidArgument  Raised if the address is invalid
     */

    public IpAddress getIpAddress()
        throws ExceptionInvalidArgument
    {
        // Validation runs first and shows its own message, so the thrown exception here carries no
        // cause; an empty field that is not required passes validation and yields the zero
        // address 0.0.0.0, which callers read as no address.
        if(!this.isDataValid()) throw new ExceptionInvalidArgument();

        String address = this.getText().trim();
        if(address.length() == 0) return new IpAddress(0L);

        try
        {
            // This may resolve a host name and block the calling thread until the lookup completes
            // or fails.
            InetAddress inetAddress = InetAddress.getByName(address);
            return new IpAddress(inetAddress.getAddress());
        }
        catch(UnknownHostException e)
        {
            Message.show(this, MessageFormat.format
                (resources.getString("JTextFieldIPAddress_The_Address_field_is_unknown"),
                this.getName(), address));
            this.requestFocusInWindow();
            throw new ExceptionInvalidArgument(e);
        }
    }


    /**
     * Checks if the input is a valid IP address or host name.
     * <p>
     * If this input isn't valid, then an error message will be displayed
     * asking the user to type in a better address.
     * </p>
     */

    public boolean isDataValid()
    {
        String address = this.getText().trim();

        // Surrounding whitespace is trimmed first, so a field of only spaces counts as empty.
        if(address.length() == 0)
        {
            if(this.required)
            {
                Message.show(this, MessageFormat.format
                    (resources.getString("JTextFieldIPAddress_The_Address_field_is"),
                    this.getName()));
                this.requestFocusInWindow();
                return false;
            }
            return true;
        }

        // The limit applies to the trimmed text: 128 characters, or 256 when style bit 0x80 is
        // set.
        int maxLen = 128;
        if(this.extendedLength)
            maxLen = 256;

        if(address.length() > maxLen)
        {
            Message.show(this,
                MessageFormat.format(resources.getString("JTextFieldIPAddress_The_Address_field_is1"), this.getName(), String.valueOf(maxLen)));
            this.requestFocusInWindow();
            return false;
        }

        // Only an inner space can remain after trimming; tabs and other whitespace are left to the
        // host name pattern below.
        if(address.indexOf(' ') != -1)
        {
            Message.show(this, MessageFormat.format(
                resources.getString("JTextFieldIPAddress_The_Address_field_is2"),
                this.getName()));
            this.requestFocusInWindow();
            return false;
        }

        if(!this.hostnameOnly)
        {
            try
            {
                // Text that parses as an IP address returns from this block, passed or rejected,
                // and never reaches the host name checks; a parse failure falls through to them
                // unless only IP addresses are accepted.
                IpAddress ip = new IpAddress(address);

                if(ip.isZeroAddress() && this.rejectZero)
                {
                    Message.show(this, MessageFormat.format(
                        resources.getString("JTextFieldIPAddress_The_Address_field_is4"),
                        this.getName()));
                    this.requestFocusInWindow();
                    return false;
                }

                if(ip.isLoopbackAddress() && this.rejectLoopback)
                {
                    Message.show(this, MessageFormat.format(
                        resources.getString("JTextFieldIPAddress_The_Address_field_is3"),
                        this.getName()));
                    this.requestFocusInWindow();
                    return false;
                }

                if(ip.getLong() == 0xFFFFFFFFL && this.rejectBroadcast)
                {
                    Message.show(this, MessageFormat.format(
                        resources.getString("JTextFieldIPAddress_The_Address_field_is255"),
                        this.getName()));
                    this.requestFocusInWindow();
                    return false;
                }

                return true;
            }
            catch(ExceptionInvalidArgument e)
            {
                if(this.ipOnly)
                {
                    Message.show(this, MessageFormat.format(
                        resources.getString("JTextFieldIPAddress_The_Address_field_is6"),
                        this.getName()));
                    this.requestFocusInWindow();
                    return false;
                }
            }
        }

        // A label starts and ends with a letter or digit and may hold hyphens only inside, so
        // "a-b" passes and "-ab" or "ab-" fail.
        String entity = "[a-zA-Z0-9]([a-zA-Z0-9\\-]*[a-zA-Z0-9])?";
        // Labels are joined by single dots, so an empty label, as in "a..b" or a trailing dot,
        // fails to match.
        String pattern = entity + "(\\." + entity + ")*";

        if(!address.matches(pattern))
        {
            String message;

            if(this.hostnameOnly)
            {
                message = resources.getString("JTextFieldIPAddress_The_Address_field_is8");
                if(JTextFieldValtarex.a) message =
                    resources.getString("JTextFieldIPAddress_The_Address_field_is7");
            }
            else
            {
                message = resources.getString("JTextFieldIPAddress_The_Address_field_is7");
            }

            Message.show(this, MessageFormat.format(message, this.getName()));
            this.requestFocusInWindow();
            return false;
        }

        if(this.requireDot && address.indexOf('.') == -1)
        {
            Message.show(this, MessageFormat.format(
                resources.getString("JTextFieldIPAddress_The_Address_field_is8"),
                this.getName()));
            this.requestFocusInWindow();
            return false;
        }

        // A name with no letter, such as "10.1" that did not parse as an address, is refused here
        // so digit-only text is not taken as a host name.
        if(!address.matches(".*[a-zA-Z].*"))
        {
            String message;

            if(this.hostnameOnly)
            {
                message = resources.getString("JTextFieldIPAddress_The_Address_field_is8");
                if(JTextFieldValtarex.a) message =
                    resources.getString("JTextFieldIPAddress_The_Address_field_is6");
            }
            else
            {
                message = resources.getString("JTextFieldIPAddress_The_Address_field_is6");
            }

            Message.show(this, MessageFormat.format(message, this.getName()));
            this.requestFocusInWindow();
            return false;
        }

        return true;
    }

}
