/*
 * Shared constants for the protocol: TLS cipher suite names, framing byte values, status codes,
 * certificate extension OIDs with their expected text values, and the command and field ids of
 * each request and reply. Classes implement this interface to use the names unqualified, as
 * Adsap2SessionCertificate and the message classes do. Field ids are numbered per command, so one
 * value, such as 1, means different fields in different messages.
 */
package com.valtarex.protocols.adsap2;

/**
 * This interface holds the definitions for all the ADSAP2 commands.
 * 
 */

public interface InterfaceAdsap2
{
  //
  // ADSAP2 Common Definitions
  //
  public static final int ADSAP2_PORT = 3871;
  /**
   * Standard TLS cipher suite names, both using ECDHE key exchange with RSA authentication.
   */
  public static final String[] ADSAP2_CIPHERS = { "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA" };
  public static final int SOH = 0x01;
  public static final int FIELD_TERM = 0xff;
  public static final int TERMINATOR = 0x0d;
  public static final int SIGNATURE_FIELD_LENGTH = 6;
  /**
   * Six characters long, matching SIGNATURE_FIELD_LENGTH.
   */
  public static final String SIGNATURE = "ADSAP2";
  public static final int MAX_SIZE = 8192;

  /**
   * Success is 0, and the failure codes run from 256 to 264. The factories in Adsap2StatusReply
   * accept only 0, 256 and 260.
   */
  public static final int NOERROR = 0;
  public static final int ERROR = 256;
  public static final int RESOURCE_BUSY = 257;
  public static final int RESOURCE_BLOCKED = 258;
  public static final int UNAUTHORIZED = 259;
  public static final int INTRUSTALL = 260;
  public static final int RESOURCE_UNAVAILABLE = 261;
  public static final int TOO_MANY_PENDING = 262;
  public static final int RESOURCE_UPGRADING = 263;
  public static final int TOO_MANY_SESSIONS = 264;

  /**
   * The extension OIDs share one base and differ only in the last number, from 1 to 6. The
   * address-level base below ends in a dot so that a number can be appended.
   */
  public static final String SESSION_EXTENSION_PASSWORD_OID = "1.3.6.1.4.1.10418.6.1.1";
  public static final String SESSION_EXTENSION_PREEMPTION_OID = "1.3.6.1.4.1.10418.6.1.2";
  public static final String SESSION_EXTENSION_MODE_OID = "1.3.6.1.4.1.10418.6.1.3";
  public static final String SESSION_EXTENSION_EXPIRATION_OID = "1.3.6.1.4.1.10418.6.1.4";
  public static final String SESSION_EXTENSION_ROLE_OID = "1.3.6.1.4.1.10418.6.1.5";
  public static final String SESSION_EXTENSION_TYPE_OID = "1.3.6.1.4.1.10418.6.1.6";
  public static final String SESSION_EXTENSION_ADDRLEVEL_BASE_OID = "1.3.6.1.4.1.10418.6.1.";

  /**
   * Adsap2SessionCertificate compares the mode extension text with these values, ignoring case.
   */
  public static final String SESSION_EXTENSION_MODE_VALUE_NORMAL = "NORMAL";
  public static final String SESSION_EXTENSION_MODE_VALUE_EXCLUSIVE = "EXCLUSIVE";
  public static final String SESSION_EXTENSION_MODE_VALUE_PREEMPT = "PREEMPT";
  public static final String SESSION_EXTENSION_MODE_VALUE_PREEMPT_EXCLUSIVE = "PREEMPT_EXCLUSIVE";
  public static final String SESSION_EXTENSION_MODE_VALUE_STEALTH = "STEALTH";
  public static final String SESSION_EXTENSION_MODE_VALUE_SHARE = "SHARE";
  public static final String SESSION_EXTENSION_MODE_VALUE_SHARE_FORCE = "SHARE_FORCE";
  public static final String SESSION_EXTENSION_MODE_VALUE_SHARE_PASSIVE = "SHARE_PASSIVE";
  public static final String SESSION_EXTENSION_MODE_VALUE_SHARE_PASSIVE_FORCE = "SHARE_PASSIVE_FORCE";
  public static final String SESSION_EXTENSION_MODE_VALUE_SCAN = "SCAN";

  public static final String SESSION_EXTENSION_TYPE_VALUE_NATIVE = "NATIVE";
  public static final String SESSION_EXTENSION_TYPE_VALUE_VIDEO = "VIDEO";
  public static final String SESSION_EXTENSION_TYPE_VALUE_SERIAL = "SERIAL";
  public static final String SESSION_EXTENSION_TYPE_VALUE_VIRTUAL_MEDIA = "VIRTUAL_MEDIA";

