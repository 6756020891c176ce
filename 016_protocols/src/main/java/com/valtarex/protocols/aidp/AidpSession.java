/*
 * Discovers appliances and then configures or queries them over a small UDP datagram protocol on
 * port 3211. Every message has the same frame: a start byte of 1, the four signature bytes, a
 * 16-bit sequence, a command byte, a 32-bit record-data length, the record data, and a trailing
 * 0x0D. The record data holds fields written as an ID byte, a 2-byte length and a value, ended by
 * a 255 byte. discover broadcasts once and collects every matching reply until the socket stays
 * quiet. The other commands go through request, which resends up to three times and hands back
 * only the reply's record data. A process-wide sequence counter, shared by all sessions, pairs
 * each reply with its request.
 */
package com.valtarex.protocols.aidp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.AsnOctetString;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * A session is bound to one destination address, either a subnet broadcast or a single appliance.
 * Each call opens and closes its own UDP socket, so calls share only the static sequence counter.
 */
public class AidpSession
{

   /**
    * Destination for every send, set once by a constructor. It is package-visible, and neither
    * discover nor request ever replaces it.
    */
   InetAddress m_iaAppliance;

   /**
    * Builds the session's destination as the directed broadcast address of the given subnet, so
    * discover reaches every appliance on it.
    */
   public AidpSession(long lSubnet, long lSubnetMask)
      throws ExceptionInvalidArgument
   {
      long lNetworkAddr = lSubnet & lSubnetMask;
      long lBCastAddr = lNetworkAddr | (~lSubnetMask & 0xFFFFFFFFL);
      String szBCastAddr = IpAddress.getString(lBCastAddr);
      try {
         // The address is converted to dotted text and resolved. A resolution failure surfaces to
         // the caller as ExceptionInvalidArgument.
         m_iaAppliance = InetAddress.getByName(szBCastAddr);
      } catch (UnknownHostException ex) {
         throw new ExceptionInvalidArgument("The address given is not valid");
      }

   }

   /**
    * Targets one known appliance directly, for unicast requests after discovery.
    */
   public AidpSession(InetAddress iaAppliance)
   {
      m_iaAppliance = iaAppliance;
   }

