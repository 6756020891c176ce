package com.valtarex.protocols.adsap2;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SelfSignedKey;

import java.io.IOException;
import java.net.InetAddress;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ADSAP2 server and client on loopback, with certificates made for the test. */
class Adsap2JobsTest
{
	static SelfSignedKey server;
	static SelfSignedKey client;
	static Adsap2Server adsap2Server;

	@BeforeAll
	static void start() throws Exception
	{
		server = new SelfSignedKey("server");
		client = new SelfSignedKey("client");
		adsap2Server = new Adsap2Server(server.key, server.chain(), new AbstractAdsap2RequestHandler()
		{
			public X509Certificate[] getCertificates(String szClientIp)
			{
				return client.chain();
			}
		});
		adsap2Server.startService();
	}

	@AfterAll
	static void stop()
	{
		adsap2Server.stopService();
	}

	@Test
	void handshakeAndRequest() throws Exception
	{
		Adsap2Client adsap2Client = new Adsap2Client(InetAddress.getByName("127.0.0.1"), client.key, client.chain(),
			server.chain());
		adsap2Client.establishSession();
		assertTrue(adsap2Client.isSessionActive());
		Adsap2Message reply = adsap2Client.performRequest(Adsap2ClearCertificatesRequest.createClearCertificatesRequest());
		assertEquals(256, ((Adsap2StatusReply)reply).getStatus());
		adsap2Client.stopSession();
		assertFalse(adsap2Client.isSessionActive());
	}

	@Test
	void clientWithUntrustedCertificateIsRefused() throws Exception
	{
		SelfSignedKey stranger = new SelfSignedKey("stranger");
		final Adsap2Client adsap2Client = new Adsap2Client(InetAddress.getByName("127.0.0.1"), stranger.key,
			stranger.chain(), server.chain());
		assertThrows(IOException.class, () -> {
			adsap2Client.establishSession();
			adsap2Client.performRequest(Adsap2ClearCertificatesRequest.createClearCertificatesRequest());
		});
	}

	@Test
	void secondServerOnTheSamePortFailsToStart() throws Exception
	{
		Adsap2Server second = new Adsap2Server(server.key, server.chain(), new AbstractAdsap2RequestHandler()
		{
			public X509Certificate[] getCertificates(String szClientIp)
			{
				return client.chain();
			}
		});
		assertThrows(ExceptionRequestFailed.class, second::startService);
		assertFalse(second.isServiceActive());
		assertTrue(adsap2Server.isServiceActive());
	}
}