  //
  //  ADSAP2 Command Definitions
  //
  public static final int SET_CERTIFICATES_REQUEST = 1;
  /**
   * Each reply id is its request id plus 128: 1 gives 129, 2 gives 130, 3 gives 131 and 4 gives
   * 132.
   */
  public static final int SET_CERTIFICATES_REPLY = 129;
  public static final int SET_CERTIFICATES_REQUEST_FIELD_DSVIEW_SYS_CERT = 1;
  public static final int SET_CERTIFICATES_REQUEST_FIELD_MA_CERT = 2;
  public static final int SET_CERTIFICATES_REQUEST_FIELD_MA_PRIVATE_KEY = 3;
  public static final int SET_CERTIFICATES_REPLY_FIELD_STATUS = 1;

  public static final int CLEAR_CERTIFICATES_REQUEST = 2;
  public static final int CLEAR_CERTIFICATES_REPLY = 130;
  public static final int CLEAR_CERTIFICATES_REPLY_FIELD_STATUS = 1;

  public static final int PRE_AUTHORIZE_REQUEST = 3;
  public static final int PRE_AUTHORIZE_REPLY = 131;
  public static final int PRE_AUTHORIZE_REQUEST_FIELD_SESSION_CERT = 1;
  public static final int PRE_AUTHORIZE_REPLY_FIELD_STATUS = 1;
  public static final int PRE_AUTHORIZE_REPLY_FIELD_USERNAME = 2;
  public static final int PRE_AUTHORIZE_REPLY_FIELD_PREEMPTION_LEVEL = 3;
  public static final int PRE_AUTHORIZE_REPLY_FIELD_SESSION_STATE = 4;
  public static final int PRE_AUTHORIZE_REPLY_VALUE_NOT_SHAREABLE = 1;
  public static final int PRE_AUTHORIZE_REPLY_VALUE_NOT_STEALTHABLE = 2;

  public static final int AUTHORIZE_REQUEST = 4;
  public static final int AUTHORIZE_REPLY = 132;
  public static final int AUTHORIZE_REQUEST_FIELD_SESSION_CERT = 1;
  public static final int AUTHORIZE_REQUEST_FIELD_USERNAME = 2;
  public static final int AUTHORIZE_REQUEST_FIELD_PASSWORD = 3;
  public static final int AUTHORIZE_REQUEST_FIELD_RSA_PUBLIC_KEY = 4;
  public static final int AUTHORIZE_REQUEST_FIELD_SESSION_MODE = 5;
  public static final int AUTHORIZE_REQUEST_FIELD_ADDRESS_LEVEL_BASE = 128;
  /**
   * Limits the address-level scan in Adsap2SessionCertificate to 128 entries. Since the scan
   * starts at 128, the OID suffixes run from 128 to 255.
   */
  public static final int AUTHORIZE_REQUEST_FIELD_ADDRESS_LEVEL_MAX = 128;
  /**
   * Same OID text as SESSION_EXTENSION_PASSWORD_OID, and the mode OID below likewise equals
   * SESSION_EXTENSION_MODE_OID.
   */
  public static final String AUTHORIZE_REQUEST_PASSWORD_CERT_OID = "1.3.6.1.4.1.10418.6.1.1";
  public static final String AUTHORIZE_REQUEST_MODE_CERT_OID = "1.3.6.1.4.1.10418.6.1.3";
  public static final int AUTHORIZE_REQUEST_ADDRLEVEL_BASE_CERT_START = 128;
  /**
   * Same base text as SESSION_EXTENSION_ADDRLEVEL_BASE_OID.
   */
  public static final String AUTHORIZE_REQUEST_ADDRLEVEL_BASE_CERT_OID = "1.3.6.1.4.1.10418.6.1.";

  public static final int AUTHORIZE_REPLY_FIELD_STATUS = 1;
  public static final int AUTHORIZE_REPLY_FIELD_PREEMPTION_LEVEL = 2;
  public static final int AUTHORIZE_REPLY_FIELD_APPLIANCE_ROLE = 3;
  /**
   * Text values for the appliance role field, id 3, of an authorize reply.
   */
  public static final String AUTHORIZE_REPLY_VALUE_APPLIANCE_ADMIN = "APPLIANCE ADMIN";
  public static final String AUTHORIZE_REPLY_VALUE_USER_ADMIN = "USER ADMIN";
  public static final String AUTHORIZE_REPLY_VALUE_USER = "USER";

}