   /**
    * Sends a single DISCOVER (command 1) and returns one entry per valid reply, in arrival order.
    * An empty array means nothing answered within the timeout. The same appliance answering twice
    * yields two entries, because replies are not deduplicated.
    */
   public AidpDiscoverInfo[] discover()
      throws IOException
   {
      Trace.logInfo("AIDP", "Creating the UDP socket for AIDP messages");
      // An unbound socket gets an ephemeral local port, and replies come back to that port.
      DatagramSocket socketMessage = new DatagramSocket();
      // The 4000 ms timeout applies to each receive on its own. Collection therefore ends only
      // after a 4-second gap with no datagram, and a steady stream of packets keeps the loop
      // running.
      socketMessage.setSoTimeout(4000);
      Trace.logInfo("AIDP", "UDP socket successfully created");

      // Work Variables
      Vector vDiscoveredAppliances = new Vector();

      //
      // CREATE DISCOVER PACKET
      //
      Trace.logInfo("AIDP:Discover:Tx", "Creating DISCOVER packet");
      ByteArrayOutputStream baosMessage = new ByteArrayOutputStream();
      DataOutputStream dosMessage = new DataOutputStream(baosMessage);
      // The reply must echo this value, which lets the loop drop stray or late packets from
      // earlier exchanges.
      int nSequenceTx = getNextSequence();
      dosMessage.writeByte(1); // struct.soh
      dosMessage.writeBytes("AIDP"); // struct.signature
      dosMessage.writeShort(nSequenceTx); // struct.sequence
      dosMessage.writeByte(1); // struct.commandid
      // The record data is just the single 0xFF end marker, so the length is 1 and the whole frame
      // is 14 bytes.
      dosMessage.writeInt(1); // Length of Record Data - 1 byte
      dosMessage.writeByte(0xFF); // end of insert record data
      dosMessage.writeByte(0x0D); // struct.eom

      //
      // SEND THE PDU
      //
      byte[] abyTxPktData = baosMessage.toByteArray();
      // Sent once only; discover never retransmits, unlike request.
      DatagramPacket pktTx =
         new DatagramPacket(
            abyTxPktData,
            abyTxPktData.length,
            m_iaAppliance,
            3211);
      Trace.logInfo("AIDP:Discover:Tx", "Sending AIDP DISCOVER message");
      socketMessage.send(pktTx);
      Trace.logInfo("AIDP:Discover:Tx", "Sent AIDP DISCOVER message");

      // Runs until a receive times out. Each pass handles one datagram, and any malformed packet
      // is skipped with continue.
      while (true) {
         //
         // RECEIVE THE AIDP PDU
         //
         byte[] abyRxPktData = new byte[8192];
         DatagramPacket pktRx;
         try {
            Trace.logInfo(
               "AIDP:Discover:Rx",
               "Receive Datagram (wait 4000 sec)");
            // A fresh 8192-byte buffer each pass means unused bytes are zero. The address and port
            // given here are replaced by the sender's on receive and do not filter which packets
            // arrive.
            pktRx = new DatagramPacket(abyRxPktData, 8192, m_iaAppliance, 3211);
            socketMessage.receive(pktRx);
         } catch (InterruptedIOException ex) {
            // A receive timeout is the normal end of discovery. It is caught before the general
            // IOException because it is a subclass of it.
            Trace.logInfo(
               "AIDP:Discover:Rx",
               "No data received within timeout");
            // Copies the Vector into a typed array. With no replies the result has length 0, not
            // null.
            AidpDiscoverInfo[] aadi = new AidpDiscoverInfo[vDiscoveredAppliances.size()];
            for (int n = 0; n < vDiscoveredAppliances.size(); n++) {
               AidpDiscoverInfo adi = (AidpDiscoverInfo) vDiscoveredAppliances.elementAt(n);
               aadi[n] = adi;
            }
            socketMessage.close();
            return aadi;
         } 
         catch (IOException ex) 
         {
            // Any other socket error ends discovery with an exception, and whatever was collected
            // so far is lost to the caller.
            Trace.logError("AIDP:Discover:Rx", "IOException=" + ex.getMessage());
            throw ex;
         }
         Trace.logInfo("AIDP:Discover:Rx", "Received a datagram packet");

         //
         // PROCESS THE RECEIVED PDU
         //
         try {
            // getData returns the whole 8192-byte buffer, not only the received length. Parsing
            // therefore relies on the 255 end marker and not on the datagram size.
            byte[] abyRxData = pktRx.getData();
            ByteArrayInputStream in = new ByteArrayInputStream(abyRxData);
            DataInputStream disPdu = new DataInputStream(in);

            // Get the SOH. Bail if not properly marked
            byte bySoh = disPdu.readByte(); // struct.soh
            if (bySoh != 1) {
               Trace.logInfo("AIDP:Discover:Rx", "Packet is not AIDP (No SOH)");
               continue;
            }

            // Get the Signature. Bail if not properly marked
            byte[] abySignature = new byte[4];
            disPdu.readFully(abySignature, 0, 4);
            String szSignature = new String(abySignature);
            // The comparison ignores case, so a lowercase signature is accepted as well.
            if (!szSignature.equalsIgnoreCase("AIDP")) {
               Trace.logInfo("AIDP:Discover:Rx", "Packet is not AIDP (Bad Signature)");
               continue;
            }

            // Get the Sequence Please.
            int nSequenceRx = disPdu.readUnsignedShort(); // struct.sequence
            // The reply must carry exactly the sequence this call sent.
            if (nSequenceRx != nSequenceTx) {
               Trace.logInfo("AIDP:Discover:Rx", "Packet is not AIDP (Bad Sequence)");
               continue;
            }

            int nCommandID = disPdu.readUnsignedByte(); // struct.commandid
            // 129 is the DISCOVER command with the 0x80 reply bit set, the same rule request
            // applies as nTxCommandID | 0x80.
            if (nCommandID != 129) {
               Trace.logInfo("AIDP:Discover:Rx", "Packet is not AIDP (Bad Command ID)");
               continue;
            }

            // The record-data length is read only to advance the stream. Field parsing stops at
            // the 255 marker instead, and the trailing 0x0D is never checked.
            disPdu.readInt(); // struct.recorddatalength

            // Read in each appliance field.
            int nModel = 0;
            MacAddress maAppliance = null;
            IpAddress ipaAppliance = null;
            IpAddress ipaSubnetMask = null;
            IpAddress ipaGateway = null;
            // Reads ID-length-value fields until the 255 marker. Fields that never appear leave
            // the model at 0 and the addresses null in the resulting entry.
            while (true) {
               int nFieldID = disPdu.readUnsignedByte(); // struct.insert
               // Only reaching this marker adds an appliance. A packet cut short throws
               // EOFException, which the outer catch logs, and that packet contributes nothing.
               if (nFieldID == 255) // struct.eoi
                  {
                  // Add the appliance object.
                  AidpDiscoverInfo adi =
                     new AidpDiscoverInfo(nModel, maAppliance, ipaAppliance, ipaSubnetMask, ipaGateway);
                  vDiscoveredAppliances.addElement(adi);
                  break; // break out of inner while loop
               } else if (nFieldID == 1) {
                  // Get product Model.
                  disPdu.readUnsignedShort(); // struct.length
                  // The length word is discarded, so the model is always taken as a 2-byte value
                  // whatever length is declared.
                  nModel = disPdu.readUnsignedShort(); // struct.modelid
               } else if (nFieldID == 2) {
                  // Get MAC address.
                  int nLength = disPdu.readUnsignedShort(); // struct.length
                  // A wrong length aborts the whole packet through the catch below, not just this
                  // field. The same holds for the IP, mask and gateway checks, which require
                  // exactly 4 bytes.
                  if (nLength != 6)
                     throw new ExceptionRequestFailed("Bad MAC Address Length");
                                   byte[] abyMac = new byte[nLength];
                  disPdu.readFully(abyMac); // struct.value
                  maAppliance = new MacAddress(abyMac);
               } else if (nFieldID == 3) {
                  // Get IP address.
                  int nLength = disPdu.readUnsignedShort(); // struct.length
                  if (nLength != 4)
                     throw new ExceptionRequestFailed("Bad IP Address Length");

                  byte[] abyAddr = new byte[nLength];
                  disPdu.readFully(abyAddr); // struct.value
                  ipaAppliance = new IpAddress(abyAddr);
               } else if (nFieldID == 4) {
                  // Get subnet mask.
                  int nLength = disPdu.readUnsignedShort(); // struct.length
                  if (nLength != 4)
                     throw new ExceptionRequestFailed("Bad Subnet Address Length");

                  byte[] abyAddr = new byte[nLength];
                  disPdu.readFully(abyAddr); // struct.value
                  ipaSubnetMask = new IpAddress(abyAddr);
               } else if (nFieldID == 5) {
                  // Get gateway.
                  int nLength = disPdu.readUnsignedShort(); // struct.length
                  if (nLength != 4)
                     throw new ExceptionRequestFailed("Bad Gateway Length");

                  byte[] abyAddr = new byte[nLength];
                  disPdu.readFully(abyAddr); // struct.value
                  ipaGateway = new IpAddress(abyAddr);
               }
            } // inner while
         } catch (Exception ex) {
            // Any parse failure drops only the current packet, and the receive loop goes on
            // waiting for more replies.
            Trace.logInfo(
               "AIDP:Discover:Rx",
               "Error processing receive packet :" + ex.getMessage());
         }
      }

   }

