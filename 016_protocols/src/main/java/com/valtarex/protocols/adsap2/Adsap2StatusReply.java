/*
 * Represents replies that carry a status value, for the set-certificates, clear-certificates,
 * pre-authorize and authorize commands. getStatus picks the status field id from the command id.
 * The two factories build set-certificates and clear-certificates replies, each holding a single
 * status field.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

/**
 * This class represents a ADSAP2 Status Reply
 * 
 */

public class Adsap2StatusReply extends Adsap2Message
{
  private static final String TRACE_CONTEXT = "Adsap2StatusReply";

  protected Adsap2StatusReply(int nCommandId, Vector vFields)
  {
    super(nCommandId, vFields);
  }

  public int getStatus() throws ExceptionRequestFailed
  {
    // Each supported reply keeps its status in field 1; for example, command id 132 maps to
    // AUTHORIZE_REPLY_FIELD_STATUS, which is 1. Any other command id throws instead of reading a
    // field.
    int nStatusFieldId = -1;
    switch (getCommandId())
    {
      case SET_CERTIFICATES_REPLY:
        nStatusFieldId = SET_CERTIFICATES_REPLY_FIELD_STATUS;
        break;

      case CLEAR_CERTIFICATES_REPLY:
        nStatusFieldId = CLEAR_CERTIFICATES_REPLY_FIELD_STATUS;
        break;

      case PRE_AUTHORIZE_REPLY:
        nStatusFieldId = PRE_AUTHORIZE_REPLY_FIELD_STATUS;
        break;

      case AUTHORIZE_REPLY:
        nStatusFieldId = AUTHORIZE_REPLY_FIELD_STATUS;
        break;

      default:
        nStatusFieldId = -1;
        Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Unsupported Reply Message [").append(getCommandId()).append("]")
            .toString());
        throw (new ExceptionRequestFailed());
    }

    return(getFieldDataShort(nStatusFieldId));
  }

  /**
   * Both branches log and return false, so no message is accepted as a reply to a status reply.
   */
  public boolean isReplyValid(Adsap2Message reply)
  {
    if (reply == null)
    {
      Trace.logError(TRACE_CONTEXT, "Invalid parameters for isReplyValid()");
      return(false);
    }
    else
    {
      Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Invalid Reply[").append(reply.getCommandId()).append("]").toString());
      return(false);
    }
  }

  public static Adsap2StatusReply createSetCertificatesReply(int nStatus) throws ExceptionRequestFailed
  {
    // Only NOERROR (0), ERROR (256) and INTRUSTALL (260) are accepted. For example, RESOURCE_BUSY
    // (257) is logged and throws.
    if (nStatus == NOERROR || nStatus == ERROR || nStatus == INTRUSTALL)
    {
      Vector vFields = new Vector();
      vFields.add(MessageField.createMessageFieldShort(SET_CERTIFICATES_REPLY_FIELD_STATUS, nStatus));

      return(new Adsap2StatusReply(SET_CERTIFICATES_REPLY, vFields));
    }
    else
    {
      Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Unsupported status for SetCertificatesReply[").append(nStatus)
          .append("]").toString());
      throw (new ExceptionRequestFailed());
    }
  }

  public static Adsap2StatusReply createClearCertificatesReply(int nStatus) throws ExceptionRequestFailed
  {
    if (nStatus == NOERROR || nStatus == ERROR || nStatus == INTRUSTALL)
    {
      Vector vFields = new Vector();
      // Uses the set-certificates status field id, which has the same value, 1, as
      // CLEAR_CERTIFICATES_REPLY_FIELD_STATUS, the field that getStatus reads for this command.
      vFields.add(MessageField.createMessageFieldShort(SET_CERTIFICATES_REPLY_FIELD_STATUS, nStatus));

      return(new Adsap2StatusReply(CLEAR_CERTIFICATES_REPLY, vFields));
    }
    else
    {
      Trace.logError(TRACE_CONTEXT, new StringBuffer().append("Unsupported status for ClearCertificatesReply[").append(nStatus)
          .append("]").toString());
      throw (new ExceptionRequestFailed());
    }
  }

}
