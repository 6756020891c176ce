package com.valtarex.protocols.socket;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** Test helper: an RSA key with a self-signed certificate for CN=127.0.0.1, made by keytool. */
public class SelfSignedKey
{
	public static final String PASSWORD = "changeit";
	public final File file;
	public final PrivateKey key;
	public final X509Certificate cert;

	public SelfSignedKey(String alias) throws Exception
	{
		file = File.createTempFile(alias, ".p12");
		file.delete();
		file.deleteOnExit();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
			"-keysize", "2048", "-alias", alias, "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
			"-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
			.redirectErrorStream(true).start();
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream is = new FileInputStream(file);
		ks.load(is, PASSWORD.toCharArray());
		is.close();
		key = (PrivateKey)ks.getKey(alias, PASSWORD.toCharArray());
		cert = (X509Certificate)ks.getCertificate(alias);
	}

	public X509Certificate[] chain()
	{
		return new X509Certificate[] { cert };
	}
}