   /**
    * Sends TEST-IP (command 2) with the address settings in adi and returns the status the
    * appliance reports. A timeout after all retries gives 4096 and a socket or parse error gives
    * 4098. A reply with no status field gives 4097.
    */
   public int testIpConfiguration(AidpDiscoverInfo adi)
   {
      // 4097 also stands as the result if something other than the caught exceptions escapes,
      // though each path shown sets it again or returns it unchanged.
      int nErrorStatus = 4097;
      try {
         // *****************************************************************
         // BUILD AIDP RECORD DATA PDU
         // *****************************************************************
         Trace.logInfo("AIDP:Test-IP", "Creating TEST-IP record data");

         ByteArrayOutputStream baosRecordData = new ByteArrayOutputStream();
         DataOutputStream dosRecordData = new DataOutputStream(baosRecordData);

         // Add the MAC address
         dosRecordData.writeByte(1);
         // adi must carry all four values, because each getter's result is dereferenced directly.
         // Field IDs here run 1 to 4 for MAC, IP, mask and gateway, unlike the 2 to 5 the discover
         // reply uses. Example: a 6-byte MAC and three 4-byte addresses make 9 + 3×7 + 1 = 31
         // bytes of record data.
         byte[] abyMacAddress = adi.getMacAddress().getBytes();
         dosRecordData.writeShort(abyMacAddress.length);
         dosRecordData.write(abyMacAddress);

         // Add the IP address
         dosRecordData.writeByte(2);
         byte[] abyIpAddress = adi.getIpAddress().getBytes();
         dosRecordData.writeShort(abyIpAddress.length);
         dosRecordData.write(abyIpAddress);

         // Add the Subnet Mask
         dosRecordData.writeByte(3);
         byte[] abySubnetMask = adi.getSubnetMask().getBytes();
         dosRecordData.writeShort(abySubnetMask.length);
         dosRecordData.write(abySubnetMask);

         // Add the Gateway
         dosRecordData.writeByte(4);
         byte[] abyGateway = adi.getGateway().getBytes();
         dosRecordData.writeShort(abyGateway.length);
         dosRecordData.write(abyGateway);

         // Close out the record data
         dosRecordData.writeByte(255);

         // get the byte[] of data 
         byte[] abyTxRecordData = baosRecordData.toByteArray();

         // ***********************************************************************
         // SEND THE AIDP PDU and WAIT FOR A REPLY
         // ***********************************************************************
         Trace.logInfo("AIDP:Test-IP", "Sending AIDP TEST-IP request");
         // Blocks for up to three 4-second attempts. It returns only the reply's record data, with
         // the frame already checked against command 2 | 0x80 = 130.
         byte[] abyRxRecordData = request(2, abyTxRecordData);
         Trace.logInfo("AIDP:Test-IP", "Received Reply");

         // ************************************************************************
         // PROCESS THE AIDP PDU RECORD DATA
         // ************************************************************************
         ByteArrayInputStream in = new ByteArrayInputStream(abyRxRecordData);
         DataInputStream disRecordData = new DataInputStream(in);

         // Reset so a reply ending in 255 without a status field reports 4097.
         nErrorStatus = 4097;
         // Stops at the first status field (ID 1) or at the end marker. Running past the data
         // without either throws EOFException, which maps to 4098.
         while (true) {
            int nFieldID = disRecordData.readUnsignedByte(); // struct.insert
            if (nFieldID == 255) // struct.eoi
               break; // break out of inner while loop
            else if (nFieldID == 1) {
               // Get error status
               disRecordData.readUnsignedShort(); // struct.length
               nErrorStatus = disRecordData.readUnsignedShort();
               break;
            }
         }
         Trace.logInfo("AIDP:Test-IP", "Returned Status=" + nErrorStatus);
      } catch (ExceptionNoValue ex) {
         Trace.logInfo("AIDP:Test-IP", "Returned Status=REQUEST_TIMEOUT");
         // request throws ExceptionNoValue when no acceptable reply arrived in three attempts.
         nErrorStatus = 4096;
      } catch (IOException ex) {
         Trace.logInfo("AIDP:Test-IP", "Returned Status=IO_ERROR");
         nErrorStatus = 4098;
      }

      return nErrorStatus;
   }

