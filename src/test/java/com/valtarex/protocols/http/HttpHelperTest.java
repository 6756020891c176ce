package com.valtarex.protocols.http;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class HttpHelperTest
{
	@Test
	void pingSucceedsOnlyWhereSomethingListens() throws Exception
	{
		ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		int nPort = ss.getLocalPort();
		assertTrue(HttpHelper.httpPing("127.0.0.1:" + nPort));
		ss.close();
		assertFalse(HttpHelper.httpPing("127.0.0.1:" + nPort));
	}
}
