package com.valtarex.protocols.app;

/**
 * Server end of the appliance proxy protocol (APP), the counterpart of ProxyClient; the serial
 * console viewer keeps a reference to one.
 */
public class ProxyServer
{
}