   /**
    * Identical to testIpConfiguration except that it sends command 3, so the accepted reply
    * command is 131. It uses the same field layout and the same status values.
    */
   public int setIpConfiguration(AidpDiscoverInfo adi)
   {
      int nErrorStatus = 4097;
      try {
         // *****************************************************************
         // BUILD AIDP RECORD DATA PDU
         // *****************************************************************
         Trace.logInfo("AIDP:Set-IP", "Creating SET-IP record data");

         ByteArrayOutputStream baosRecordData = new ByteArrayOutputStream();
         DataOutputStream dosRecordData = new DataOutputStream(baosRecordData);

         // Add the MAC address
         dosRecordData.writeByte(1);
         byte[] abyMacAddress = adi.getMacAddress().getBytes();
         dosRecordData.writeShort(abyMacAddress.length);
         dosRecordData.write(abyMacAddress);

         // Add the IP address
         dosRecordData.writeByte(2);
         byte[] abyIpAddress = adi.getIpAddress().getBytes();
         dosRecordData.writeShort(abyIpAddress.length);
         dosRecordData.write(abyIpAddress);

         // Add the Subnet Mask
         dosRecordData.writeByte(3);
         byte[] abySubnetMask = adi.getSubnetMask().getBytes();
         dosRecordData.writeShort(abySubnetMask.length);
         dosRecordData.write(abySubnetMask);

         // Add the Gateway
         dosRecordData.writeByte(4);
         byte[] abyGateway = adi.getGateway().getBytes();
         dosRecordData.writeShort(abyGateway.length);
         dosRecordData.write(abyGateway);

         // Close out the record data
         dosRecordData.writeByte(255);

         // get the byte[] of data 
         byte[] abyTxRecordData = baosRecordData.toByteArray();

         // ***********************************************************************
         // SEND THE AIDP PDU and WAIT FOR A REPLY
         // ***********************************************************************
         Trace.logInfo("AIDP:Set-IP", "Sending AIDP SET-IP request");
         byte[] abyRxRecordData = request(3, abyTxRecordData);
         Trace.logInfo("AIDP:Set-IP", "Received Reply");

         // ************************************************************************
         // PROCESS THE AIDP PDU RECORD DATA
         // ************************************************************************
         ByteArrayInputStream in = new ByteArrayInputStream(abyRxRecordData);
         DataInputStream disRecordData = new DataInputStream(in);

         nErrorStatus = 4097;
         while (true) {
            int nFieldID = disRecordData.readUnsignedByte(); // struct.insert
            if (nFieldID == 255) // struct.eoi
               break; // break out of inner while loop
            else if (nFieldID == 1) {
               // Get error status
               disRecordData.readUnsignedShort(); // struct.length
               nErrorStatus = disRecordData.readUnsignedShort();
               break;
            }
         }
         Trace.logInfo("AIDP:Set-IP", "Returned Status=" + nErrorStatus);
      } catch (ExceptionNoValue ex) {
         Trace.logInfo("AIDP:Set-IP", "Returned Status=REQUEST_TIMEOUT");
         nErrorStatus = 4096;
      } catch (IOException ex) {
         Trace.logInfo("AIDP:Set-IP", "Returned Status=IO_ERROR");
         nErrorStatus = 4098;
      }

      return nErrorStatus;
   }

