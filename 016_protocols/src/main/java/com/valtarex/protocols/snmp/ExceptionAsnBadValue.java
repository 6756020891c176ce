package com.valtarex.protocols.snmp;

public class ExceptionAsnBadValue extends Exception
 {
   public ExceptionAsnBadValue()
    {
      super("The value cannot be converted to the ASN type");
    }
 }
