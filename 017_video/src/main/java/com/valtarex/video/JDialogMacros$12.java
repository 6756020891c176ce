package com.valtarex.video;

import javax.swing.SwingUtilities;

class JDialogMacros$12 implements Runnable
{
    private final JDialogMacros dialog;
    private final int index;

    JDialogMacros$12(JDialogMacros dialogmacros, int index)
    {
        super();
        dialog = dialogmacros;
        this.index = index;
    }

    public void run()
    {
              // Runs on the worker thread started by Delete. index is the selection captured at
              // confirmation time.
              ApplianceSessionInfo persistentData = dialog.session.getPersistentDataReference();
              KeyboardMacro macro = (KeyboardMacro) dialog.macroListModel.get( index );
              persistentData.removeMacro( macro );
              // Removed from persistent data first, then from the list on the event thread.
              // Reselecting the same index selects the item that moved into that slot.
              SwingUtilities.invokeLater ( new Runnable()
              {
                  public void run()
                  {
                      dialog.macroListModel.remove( index );
                      dialog.macroList.setSelectedIndex( index );
                  }
              } );
              // Stores the changed data back in the session; only global macros produce a log
              // event.
              dialog.session.setPersistentData( persistentData );
              if ( macro.isGlobalMacro() )
              {
                  dialog.session.logEventMacro( 34, macro.getName(), macro.getID() );
              }
              // Restore button state and cursor on the event dispatch thread.
              SwingUtilities.invokeLater ( new JDialogMacros$12$1( dialog ) );
           }
}
