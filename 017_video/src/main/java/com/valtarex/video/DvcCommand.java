/*
 * Holds the command code and repeat count that every command kind shares, while each subclass
 * stores a pixel of its own width and answers the pixel questions.
 */
package com.valtarex.video;

/**
 * abstract class used to define commands from DVC to RUM engine.
 */

public abstract class DvcCommand
{
   protected   int command = 0 ;
   private   int repeatCount = 0;

   public abstract short getPixel();
   public abstract void setCommandAndPixel(int based, short Pixel);
   public abstract void setCommandAndPixel(int based, byte Pixel);
   public          void setCommand(int based)               {command = based;}
   public          void setCommandAndRepeatCount(int reqCommand, int reqRepeatCount)
                   {command = reqCommand; repeatCount = reqRepeatCount;}
   public          int  getCommand()                        {return command;}
   public          void setRepeatCount(int reqRepeatCount)  {repeatCount = reqRepeatCount;}
   public          int  getRepeatCount()                    {return repeatCount;}
   /**
    * Resets only these two fields; a subclass that keeps a pixel overrides clear and calls this to
    * reset both.
    */
   public          void clear()                             {command = 0; repeatCount = 0;}
   public abstract boolean isLastColorPixel(int reqRemainingPixels);
   public abstract int getNumMSBits();
}