   /**
    * A single-binding request with type 160. snmpRequest(SnmpRequest) maps this type to AIDP
    * command 16.
    */
   public boolean snmpGet(VarBind vb)
   {
      return snmpRequest(vb, 160);
   }

   /**
    * Type 161 maps to AIDP command 17 inside snmpRequest(SnmpRequest).
    */
   public boolean snmpGetNext(VarBind vb)
   {
      return snmpRequest(vb, 161);
   }

   /**
    * Several bindings travel in one AIDP request, and their results are copied back by position.
    */
   public boolean snmpGet(VarBind[] avb)
   {
      return snmpRequest(avb, 160);
   }

   public boolean snmpGetNext(VarBind[] avb)
   {
      return snmpRequest(avb, 161);
   }

   /**
    * Do a single snmp request for the VarBind given. The new value will be
    * placed in the VarBind passed if the call succeedes.
    * 
    * @param vb
    * @param nType
    *            - Should be either snmp_get or snmp_getnext
    * @return true: if call succeed and the new value is in the VarBind passed.
    *         false: if call failed
    */
   private boolean snmpRequest(VarBind vb, int nType)
   {
      // Set on every path: success needs the transport status, the SNMP error status and the
      // binding count all to agree.
      boolean boolSuccess;
      try {
         VarBindList vblistGet = new VarBindList();
         vblistGet.addVarBind(vb);
         // The request wraps a one-element list of the caller's VarBind. The reply is expected to
         // replace that list through setNewVarBindList.
         SnmpRequest rqstGet = new SnmpRequest(vblistGet, null, "", nType, 0, 0);

         int nRet = snmpRequest(rqstGet);
         // nRet is 0 only when the reply carried an explicit status field of 0. A reply with no
         // status field yields 4097 and fails here.
         if (nRet == 0 && rqstGet.getErrorStatus() == 0) {
            // Get the return values
            VarBindList vblist = rqstGet.getVarBindList();
            // Exactly one returned binding is accepted. Zero or several are treated as failure,
            // and vb is left unchanged.
            if (vblist.size() == 1) {
               VarBind vbReply = vblist.varbindAt(0);
               // Writes the reply's value into the caller's own object, which is how the result
               // reaches the caller.
               vb.copyFrom(vbReply);
               boolSuccess = true;
            } else {
               Trace.logError("AIDP:snmpGet", "INVALID NUMBER OF BINDINGS");
               boolSuccess = false;
            }
         } else {
            Trace.logError(
               "AIDP:snmpGet",
               "AIDP Status=" + nRet + "SNMP Status=" + rqstGet.getErrorStatusMessage());
            boolSuccess = false;
         }
      } catch (Exception ex) {
         // Any exception, including one from copyFrom, becomes a false result rather than
         // propagating.
         Trace.logError("AIDP:snmpGet", "Error getting Value", ex);
         boolSuccess = false;
      }

      return boolSuccess;
   }

   /**
    * Do a single snmp request for the VarBinds given. The new values will be
    * placed in the VarBinds passed if the call succeedes.
    * 
    * @param avb
    * @param nType
    *            - Should be either snmp_get or snmp_getnext
    * @return true: if call succeed and the new values are in the VarBinds passed.
    *         false: if call failed
    */
   private boolean snmpRequest(VarBind[] avb, int nType)
   {
      boolean boolSuccess;
      try {
         VarBindList vblistGet = new VarBindList();

         // Order matters: reply binding n is copied into avb[n], so replies must come back in
         // request order.
         for (int n = 0; n < avb.length; n++) {
            vblistGet.addVarBind(avb[n]);
         }

         SnmpRequest rqstGet = new SnmpRequest(vblistGet, null, "", nType, 0, 0);

         int nRet = snmpRequest(rqstGet);
         if (nRet == 0 && rqstGet.getErrorStatus() == 0) {
            // Get the return values
            VarBindList vblistReply = rqstGet.getVarBindList();
            // The counts must match before anything is copied, so a short reply leaves every
            // element of avb untouched.
            if (vblistGet.size() == vblistReply.size()) {
               for (int n = 0; n < vblistGet.size(); n++) {
                  avb[n].copyFrom(vblistReply.varbindAt(n));
               }
               boolSuccess = true;
            } else {
               Trace.logError("AIDP:snmpGet", "INVALID NUMBER OF BINDINGS");
               boolSuccess = false;
            }
         } else {
            Trace.logError(
               "AIDP:snmpGet",
               "AIDP Status=" + nRet + "SNMP Status=" + rqstGet.getErrorStatusMessage());
            boolSuccess = false;
         }
      } catch (Exception ex) {
         Trace.logError("AIDP:snmpGet", "Error getting Value", ex);
         boolSuccess = false;
      }

      return boolSuccess;
   }

