package com.valtarex.protocols.snmp;

public class ExceptionSnmpInvalidMessage extends Exception
 {
   public ExceptionSnmpInvalidMessage()
    {
      super("Invalid or unsupported SNMP message");
    }
 }
