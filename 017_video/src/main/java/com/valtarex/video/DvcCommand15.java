/*
 * Stores its pixel as a short, so only the short overload of setCommandAndPixel keeps anything;
 * the byte overload leaves state unchanged, isLastColorPixel is always false and getNumMSBits is
 * always 0.
 */
package com.valtarex.video;

/**
 * class used to represent 15 bit peel command.
 */
public class DvcCommand15 extends DvcCommand
{
   private   short    pixel;

   public        void  setPixel(short reqPixel) {pixel = reqPixel;}
   public        short getPixel()               {return pixel;}
   public        void  clear()                  {pixel = 0; super.clear();}
   public        void  setCommandAndPixel(int reqcommand, short reqPixel)
                       {pixel = reqPixel; super.setCommand(reqcommand);}
   public        void  setCommandAndPixel(int reqcommand, byte reqPixel){;}
   public        boolean isLastColorPixel(int reqRemainingPixels) {return false;}
   public        int   getNumMSBits(){return 0;}
}
