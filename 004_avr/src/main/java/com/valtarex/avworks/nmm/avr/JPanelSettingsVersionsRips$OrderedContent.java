package com.valtarex.avworks.nmm.avr;

//
// An item of the RIP ID combo box: its text ("P<port> : <id> : <connected>") and the port number
// it is sorted by.
//
class JPanelSettingsVersionsRips$OrderedContent implements Comparable
{
   private final JPanelSettingsVersionsRips panel;
   private String text;
   private Integer order;

   JPanelSettingsVersionsRips$OrderedContent(JPanelSettingsVersionsRips panel, String text, Integer order)
   {
      this.panel = panel;
      this.text = text;
      this.order = order;
   }

   public int compareTo(Object o)
   {
      return order.compareTo(((JPanelSettingsVersionsRips$OrderedContent)o).order);
   }

   public String toString()
   {
      return text;
   }
}