   /**
    * Sends the request's bindings as AIDP SNMP fields and fills the request with the reply's
    * status, index and bindings. The return value is the raw AIDP status, or 4096, 4097 or 4098
    * for timeout, bad reply or I/O error. The request's own error status is kept within 0 to 5.
    */
   public int snmpRequest(SnmpRequest snmprqst)
   {
      int nErrorStatus = 4097;
      try {
         // *****************************************************************
         // BUILD AIDP RECORD DATA PDU
         // *****************************************************************
         Trace.logInfo("AIDP:SNMP", "Creating SET-IP record data");

         ByteArrayOutputStream baosRecordData = new ByteArrayOutputStream();
         DataOutputStream dosRecordData = new DataOutputStream(baosRecordData);

         // Each binding becomes a field with ID 1, a 2-byte length and the encoding from
         // ThreadAsmpSession. The record is closed by 255, the same layout the other commands use.
         VarBindList vblistTx = snmprqst.getVarBindList();
         for (int n = 0; n < vblistTx.size(); n++) {
            VarBind vb = vblistTx.varbindAt(n);
            byte[] bySubFieldData = ThreadAsmpSession.encodeAsmpAidpVarBindField(vb);
            // Add the VarBind field
            dosRecordData.writeByte(1);
            dosRecordData.writeShort(bySubFieldData.length);
            dosRecordData.write(bySubFieldData);
         }

         // Close out the record data
         dosRecordData.writeByte(255);

         // get the byte[] of data 
         byte[] abyTxRecordData = baosRecordData.toByteArray();

         // ***********************************************************************
         // SEND THE AIDP PDU and WAIT FOR A REPLY
         // ***********************************************************************
         int nRequestType;
         // Only types 160 and 161 are sent, mapped to AIDP commands 16 and 17. Their accepted
         // replies are 144 and 145.
         if (snmprqst.getRequestType() == 160) {
            nRequestType = 16;
         } else if (snmprqst.getRequestType() == 161) {
            nRequestType = 17;
         } else {
            Trace.logError(
               "AIDP:SNMP",
               "Invalid SNMP Request Type=" + snmprqst.getRequestType());
            // An unsupported type returns 5 without any network traffic.
            snmprqst.setErrorStatus(5);
            return 5;
         }
         Trace.logInfo("AIDP:SNMP", "Sending AIDP SNMP request");
         byte[] abyRxRecordData = request(nRequestType, abyTxRecordData);
         Trace.logInfo("AIDP:SNMP", "Received Reply");

         // ************************************************************************
         // PROCESS THE AIDP PDU RECORD DATA
         // ************************************************************************
         ByteArrayInputStream in = new ByteArrayInputStream(abyRxRecordData);
         DataInputStream disRecordData = new DataInputStream(in);

         int nSnmpErrorStatus = 0;
         int nSnmpErrorIndex = 0;
         nErrorStatus = 4097;
         VarBindList vblistRx = new VarBindList();
         // Reply fields are 1 for status, 2 for error index and 3 for a binding, and parsing
         // continues until the 255 marker. A record missing the marker ends in EOFException and
         // the IO_ERROR path.
         while (true) {
            int nFieldID = disRecordData.readUnsignedByte(); // struct.insert
            if (nFieldID == 255) // struct.eoi
               break; // break out of inner while loop
            else if (nFieldID == 1) {
               // Get error status
               disRecordData.readUnsignedShort(); // struct.length
               // The raw value is stored on the request here and may be narrowed after the loop.
               nErrorStatus = disRecordData.readUnsignedShort();
               snmprqst.setErrorStatus(nErrorStatus);
               continue;
            } else if (nFieldID == 2) {
               // Get error index
               disRecordData.readUnsignedShort(); // struct.length
               int nErrorIndex = disRecordData.readUnsignedShort();
               snmprqst.setErrorIndex(nErrorIndex);
               continue;
            } else if (nFieldID == 3) {
               // Get bindings
               int nFieldLength = disRecordData.readUnsignedShort();
               // The field length, up to 65535, sizes the buffer, and readFully throws
               // EOFException if the record holds fewer bytes.
               byte[] byVarBindFieldData = new byte[nFieldLength];
               disRecordData.readFully(byVarBindFieldData);
               try {
                  VarBind vb = ThreadAsmpSession.decodeAsmpAidpVarBindField(byVarBindFieldData);
                  vblistRx.addVarBind(vb);
                  // The same growing list is set after each binding, so the request ends up
                  // holding every decoded binding in reply order.
                  snmprqst.setNewVarBindList(vblistRx);
               } catch (Exception ex) {
                  // Set error status to REQUEST_FAILED
                  snmprqst.setErrorStatus(5);
                  // A binding that fails to decode abandons the reply, and any bindings already
                  // set stay on the request.
                  return 5; // get out of the loop
               }
            }
         }
         Trace.logInfo(
            "AIDP:SNMP",
            "AIDP SNMP request completed. Status=" + nErrorStatus);
         // Statuses 1 to 5 pass to the request unchanged, and anything larger is narrowed to 5.
         // Example: a reply with no status field leaves 4097, so the request gets 5 while the
         // method still returns 4097.
         if (nErrorStatus != 0) {
            if (nErrorStatus <= 5) {
               snmprqst.setErrorStatus(nErrorStatus);
            } else {
               snmprqst.setErrorStatus(5);
            }
         }
      } catch (IOException ex) {
         Trace.logInfo("AIDP:SNMP", "Returned Status=IO_ERROR");
         snmprqst.setErrorStatus(5);
         // The request is always marked 5 on failure, and the return value tells timeout, bad
         // reply and I/O error apart.
         return 4098;
      } catch (ExceptionInvalidIndex ex) {
         Trace.logError("AIDP:SNMP", "Returned Status=BAD_REPLY");
         snmprqst.setErrorStatus(5);
         return 4097;
      } catch (ExceptionNoValue ex) {
         Trace.logError("AIDP:SNMP", "Returned Status=REQUEST_TIMEOUT");
         snmprqst.setErrorStatus(5);
         return 4096;
      }
      // Returns the unnarrowed status, which is 0 only when the reply sent status 0 explicitly.
      return nErrorStatus;
   }

