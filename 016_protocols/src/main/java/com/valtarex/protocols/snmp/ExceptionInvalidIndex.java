package com.valtarex.protocols.snmp;

public class ExceptionInvalidIndex extends Exception
 {
   public ExceptionInvalidIndex()
    {
      super("Index out of range");
    }
 }
