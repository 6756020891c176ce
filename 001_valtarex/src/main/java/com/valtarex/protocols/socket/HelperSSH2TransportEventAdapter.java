/*
 * Records the server host key offered during SSH2 key exchange and accepts the host only when that
 * key is an RSA public key. The key is stored before the type check, so getPublicKey can return it
 * even when the host was rejected.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.mindbright.ssh2.SSH2Signature;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.ssh2.SSH2TransportEventAdapter;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

public class HelperSSH2TransportEventAdapter extends SSH2TransportEventAdapter {
	private static final String TRACE_CONTEXT = "HelperSSH2TransportEventAdapter";
	/**
	 * Keeps its previous value, null at first, when getPublicKey throws.
	 */
	PublicKey m_ObtainedKey;

	public boolean kexAuthenticateHost(SSH2Transport tp, SSH2Signature serverHostKey) {
		Trace.logFine(TRACE_CONTEXT, " kexAuthenticateHost() Obtaining host fingerprint during key exchange"); //$NON-NLS-1$
		
		try {
			m_ObtainedKey = serverHostKey.getPublicKey();
		} catch (Exception ssh2ex) {
			Trace.logError(TRACE_CONTEXT, "kexAuthenticateHost(),Failed to obtains public key from device!", ssh2ex); //$NON-NLS-1$
			// Returning false rejects the host when its key cannot be read.
			return false;
		}
		
		// Only RSA host keys are accepted.
		if (m_ObtainedKey instanceof RSAPublicKey) {
			Trace.logFine(TRACE_CONTEXT,"Key presented was an RSA Key!");
			// Any other key type, DSA or EC for example, falls through to the rejection below.
			return true;
		}
		
		Trace.logFine("SSH2Client:verifySSH2Host", "Cert verification Failed!");
		return false;
	}

	/**
	 * @return the host key obtained during the key exchange, or null if none was obtained
	 */
	public PublicKey getPublicKey() {
		return m_ObtainedKey;
	}
}
