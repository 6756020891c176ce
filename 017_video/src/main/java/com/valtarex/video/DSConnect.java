/*
 * Carries out the login handshakes a video viewer has with an appliance and records each outcome.
 * dsConnectApplet reads a socket header, sends a request to a web login page and returns the
 * client random, appliance random and timestamp in a DSEncryptValues. The three
 * dsConnectApplianceAVSP overloads each write a "BEEF"-prefixed login message, poll the socket for
 * a reply and store the result in the caller's AVSPStatus. dsConnectVideoAVSP sends both random
 * numbers on the video stream and reports whether the connection was accepted, and
 * dsConnectEmbedded sends a burst of UDP datagrams. Every read and write follows a fixed wire
 * layout, so fields must be consumed in exactly the order shown.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.SSLException;

public class DSConnect {

    /**
     * Set to the empty string by the constructor and returned by getLastError.
     */
    private String lastError;

    public DSConnect(){
        lastError = "";
    }

    /**
     * Reads the appliance header from sockin, then sends an HTTP(S) request to dsConnection.asp on
     * the login page host with the host name, appliance IP and both random numbers as query
     * parameters. It then skips the next socket record and packs the values it gathered. It
     * returns null when that record's length is under 12.
     */
    public DSEncryptValues dsConnectApplet( DataInputStreamEndian sockin, String m_sLoginPage, String m_sApplianceIP, String m_sHostName, URL url ) throws IOException {
        int applianceRandom = 0;
        DSEncryptValues dse = null;

        // The header is read field by field: three ints and 16 bytes come before the appliance
        // random, and one int follows it. Only the appliance random is kept.
        sockin.readIntEndian();
        sockin.readIntEndian();
        sockin.readIntEndian();
        sockin.read(new byte[16]);
        applianceRandom = sockin.readIntEndian(); 					//get applianceRandom
        sockin.readIntEndian();
        // Pre-defined encryption key (placeholder value)
        byte[] sEncryptionKey = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
        // The cast keeps only the low 32 bits of the millisecond clock, so the value wraps and can
        // be negative.
        int timestamp = (int) (System.currentTimeMillis());
        // The client random lies in 0..999999 and is sent to the web page and also returned in the
        // result.
        int iRandNum = new SecureRandom().nextInt(1000000);
        try {
            //Send the dsConnection request ...
            URL urlShim = null;
            // The plain http URL is built only when the page URL's protocol is exactly "http".
            // With any other protocol urlShim stays null and the https form below is used.
            if (url.getProtocol().compareTo("http") == 0) {
                urlShim = new URL("http://" + m_sLoginPage + "/dsConnection.asp?LocalComputerName='" + m_sHostName + "'&ApplianceIP='" + m_sApplianceIP + "'&RandNum=" + iRandNum + "&ApplianceRandNum=" + applianceRandom);
            }
            if (urlShim == null || PanelToolbar.abortFlag != 0) {
                urlShim = new URL("https://" + m_sLoginPage + "/dsConnection.asp?LocalComputerName='" + m_sHostName + "'&ApplianceIP='" + m_sApplianceIP + "'&RandNum=" + iRandNum + "&ApplianceRandNum=" + applianceRandom);
            }
            URLConnection shimConnection = urlShim.openConnection();
            shimConnection.setUseCaches(false);
            // With output enabled, getOutputStream turns an HTTP connection into a POST with an
            // empty body. Flushing and closing that stream finishes the request before the
            // response is read.
            shimConnection.setDoOutput(true);
            shimConnection.setDoInput(true);
            shimConnection.getOutputStream().flush();
            shimConnection.getOutputStream().close();
            // getInputStream waits for the server's response, but the reader is discarded, so the
            // body is never read. Any failure in this block is only logged, and the socket
            // handshake carries on.
            new BufferedReader(new InputStreamReader(shimConnection.getInputStream()));
        } catch (Exception e) {
            Trace.logError("VideoViewerTrace", "(DSConnect dsConnectApplet) unknown protocol", e);
        }
        // The next record starts with an int that is discarded, followed by its length.
        sockin.readIntEndian();
        try {
            int iLen = sockin.readIntEndian();
            // For example, an iLen of 20 skips 8 bytes. An iLen below 12 throws
            // NegativeArraySizeException, which is caught below, and dse is then left null.
            sockin.read(new byte[iLen - 12]);						//skip to next
            sockin.readIntEndian();
            dse = new DSEncryptValues();
            dse.key = sEncryptionKey;
            dse.randomNum = iRandNum;
            dse.applianceRandom = applianceRandom;
            dse.timestamp = timestamp;
        } catch (NegativeArraySizeException e) {
            Trace.logError("VideoViewerTrace", "(DSConnect dsConnectApplet) negative length value", e);
        }
        return dse;
    }

    public final String getLastError() {
        return lastError;
    }

    /**
     * Login for a user. It writes the magic, a version short (0x0101 when the appliance supports
     * SSL, otherwise 0x100), a length short, the padded credentials, the 8-byte RIP, the port, the
     * channel and the client random. It then waits for a 0x8300 reply. Login status is set to -2
     * on timeout and -1 on any other reply type; otherwise it is taken from the reply.
     */
    public static void dsConnectApplianceAVSP(DataOutputStreamEndian dataos, DataInputStreamEndian datais, DSPath p, String sUserName, String sPassword, boolean bApplianceSupportsSSL, AVSPStatus s) throws java.io.IOException, SSLException {
        int abortFlag = PanelToolbar.abortFlag;
        Trace.logInfo( "VideoViewerTrace", "(DSConnect DSConnectApplianceAVSP) connecting to port " + p.getPortNumber() + " channel " + p.getCascadeChannel() +" RIP ID: " + p.getRIPId() + ", Login Timeout: " + p.getLoginTimeOut() );

        // Each credential goes out as a length byte followed by its UTF-8 bytes, zero-padded to
        // 96. For example, "alice" is written as 5, then 5 bytes, then 91 zeros.
        byte[] baUserName = sUserName.getBytes("UTF-8");
        byte[] baPassword = sPassword.getBytes("UTF-8");
        // With an empty RIP ID the field is sent as 8 zero bytes; otherwise it is packed from hex
        // digits by packRipID.
        byte[] baRIP = new byte[8];
        if (p.getRIPId().length() > 0) {
            baRIP = packRipID( p.getRIPId() );
        }

        dataos.writeBytes("BEEF");
        if (bApplianceSupportsSSL) {
            dataos.writeShort(0x0101);
            if (abortFlag != 0)
                dataos.writeShort(0x100);
        }
        else
            dataos.writeShort(0x100);
        // The constant adds up to 216 with the 8-byte RIP. This equals the bytes written from
        // "BEEF" through the client random: 4+2+2+97+97+8+1+1+4.
        dataos.writeShort(2 + 2 + 4 + 100 + 1 + 1 + 96 + baRIP.length + 1 + 1);
        dataos.writeByte(baUserName.length);
        dataos.write(baUserName);
        for (int i=0; i < 96 - baUserName.length ; i++) {
            dataos.writeByte(0x0);
            if ( abortFlag != 0 ) break;
        }

        dataos.writeByte(baPassword.length);
        dataos.write(baPassword);
        for (int i=0; i < 96 - baPassword.length; i++) {
            dataos.writeByte(0x0);
            if ( abortFlag != 0 ) break;
        }
        dataos.write(baRIP);
        dataos.writeByte( p.getPortNumber() );
        dataos.writeByte( p.getCascadeChannel() );
        dataos.writeInt( s.getClientRandom() );
        dataos.flush();

        Socket socket = datais.getSocket();
        // Each read waits at most 1925 ms, with loginTimeOut/2 tries. For example, 60 gives 30
        // tries, about 57.75 s. Below 50 the wait is 950 ms with loginTimeOut-1 tries, so 20 gives
        // 19 tries, about 18 s.
        socket.setSoTimeout( 1925 );
        int iTrys = p.getLoginTimeOut()/2;
        //short login timeouts poll with a shorter read timeout
        if (p.getLoginTimeOut() < 50) {
            socket.setSoTimeout( 950 );
            iTrys = p.getLoginTimeOut()-1;
        }
        //poll for the login response until it arrives or the tries run out
        int i = 0;
        // A read timeout leaves i at 0 and the loop tries again, while any nonzero int ends the
        // polling. A SocketException is rethrown with only its message, so the original cause is
        // not attached.
        do {
            try {
                i = datais.readInt();
            } catch (SocketTimeoutException e) {
            } catch (SocketException e) {
                Trace.logInfo("VideoViewerTrace", "(DSConnect DSConnectApplianceAVSP) socket closed at time " + iTrys);
                throw new SocketException(e.getMessage());
            }
            iTrys--;
        } while (i == 0 && iTrys > 0);
        // A timed-out login is marked with status -2. The read timeout is reset to 0 (no limit)
        // before returning, so later reads on this socket block.
        if (iTrys == 0) {
            Trace.logInfo("VideoViewerTrace", "(DSConnect DSConnectApplianceAVSP) socket timed out");
            s.setLoginStatus((byte) -2);
            if (abortFlag == 0) {
                socket.setSoTimeout(0);
                return;
            }
        }
        // The reply type is read as an unsigned 16-bit value. After it come a discarded short, the
        // login status byte and two reserved bytes.
        int nResponse = datais.readShort() & 0xffff;
        if (nResponse == 0x8300) {
            datais.readShort();
            s.setLoginStatus( datais.readByte() );
            for (int j=0; j < 2; j++) {
                datais.readByte(); //reserved
                if ( abortFlag != 0 ) break;
            }
            // In the flags byte, bit 0 clear means the video socket is used and bit 1 set means
            // video is encrypted. For example, 0x02 sets both to true.
            byte bFlags = datais.readByte();
            s.setVideoSocketUsed( (bFlags & 1) == 0 );
            s.setVideoEncrypted( (bFlags & 2) != 0 );
            s.setApplianceRandom( datais.readInt() );
            // The name is decoded from the first bUserNameLen bytes of a fixed 96-byte field and
            // then cut at the first NUL character.
            byte bUserNameLen = datais.readByte();
            byte[] baUserNameBuf = new byte[96];
            datais.read( baUserNameBuf);
            String sName = new String(baUserNameBuf,0, bUserNameLen, "UTF-8");
            int j = sName.indexOf((byte)0);
            if (j >= 0)
                sName = sName.substring(0,j);
            s.setUserName( sName );

            // A successful reply returns here with no read timeout. Any other reply type falls
            // through, is logged and gets status -1.
            if (abortFlag == 0) {
                socket.setSoTimeout(0);
                return;
            }
        }
        Trace.logInfo("VideoViewerTrace", "(DSConnect DSConnectApplianceAVSP) bad login status response: " + Integer.toHexString(nResponse));
        s.setLoginStatus((byte) -1);
        socket.setSoTimeout(0);
    }

    /**
     * Same exchange as the first overload, but with version 0x0102 and a trailing mode byte, so
     * the declared length is 217. It expects a 0x8305 reply that also carries share preemption
     * settings and a 16-bit misc field.
     */
    public static void dsConnectApplianceAVSP(DataOutputStreamEndian dataos, DataInputStreamEndian datais, DSPath p, String sUserName, String sPassword, byte bMode, AVSPStatus s) throws java.io.IOException, SSLException {
        int abortFlag = PanelToolbar.abortFlag;
        Trace.logInfo( "VideoViewerTrace", "(DSConnect DSConnectApplianceAVSP) connecting to port " + p.getPortNumber() + " channel " + p.getCascadeChannel() +" RIP ID: " + p.getRIPId() + ", Login Timeout: " + p.getLoginTimeOut() + ", Mode " + bMode);

        byte[] baUserName = sUserName.getBytes("UTF-8");
        byte[] baPassword = sPassword.getBytes("UTF-8");
        byte[] baRIP = new byte[8];
        if (p.getRIPId().length() > 0) {
            baRIP = packRipID( p.getRIPId() );
        }

        dataos.writeBytes("BEEF");
        dataos.writeShort(0x0102);
        dataos.writeShort(2 + 2 + 4 + 100 + 1 + 1 + 96 + baRIP.length + 1 + 1 + 1 );
        dataos.writeByte( baUserName.length);
        dataos.write(baUserName);
        for (int i=0; i < 96 - baUserName.length; i++) {
            dataos.writeByte(0x0);
            if ( abortFlag != 0 ) break;
        }

        dataos.writeByte( baPassword.length );
        dataos.write(baPassword);
        for (int i=0; i < 96 - baPassword.length; i++) {
            dataos.writeByte(0x0);
            if ( abortFlag != 0 ) break;
        }
        dataos.write(baRIP);
        dataos.writeByte( p.getPortNumber() );
        dataos.writeByte( p.getCascadeChannel() );
        dataos.writeInt( s.getClientRandom() );
        dataos.writeByte( bMode );
        dataos.flush();

        Socket socket = datais.getSocket();
        socket.setSoTimeout( 1925 );
        int iTrys = p.getLoginTimeOut()/2;
        //short login timeouts poll with a shorter read timeout
        if (p.getLoginTimeOut() < 50) {
            socket.setSoTimeout( 950 );
            iTrys = p.getLoginTimeOut()-1;
        }
        //poll for the login response until it arrives or the tries run out
        int i = 0;
        do {
            try {
                i = datais.readInt();
            } catch (SocketTimeoutException e) {
            } catch (SocketException e) {
                Trace.logInfo("VideoViewerTrace", "(DSConnect DSConnectApplianceAVSP) socket closed at time " + iTrys);
                throw new SocketException(e.getMessage());
            }
            iTrys--;
        } while (i == 0 && iTrys > 0);
        if (iTrys == 0) {
            Trace.logInfo("VideoViewerTrace", "(DSConnect DSConnectApplianceAVSP) socket timed out");
            s.setLoginStatus((byte) -2);
            if (abortFlag == 0) {
                socket.setSoTimeout(0);
                return;
            }
        }
        // In the 0x8305 reply, a discarded short is followed by status, share preemption mode,
        // preemption timeout, share request timeout, the appliance random and the misc short.
        int nResponse = datais.readShort() & 0xffff;
        if (nResponse == 0x8305) {
            datais.readShort();
            s.setLoginStatus( datais.readByte() );
            s.setSharePreemptionMode( datais.readByte() );
            s.setPreemptionTimeout( datais.readByte() );
            s.setShareRequestTimeout( datais.readByte() );
            s.setApplianceRandom( datais.readInt() );
            short sMisc = datais.readShort();
            Trace.logInfo("VideoViewerTrace", "DSConnect sMisc=" + Integer.toHexString(sMisc) );
            // The misc bits work like this: bit 0 clear means the socket is used, bit 1 means
            // encrypted, and bits 2-4 are kept in place as the encoding type. For example, 0x0a
            // gives used, encrypted, encoding 0x08. The whole short is stored as the session type.
            s.setVideoSocketUsed( (sMisc & 1) == 0 );
            s.setVideoEncrypted( (sMisc & 2) != 0 );
            s.setVideoEncodingType( (byte) (sMisc & 0x1c));
            s.setVideoSessionType( sMisc );
            // Masking reads the name length as unsigned, 0..255.
            int nUserNameLen = datais.readByte() & 0xff;
            byte[] baUserNameBuf = new byte[96];
            datais.read( baUserNameBuf);
            String sName = new String(baUserNameBuf,0, nUserNameLen, "UTF-8");
            int j = sName.indexOf((byte)0);
            if (j >= 0)
                sName = sName.substring(0,j);
            s.setUserName( sName );

            if (abortFlag == 0) {
                socket.setSoTimeout(0);
                return;
            }
        }
        Trace.logInfo("VideoViewerTrace", "(DSConnect DSConnectApplianceAVSP) bad login status response: " + Integer.toHexString(nResponse));
        s.setLoginStatus((byte) -1);
        socket.setSoTimeout(0);
    }

    /**
     * Login with no credentials. It sends only the magic, version 0x110, the length 12 (4+2+2+4)
     * and the client random. It polls up to 90 reads of 2000 ms each, about 180 s. Here a timeout
     * sets status -1, and a SocketException is not caught, so it propagates unchanged. A 0x8300
     * reply is parsed as in the first overload.
     */
    public static void dsConnectApplianceAVSP(DataOutputStreamEndian dataos, DataInputStreamEndian datais, AVSPStatus s) throws java.io.IOException, SSLException {
        int abortFlag = PanelToolbar.abortFlag;

        Trace.logInfo( "VideoViewerTrace", "(DSConnect DSConnectApplianceAVSP)");

        dataos.writeBytes("BEEF");
        dataos.writeShort( 0x110 );
        dataos.writeShort( 12 );
        dataos.writeInt( s.getClientRandom() );
        dataos.flush();

        Socket socket = datais.getSocket();
        socket.setSoTimeout( 2000 );
        //poll for the login response, at most 90 reads
        int iTrys = 90;
        int i = 0;
        do {
            try {
                i = datais.readInt();
            } catch (SocketTimeoutException e) {
            }
            iTrys--;
        } while (i == 0 && iTrys > 0);
        if (iTrys == 0) {
            Trace.logInfo("VideoViewerTrace","(DSConnect DSConnectApplianceAVSP) socket timed out");
            s.setLoginStatus((byte) -1);
            if (abortFlag == 0) {
                socket.setSoTimeout(0);
                return;
            }
        }
        int nResponse = datais.readShort() & 0xffff;
        if (nResponse == 0x8300 ) {
            datais.readShort();
            s.setLoginStatus( datais.readByte() );
            for (int j=0; j < 2; j++) {
                datais.readByte(); //reserved
                if ( abortFlag != 0 ) break;
            }
            byte bFlags = datais.readByte();
            s.setVideoSocketUsed( (bFlags & 1) == 0 );
            s.setVideoEncrypted( (bFlags & 2) != 0 );
            s.setApplianceRandom( datais.readInt() );
            byte bUserNameLen = datais.readByte();
            byte[] baUserNameBuf = new byte[96];
            datais.read( baUserNameBuf);
            String sName = new String(baUserNameBuf,0, bUserNameLen, "UTF-8");
            int j = sName.indexOf((byte)0);
            if (j >= 0)
                sName = sName.substring(0,j);
            s.setUserName( sName );
            if (abortFlag == 0) {
                socket.setSoTimeout(0);
                return;
            }
        }
        Trace.logInfo("VideoViewerTrace","(DSConnect DSConnectApplianceAVSP) bad login status response: " + Integer.toHexString(nResponse));
        s.setLoginStatus((byte) -1);
        socket.setSoTimeout(0);
    }

    /**
     * Writes a 16-byte request on the video stream: four zero bytes, the bytes 1 and 1, the length
     * 16, then the client and appliance randoms. It reads back a discarded int and a message type.
     * It returns true only for type 132 with status 0. Any other type returns false without
     * reading further.
     */
    public static boolean dsConnectVideoAVSP(DataOutputStream dataos,
              DataInputStream datais, int nClientRandom, int nApplianceRandom) throws IOException {
		int abortFlag = PanelToolbar.abortFlag;
		Trace.logInfo( "VideoViewerTrace", "(DSConnect DSConnectVideoAVSP) nClientRandom: " + nClientRandom + 
			" nApplianceRandom: " + nApplianceRandom );

		boolean bReturn = false;

		for (int i=0; i<4; i++) {
			dataos.writeByte(0);
			if ( abortFlag != 0 ) break;
		}

		dataos.writeByte(1);
		dataos.writeByte(1);

		dataos.writeShort(12 + 4);
		dataos.writeInt(nClientRandom);
		dataos.writeInt(nApplianceRandom);

		dataos.flush();
		Trace.logInfo( "VideoViewerTrace", "(DSConnect DSConnectVideoAVSP) sent the video connect message");
		datais.readInt();

	    short mt = datais.readShort();
		Trace.logInfo( "VideoViewerTrace", "(DSConnect DSConnectVideoAVSP) read the message type=" + mt);

		//132: video connect status message
		if(mt == 132) {
			Trace.logInfo( "VideoViewerTrace", "(DSConnect DSConnectVideoAVSP) messagetype = AVSPStatus.VIDEO_CONNECT_STATUS");
			short ml= datais.readShort();
			Trace.logInfo( "VideoViewerTrace", "(DSConnect DSConnectVideoAVSP) read the message length=" + ml);
			// The status byte follows the length short, and the next 7 bytes of the message are
			// read and dropped.
			byte status = datais.readByte();
			Trace.logInfo( "VideoViewerTrace", "(DSConnect DSConnectVideoAVSP) read the connect status=" + status);
			//drop the remaining bytes...
			for (int i=0; i<7; i++) {
			    datais.readByte();
				if ( abortFlag != 0 ) break;
			}
			if(status == (byte)0x0) bReturn = true;
		}
		Trace.logInfo( "VideoViewerTrace", "(DSConnect DSConnectVideoAVSP) returning bReturn=" + bReturn);

		return bReturn;
    }

    /**
     * Sends a 10-byte zero datagram to sIP:iPort six times, 60 ms apart, then waits 200 ms, about
     * 560 ms in all. Resolving sIP can throw UnknownHostException. An interrupted sleep is
     * ignored, and its interrupt status is cleared.
     */
    public void dsConnectEmbedded(DatagramSocket udps, String sIP, int iPort) throws IOException {
		Trace.logInfo( "VideoViewerTrace", "DSConnect dsConnectEmbedded) UDP: Address= " + sIP + " Port= " + iPort );
		byte saData[] = new byte[10];		//Create a null UDP packet to begin DSConnection embedded style ..
		DatagramPacket dp = new DatagramPacket(saData,saData.length,InetAddress.getByName( sIP ),iPort);
		int iTrys = 6;		//Resend UDP - 6 times
		for(int j=0;j<iTrys;j++) {
			udps.send(dp);
			try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
            }
            if ( PanelToolbar.abortFlag != 0 ) break;
		}
		try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Packs a RIP ID into 8 bytes from pairs of hex digits in either case, throwing IOException on
     * any other character. Only the first '-' is removed, and a trailing odd digit is ignored. For
     * example, "12-AB" becomes 0x12, 0xAB, then six zero bytes.
     */
    private static byte[] packRipID( String sRipId ) throws IOException {
        int abortFlag = PanelToolbar.abortFlag;

        byte[] baRIP = new byte[8];

        int iPos = sRipId.indexOf('-');
        if (iPos >= 0) {
            sRipId = sRipId.substring(0,iPos) + sRipId.substring(iPos+1);
        }
        byte[] chars = sRipId.getBytes();
        byte highNibble, lowNibble;
        //pack each pair of hex digits into one byte
        for (int i = 0; i < chars.length / 2; i++) {
            if (chars[i*2] >= '0' && chars[i*2] <= '9') {
                highNibble = (byte) (chars[i*2] - '0');
                if ( abortFlag != 0 ) throw new IOException("RIP ID contains non-hex characters");
            }
            else if (chars[i*2] >= 'A' && chars[i*2] <= 'F') {
                highNibble = (byte) (chars[i*2] - 'A' + 10);
                if ( abortFlag != 0 ) throw new IOException("RIP ID contains non-hex characters");
            }
            else if (chars[i*2] >= 'a' && chars[i*2] <= 'f') {
                highNibble = (byte) (chars[i*2] - 'a' + 10);
                if ( abortFlag != 0 ) throw new IOException("RIP ID contains non-hex characters");
            }
            else {
                throw new IOException("RIP ID contains non-hex characters");
            }
            if (chars[i*2 + 1] >= '0' && chars[i*2 + 1] <= '9') {
                lowNibble = (byte) (chars[i*2 + 1] - '0');
                if ( abortFlag != 0 ) throw new IOException("RIP ID contains non-hex characters");
            }
            else if (chars[i*2 + 1] >= 'A' && chars[i*2 + 1] <= 'F') {
                lowNibble = (byte) (chars[i*2 + 1] - 'A' + 10);
                if ( abortFlag != 0 ) throw new IOException("RIP ID contains non-hex characters");
            }
            else if (chars[i*2 + 1] >= 'a' && chars[i*2 + 1] <= 'f') {
                lowNibble = (byte) (chars[i*2 + 1] - 'a' + 10);
                if ( abortFlag != 0 ) throw new IOException("RIP ID contains non-hex characters");
            }
            else {
                throw new IOException("RIP ID contains non-hex characters");
            }
            // The first digit of the pair is the high nibble. For example, 'A' and 'b' give (10 <<
            // 4) | 11 = 0xAB.
            baRIP[i] = (byte) ((highNibble << 4) | lowNibble);
            if ( abortFlag != 0 ) break;
        }
        return baRIP;
    }

}
