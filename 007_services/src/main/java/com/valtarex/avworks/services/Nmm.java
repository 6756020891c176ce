package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The main is a worker routine used to extract the entries marked
 * "// NMM.DAT :" from the Nmm.java source.  The result is output to
 * nmm.dat as a formatted list, in the "id=name, jar, class, priority"
 * form that InstallNewProducts reads.
 */
public class Nmm {

   public static void main(String[] args) {

      BufferedReader br = null;
      PrintWriter  pw = null;

      try {
         FileWriter fw = new FileWriter("./nmm.dat");
         BufferedWriter bw = new BufferedWriter(fw);
         pw = new PrintWriter(bw, true);
      }
      catch(IOException ex) {
         Trace.logError("Nmm:main","Unable to create output DAT file : nmm.dat");
         return;
      }

      try {
         FileReader fr = new FileReader("./Nmm.java");
         br = new BufferedReader(fr);
      }
      catch(FileNotFoundException ex) {
         Trace.logError("Nmm:main","Unable to open Nmm.java");
         return;
      }

      pw.println("###############################################################################");
      pw.println("# NMM.DAT");
      pw.println("# ");
      pw.println("# Auto Generated - DO NOT EDIT");
      pw.println("###############################################################################");

      String sData    = null;
      String sCommand = null;
      String sSrch    = "// NMM.DAT :";
      try {
         while(null!=(sData=br.readLine())) {
            sData = sData.trim();
            if (sData.startsWith(sSrch) ){
               sCommand = sData.substring(sSrch.length()).trim();
               pw.println(sCommand);
               if(AVWorksBranding.debugBreak)
                  break;
            }
         }
      }
      catch(IOException ex) {
         Trace.logError("Nmm:main","ERROR: "+ex.getMessage());
      }
   }
}

// NMM.DAT :1=AVR, avworks.jar, com.valtarex.avworks.nmm.avr.AvrNmmInterface, 10
// NMM.DAT :3=Aggregator, avworks.jar, com.valtarex.avworks.nmm.aggregator.AggregatorNMM, 30
// NMM.DAT :1000000=Generic, avworks.jar, com.valtarex.avworks.nmm.generic.GenericNmmInterface, 10000000
