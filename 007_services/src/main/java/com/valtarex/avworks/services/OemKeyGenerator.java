/*
 * Derives a repeatable key string from a model name. Each character of the name is mapped to its
 * index in a 36-entry symbol table, and those indices are folded into a long seed. The seed drives
 * java.util.Random, which picks keySize symbols from the same table. A fixed seed gives a fixed
 * Random sequence, so the same name and size always produce the same key. main prints the seed and
 * key for command-line arguments.
 */
package com.valtarex.avworks.services;

import com.valtarex.lib.debug.Trace;

import java.util.Random;

public class OemKeyGenerator
{

   /**
    * Digits come first, then uppercase letters, so each symbol's array index is its numeric value
    * from 0 to 35.
    */
   private static String symbols[] = new String[36];
   static {
      int i = 0;
      symbols[i++] = "0";
      symbols[i++] = "1";
      symbols[i++] = "2";
      symbols[i++] = "3";
      symbols[i++] = "4";
      symbols[i++] = "5";
      symbols[i++] = "6";
      symbols[i++] = "7";
      symbols[i++] = "8";
      symbols[i++] = "9";
      symbols[i++] = "A";
      symbols[i++] = "B";
      symbols[i++] = "C";
      symbols[i++] = "D";
      symbols[i++] = "E";
      symbols[i++] = "F";
      symbols[i++] = "G";
      symbols[i++] = "H";
      symbols[i++] = "I";
      symbols[i++] = "J";
      symbols[i++] = "K";
      symbols[i++] = "L";
      symbols[i++] = "M";
      symbols[i++] = "N";
      symbols[i++] = "O";
      symbols[i++] = "P";
      symbols[i++] = "Q";
      symbols[i++] = "R";
      symbols[i++] = "S";
      symbols[i++] = "T";
      symbols[i++] = "U";
      symbols[i++] = "V";
      symbols[i++] = "W";
      symbols[i++] = "X";
      symbols[i++] = "Y";
      symbols[i++] = "Z";
   }
   
   private static long findValue(String ss) {
      for(int i = 0; i < symbols.length; i++)
       if(symbols[i].equalsIgnoreCase(ss)) return i;
      // Any character not in the table, such as a space or a hyphen, counts as 0, the same as the
      // digit "0".
      return 0;
   }
   
   private static long generateSeed(String modelName) {
      long result = 0;
      int len = modelName.length();
      for(int i = 0; i < len; i++)
       result = (result << len)  + findValue(String.valueOf(modelName.charAt(i)));
      return result;
   }

   public static String generateKey(String modelName, int keySize) {
      String result = "";
      long seed = generateSeed(modelName); 
      Random rgen = new Random(seed);
      for(int i = 0; i < keySize; i++)
       result += symbols[rgen.nextInt(symbols.length)];
      return result;
   }
   
   public static void main( String[] args ) {
      
      Trace.startLogging(null);

      System.out.print("Hello There  " + args[0] + " " + args[1] + "\n");
      System.out.print("Seed: " + generateSeed(args[0]) + "\n");
      // args[1] must parse as an integer or a NumberFormatException is thrown; fewer than two
      // arguments already fail at the print above.
      int keySize = new Integer(args[1]).intValue();
      System.out.print("Key: " + generateKey(args[0],keySize) );
           
   }
   
}
// ------------------- TO RUN THE PROGRAM ------------------
//  java OemKeyGenerator <modelName> <keySize>
//  Note: <keySize> Must be an Integer.  
////////////////////////////////////////////////////////////
