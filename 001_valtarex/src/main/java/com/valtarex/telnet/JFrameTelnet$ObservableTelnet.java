/*
 * Observable whose setChanged is widened to public, so code outside the class can mark it changed
 * before notifyObservers.
 */
package com.valtarex.telnet;

import java.util.Observable;

class JFrameTelnet$ObservableTelnet
        extends Observable
{
   private final JFrameTelnet frame;

   private JFrameTelnet$ObservableTelnet(JFrameTelnet frame)
   {
      this.frame = frame;
   }

   public void setChanged()
   {
      super.setChanged();
   }

   /**
    * Package-visible constructor that ignores its second argument.
    */
   JFrameTelnet$ObservableTelnet(JFrameTelnet frame, JFrameTelnet$1 unused)
   {
      this(frame);
   }
}