   ///////////////////////////////////////////////////////////////////////////
   //
   // Private Members 
   //
   ///////////////////////////////////////////////////////////////////////////

   private static int m_nSequence = 0;

   /**
    * Synchronized because the counter is static and shared by every session and thread. It yields
    * 1 to 65535 and then wraps: after 0xFFFF the next value is 1, so 0 is never issued and every
    * value fits the 16-bit field.
    */
   private static synchronized int getNextSequence()
   {
      if (m_nSequence == 0xFFFF)
         m_nSequence = 0;
      return ++m_nSequence;
   }

   /**
    * Sends one framed command and returns the record data of the first reply that passes every
    * check. Framing or socket failures outside the receive step reach the caller as IOException.
    * Three attempts with no acceptable reply raise ExceptionNoValue.
    */
   private byte[] request(int nTxCommandID, byte[] abyTxRecordData)
      throws IOException, ExceptionNoValue
   {
      Trace.logInfo("AIDP", "Creating the UDP socket for AIDP messages");
      // A new socket per call keeps replies for different calls from mixing, and the sequence
      // check guards against anything stale.
      DatagramSocket socketMessage = new DatagramSocket();
      socketMessage.setSoTimeout(4000);
      Trace.logInfo("AIDP", "UDP socket successfully created");

      //
      // CREATE THE AIDP PDU
      //
      Trace.logInfo(
         "AIDP",
         "Creating AIDP packet for command " + nTxCommandID);
      ByteArrayOutputStream baosMessage = new ByteArrayOutputStream();
      DataOutputStream dosMessage = new DataOutputStream(baosMessage);
      // The same sequence goes into every resend, so a late reply to an earlier attempt is still
      // accepted.
      int nSequenceTx = getNextSequence();
      dosMessage.writeByte(1); // struct.soh
      dosMessage.writeBytes("AIDP"); // struct.signature
      dosMessage.writeShort(nSequenceTx); // struct.sequence
      dosMessage.writeByte(nTxCommandID); // struct.commandid
      // The length counts only the record data, not the header or the trailing 0x0D.
      dosMessage.writeInt(abyTxRecordData.length); // Length of Record Data
      dosMessage.write(abyTxRecordData); // struct.recorddata
      dosMessage.writeByte(0x0D); // struct.eom

      //
      // SEND THE AIDP PDU
      //
      byte[] abyTxPktData = baosMessage.toByteArray();
      // Used only to render the record bytes for the trace log.
      AsnOctetString aosTxRecordData = new AsnOctetString(abyTxRecordData);
      Trace.logInfo(
         "AIDP:Tx",
         "RecordData=" + aosTxRecordData.getStringValue());
      DatagramPacket pktTx =
         new DatagramPacket(
            abyTxPktData,
            abyTxPktData.length,
            m_iaAppliance,
            3211);
      // One buffer is reused across attempts. Parsing reads from its start whatever the received
      // length, as in discover.
      byte[] abyRxPktData = new byte[8192];

      int nRetries = 0;
      // Each pass resends and waits up to 4000 ms. A timeout, a socket error or any rejected
      // packet all use up one of the three passes, so a stray datagram also triggers a resend.
      while (nRetries < 3) {
         //
         // RECEIVE THE AIDP PDU
         //
         DatagramPacket pktRx;
         try {
            if (nRetries > 0) {
               Trace.logInfo(
                  "AIDP",
                  "Retry " + nRetries + " Receive UDP reply");
            } else {
               Trace.logInfo("AIDP", "Receive the UDP reply");
            }
            // Counted before sending, so an exception from send or receive still uses an attempt
            // and the loop cannot run forever.
            nRetries++;
            Trace.logInfo(
               "AIDP",
               "Sending AIDP message for command " + nTxCommandID);
            socketMessage.send(pktTx);
            Trace.logInfo(
               "AIDP",
               "Sent AIDP message for command " + nTxCommandID);

            Trace.logInfo("AIDP", "Wait 4000 seconds");
            pktRx = new DatagramPacket(abyRxPktData, 8192, m_iaAppliance, 3211);
            socketMessage.receive(pktRx); 
            
            Trace.logInfo("AIDP", "Received a datagram packet");
         } catch (InterruptedIOException ex) {
            Trace.logInfo("AIDP", "No data received within timeout");
            // A timeout here just moves on to the next attempt. Only when all three are used does
            // the call fail.
            continue;
         } catch (IOException ex) {
            Trace.logError("AIDP", "IOException=" + ex.getMessage());
            continue;
         }

         //
         // PROCESS THE RECEIVED PDU
         //
         byte[] abyRxData = pktRx.getData();
         // Header reads after this point are outside the try. A truncated frame throws
         // EOFException straight out of request instead of retrying.
         ByteArrayInputStream in = new ByteArrayInputStream(abyRxData);
         DataInputStream disRxData = new DataInputStream(in);

         // Get the SOH.
         byte bySoh = disRxData.readByte(); // struct.soh
         if (bySoh != 1) {
            Trace.logError("AIDP", "Packet is not AIDP (No SOH)");
            continue;
         }

         // Sanity check signature
         byte[] abySignature = new byte[4];
         disRxData.readFully(abySignature, 0, 4);
         String szSignature = new String(abySignature);
         if (!szSignature.equalsIgnoreCase("AIDP")) {
            Trace.logError("AIDP", "Packet is not AIDP (Bad Signature)");
            continue;
         }

         // Do a sequence check
         int nSequenceRx = disRxData.readUnsignedShort(); // struct.sequence
         if (nSequenceRx != nSequenceTx) {
            Trace.logInfo("AIDP", "Packet is not AIDP (Bad Sequence)");
            continue;
         }

         // Verify that this is what we want.
         int nRxCommandID = disRxData.readUnsignedByte(); // struct.commandid
         // Replies set the high bit of the sent command. For example, 2 expects 130 and 16 expects
         // 144.
         int nExpectedCommandID = nTxCommandID | 0x80;
         if (nRxCommandID != nExpectedCommandID) {
            Trace.logError(
               "AIDP",
               "AIDP RX Command ID is invalid ID=" + nRxCommandID);
            continue; // Try again
         }

         // Sanity check, that the data returned is not too big.
         int nRecordDataLength = disRxData.readInt(); // struct.recorddatalength
         // A larger length is rejected and resent. A length up to 8192 that runs past the received
         // data still ends in EOFException from readFully.
         if (nRecordDataLength > 8192) {
            Trace.logError("AIDP", "AIDP packet is TOO BIG");
            continue; // Try again
         }

         // Extract the Record Data
         byte[] abyRxRecordData = new byte[nRecordDataLength];
         disRxData.readFully(abyRxRecordData); // struct.recorddata

         AsnOctetString aosRxRecordData = new AsnOctetString(abyRxRecordData);
         Trace.logInfo(
            "AIDP:Rx",
            "RecordData=" + aosRxRecordData.getStringValue());
         // Closed before returning, so each successful call releases its socket.
         socketMessage.close();
         return abyRxRecordData;
      } // outer while

      // Reached only after three attempts without an accepted reply.
      socketMessage.close();

      // No usable reply was received, so throw "no value" exception
      Trace.logInfo("AIDP", "AIDP packet is TOO BIG");
      // The callers map this exception to the 4096 timeout status.
      throw new ExceptionNoValue();
   }
}
