/*
 * Abstract base for a managed unit, either an appliance or not as the subclass decides through
 * isAppliance, holding its name, type, icon, address, custom fields and contact text. It also acts
 * as its own drag-and-drop payload under a single DataFlavor, returning itself from
 * getTransferData. Collation keys for sorting by name, type and custom fields are computed on
 * demand by createCollationKeys and are not serialized. getPolicy combines the unit's credential
 * cache mode with the branding switch and the global CREDENTIALS_CACHED option to build a
 * CredPolicy.
 */
package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.CollationKey;
import java.text.Collator;

/**
 * Services API UnitInfo class
 */
public abstract class UnitInfo implements Transferable, Serializable
{
    /**
     * getPolicy relies on this: non-appliance units take their policy straight from their own
     * cache mode, while appliances may consult the global option.
     */
    public abstract boolean isAppliance();

    public int getID() {
        return id;
    }

    /**
     * The ID can be assigned only while the current ID is zero or negative. Once it is positive,
     * every later call throws, even one that passes the same value: a new unit with ID 0 accepts
     * setID(5), then setID(6) or setID(5) throws IllegalStateException.
     */
    public void setID(int id) {
        if (this.id > 0) {
            throw new IllegalStateException("Cannot change the ID# of an existing unit");
        }
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getType() {
        return type;
    }

    protected void doSetType(String type) {
        this.type = type;
    }

    /**
     * A null or empty stored icon falls back to the subclass default, so setIcon("") or
     * setIcon(null) restores the default icon.
     */
    public String getIcon() {
        if (icon == null || icon.equals("")) return getDefaultIcon();
        else return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    protected abstract String getDefaultIcon();

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
            throws ExceptionRequestFailed
    {
        this.address = address;
    }

    /**
     * Indexes are one-based, 1 to 3. Any other value, such as 0 or 4, throws
     * ExceptionInvalidArgument; placing default first does not change how the cases match.
     */
    public String getCustomField(int index)
            throws ExceptionInvalidArgument
    {
        switch (index) {
            default:
                throw new ExceptionInvalidArgument();
            case 1: // '\001'
                return customField1;
            case 2: // '\002'
                return customField2;
            case 3: // '\003'
                return customField3;
        }
    }

    public String getCustomField1()
    {
        return customField1;
    }

    public String getCustomField2()
    {
        return customField2;
    }

    public String getCustomField3()
    {
        return customField3;
    }

    /**
     * Uses the same 1 to 3 range as getCustomField; an out-of-range index throws before any field
     * is changed.
     */
    public void setCustomField(int index, String value)
            throws ExceptionInvalidArgument
    {
        switch (index) {
            default:
                throw new ExceptionInvalidArgument();
            case 1: // '\001'
                customField1 = value;
                break;
            case 2: // '\002'
                customField2 = value;
                break;
            case 3: // '\003'
                customField3 = value;
                break;
        }
    }

    public void setCustomField1(String customField1)
    {
        this.customField1 = customField1;
    }

    public void setCustomField2(String customField2)
    {
        this.customField2 = customField2;
    }

    public void setCustomField3(String customField3)
    {
        this.customField3 = customField3;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getContact()
    {
        return contact;
    }
    
    public void setContact(String contact)
    {
        this.contact = contact;
    }

    public String getContactPhone()
    {
        return contactPhone;
    }
    
    public void setContactPhone(String contactPhone)
    {
        this.contactPhone = contactPhone;
    }

    public String getComment()
    {
        return comment;
    }
    
    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getBrowserURL()
    {
        return browserURL;
    }

    public void setBrowserURL(String browserURL)
            throws ExceptionRequestFailed
    {
        this.browserURL = browserURL;
    }

    public abstract boolean isPropertySupported(String s);

    public abstract int getTelnetPort();

    public abstract void setTelnetPort(int i)
            throws ExceptionRequestFailed;

    public abstract boolean getUseDefaultTelnet();

    public abstract void setUseDefaultTelnet(boolean flag)
            throws ExceptionRequestFailed;

    public abstract boolean getUseBuiltinTelnet();

    public abstract void setUseBuiltinTelnet(boolean flag)
            throws ExceptionRequestFailed;

    public abstract boolean getTelnetLoginWindow();

    public abstract void setTelnetLoginWindow(boolean flag)
            throws ExceptionRequestFailed;

    public abstract String getTelnetApplicationPath();

    public abstract void setTelnetApplicationPath(String s)
            throws ExceptionRequestFailed;

    public abstract String getTelnetCommandLineArgs();

    public abstract void setTelnetCommandLineArgs(String s)
            throws ExceptionRequestFailed;

    public abstract boolean getTelnetLaunchCommandWindow();

    public abstract void setTelnetLaunchCommandWindow(boolean flag)
            throws ExceptionRequestFailed;

    /**
     * The keys are snapshots of the field values at the time of the call. After setName or
     * setCustomField they are stale until this is called again, and before the first call the key
     * getters return null.
     */
    public void createCollationKeys(Collator collator)
    {
        nameKey = collator.getCollationKey(name);
        typeKey = collator.getCollationKey(type);
        customFieldKey1 = collator.getCollationKey(customField1);
        customFieldKey2 = collator.getCollationKey(customField2);
        customFieldKey3 = collator.getCollationKey(customField3);
    }

    public CollationKey getNameKey()
    {
        return nameKey;
    }

    public CollationKey getTypeKey()
    {
        return typeKey;
    }

    public CollationKey getCustomFieldKey1()
    {
        return customFieldKey1;
    }

    public CollationKey getCustomFieldKey2()
    {
        return customFieldKey2;
    }

    public CollationKey getCustomFieldKey3()
    {
        return customFieldKey3;
    }

    /**
     * Equality uses only the ID and the type string. Two units with the same ID but different
     * types are unequal, and differing names, icons or fields are ignored.
     */
    public boolean equals(Object object)
    {
        if (object instanceof UnitInfo) {
            UnitInfo unit = (UnitInfo)object;
            return getID() == unit.getID() && getType().equals(unit.getType());
        } else {
            return false;
        }
    }

    /**
     * Hashes the same two fields that equals compares, so equal units always hash alike. For
     * example, ID 5 with type "x" gives 5 XOR "x".hashCode().
     */
    public int hashCode()
    {
        return getID() ^ getType().hashCode();
    }

    public String toString()
    {
        return getName();
    }

    protected UnitInfo(int id, String name, String type, String icon, String address)
    {
        this(id, name, type, icon, address, "");
    }

    /**
     * The icon may be null or empty, in which case getIcon falls back to getDefaultIcon. The
     * custom, description, contact and comment fields start as empty strings rather than null.
     */
    protected UnitInfo(int id, String name, String type, String icon, String address, String browserURL)
    {
        this.id = id;
        this.name = name;
        this.type = type;
        this.icon = icon;
        this.address = address;
        this.browserURL = browserURL;
        customField1 = "";
        customField2 = "";
        customField3 = "";
        description  = "";
        contact  = "";
        contactPhone  = "";
        comment = "";
    }

    /**
     * Copies the data fields and any collation keys already computed. The selected flag and
     * credentialsCacheMode are not copied, so the copy starts unselected with cache mode 1.
     */
    public UnitInfo(UnitInfo unit)
    {
        id = unit.id;
        name = unit.name;
        type = unit.type;
        icon = unit.icon;
        customField1 = unit.customField1;
        customField2 = unit.customField2;
        customField3 = unit.customField3;
        browserURL = unit.browserURL;
        address = unit.address;
        comment = unit.comment;
        description = unit.description;
        contact = unit.contact;
        contactPhone = unit.contactPhone;
        nameKey = unit.nameKey;
        typeKey = unit.typeKey;
        customFieldKey1 = unit.customFieldKey1;
        customFieldKey2 = unit.customFieldKey2;
        customFieldKey3 = unit.customFieldKey3;
    }

    /**
     * The icon argument is used only when the copied icon is null or empty, so an icon the source
     * already has takes precedence.
     */
    protected UnitInfo(UnitInfo unit, String icon)
    {
        this(unit);
        if (this.icon == null || this.icon.length() == 0)
            this.icon = icon;
    }

    private boolean selected = false;
    private int id = 0;
    private String name = "";
    private String type = "";
    private String icon;
    private String customField1 = "";
    private String customField2 = "";
    private String customField3 = "";
    private String browserURL = "";
    private String address = "";
    private String comment = "";
    private String description = "";
    private String contact = "";
    private String contactPhone = "";
    /**
     * Transient fields are not written by serialization, so after deserialization these keys are
     * null until createCollationKeys runs again.
     */
    private transient CollationKey nameKey;
    private transient CollationKey typeKey;
    private transient CollationKey customFieldKey1;
    private transient CollationKey customFieldKey2;
    private transient CollationKey customFieldKey3;
    /**
     * The flavor's representation class is UnitInfo itself. It is resolved once through
     * classForName and cached in unitInfoClass, and it backs the single entry in supportedFlavors.
     */
    public static final DataFlavor unitInfoFlavor = new DataFlavor(UnitInfo.unitInfoClass != null ? UnitInfo.unitInfoClass : (UnitInfo.unitInfoClass = classForName("com.valtarex.avworks.services.UnitInfo")), "Unit Information");
    private static final DataFlavor supportedFlavors[] = {
        unitInfoFlavor
    };

    public boolean isDataFlavorSupported(DataFlavor flavor){
        return flavor.equals(unitInfoFlavor);
    }

    /**
     * Returns this very object rather than a copy, so a drop target that modifies the result
     * modifies the dragged unit.
     */
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException
    {
        if (flavor.equals(unitInfoFlavor))
            return this;
        else
            throw new UnsupportedFlavorException(flavor);
    }

    /**
     * Returns the shared static array itself, so any change to its contents would affect every
     * unit.
     */
    public DataFlavor[] getTransferDataFlavors()
    {
        return supportedFlavors;
    }

    /**
     * Mode 0 means off, 1 means follow the global option and 2 means on, the values CredPolicy
     * documents. The default is 1.
     */
    private int credentialsCacheMode = 1;

    public int getCredentialsCacheMode()
    {
        return credentialsCacheMode;
    }

    /**
     * Values outside 0 to 2 are silently ignored: setCredentialsCacheMode(3) leaves the current
     * mode unchanged.
     */
    public void setCredentialsCacheMode(int mode)
    {
        if (mode >= 0 && mode <= 2)
            credentialsCacheMode = mode;
    }

    /**
     * True for modes 1 and 2. Mode 1 therefore counts as cached here whatever the global
     * CREDENTIALS_CACHED option says; only getPolicy consults that option.
     */
    public boolean isCredentialsCached()
    {
        return credentialsCacheMode > 0;
    }

    /**
     * When the branding does not support credential caching, the returned policy keeps its
     * defaults of cache mode 0 and useCached false. For non-appliance units the mode is copied
     * directly, and useCached is true for any nonzero mode.
     */
    public CredPolicy getPolicy()
    {
        CredPolicy policy = new CredPolicy(this);
        if (AVWorksBranding.isCacheCredSupported()) {

	    if (!isAppliance()) {
	        int mode = getCredentialsCacheMode();
                policy.setCacheMode(mode);
                policy.setUseCached(mode != 0);

                if (!AVWorksBranding.debugBreak) return policy;
	    }

            // In the appliance path, mode 1 reads the global CREDENTIALS_CACHED option, mode 0
            // means off and mode 2 means on. If the database request fails, cachingOn stays false.
            // If the option has no value, caching is treated as on and written back so later reads
            // find it; for example, mode 1 with a missing option yields useCached true and stores
            // true.
            boolean cachingOn = false;
            int mode = getCredentialsCacheMode();
            try {
                if(mode == 1)
                    cachingOn = OptionsDb.getBooleanValue("CREDENTIALS_CACHED");
                else
                    cachingOn = mode != 0;
            }catch(ExceptionRequestFailed e) {
                Trace.logError("UnitInfo:getPolicy", "Database request failed!", e);
            }catch(ExceptionNoValue e) {
                Trace.logError("UnitInfo:getPolicy", "Options db request failed!", e);                
                cachingOn = true;
                try {
                    OptionsDb.setValue("CREDENTIALS_CACHED", cachingOn);
                } catch (Exception _ex) {
                    Trace.logError("UnitInfo:getPolicy", "Failed to save CREDENTIALS_CACHED value!", _ex);                    
                }
	    }
            policy.setCacheMode(mode);
            policy.setUseCached(cachingOn);
        }
        return policy;
    }

  /**
   * Default serialization of the non-transient fields; the collation keys are skipped and need to
   * be rebuilt by the reader.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
	// call default serialization
	oos.defaultWriteObject();
  }
  
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
	// call default deserialization
    ois.defaultReadObject();
  }

    static Class unitInfoClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * as its cause. This lets the static unitInfoFlavor initializer call it, failing class
     * initialization with an Error.
     */
    static Class classForName(String s)
    {
        Class class1;
        try {
            class1 = Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return class1;
    }

    public static int unitCounter = 0;

    /**
     * The credential caching policy of one unit, as worked out by getPolicy: the unit's cache mode
     * (0 off, 1 follow the global option, 2 on) and whether cached credentials are to be used.
     */
    public static class CredPolicy
    {
        private UnitInfo unit;
        private int cacheMode = 0;
        private boolean useCached = false;

        /**
         * Only keeps the unit reference. The cache mode and useCached start at 0 and false until
         * getPolicy sets them.
         */
        public CredPolicy(UnitInfo unit)
        {
            this.unit = unit;
        }

        public int getCacheMode()
        {
            return cacheMode;
        }

        public void setCacheMode(int cacheMode)
        {
            this.cacheMode = cacheMode;
        }

        public boolean getUseCache()
        {
            return useCached;
        }

        public void setUseCached(boolean useCached)
        {
            this.useCached = useCached;
        }
    }
}
