/*
 * Builds the menu bar of a thumbnail viewer window as a toolbar with no toolbar buttons: File,
 * Thumbnail, Options and Help buttons that each open a popup menu. createMenus lays the buttons
 * out left to right and wires each item to the shared JFrameThumbnail. The Thumbnail popup is
 * rebuilt every time it opens from the thumbnailTitles array, with one submenu per server name.
 * Its item handlers find their title again by matching the action command against getServerName.
 * Every popup reports its open or closed state to the parent toolbar through setMenuDown.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PanelToolbarThumbnail extends PanelToolbar {
	/**
	 * One static resource bundle shared by all instances; every menu label and mnemonic below is
	 * looked up in it by key.
	 */
	static ResourceManager resources = ResourceManager.getManager("com.valtarex.video.Res");

	private String helpFile;
	private JFrameThumbnail frame;
	/**
	 * The array passed in is kept by reference, so the Thumbnail menu and the handlers always see
	 * the same title objects as the caller.
	 */
	private JPanelApplianceThumbnailTitle[] thumbnailTitles;
	/**
	 * Kept as a field because createThumbnailsMenu refills this same popup on each opening, long
	 * after createMenus has returned.
	 */
	private JPopupMenu thumbnailsMenu;

	/**
	 * Compared against 1 both when adding the per-server credentials item and when it is passed to
	 * the About dialog.
	 */
	private int accessMode = 0;

	public PanelToolbarThumbnail(
	        int xPos,
	        int yPos,
	        int width,
	        JFrameThumbnail frame,
	        JPanelApplianceThumbnailTitle[] thumbnailTitles,
	        String helpFile,
	        boolean toolbarAvailable,
	        boolean showTooltips,
	        int toolbarSize,
	        int accessMode)
	{
		// The frame is passed up as the toolbar's owner; the remaining values are fixed arguments
		// of the parent constructor.
		super(xPos, yPos, width, frame, 0, null, toolbarAvailable, showTooltips, toolbarSize);

		this.helpFile = helpFile;
		this.frame = frame;
		this.thumbnailTitles = thumbnailTitles;
		this.accessMode = accessMode;
	}

	/**
	 * Creates the four menu buttons in order, starting at x, and returns the x just past the last
	 * one. Each button is placed at the current x, and x then advances by its width plus a gap.
	 */
	protected int createMenus(PanelMenuButtons menuButtons, int x, Graphics g) {
		MenuButton button;
		JMenuItem menuItem;
		JCheckBoxMenuItem menuCheckBoxItem;
		JMenu menu;
		JPopupMenu popupMenu;
		JPopupMenu actionsMenu;
		JPopupMenu helpMenu;
		String mnemonic;

		// File menu
		popupMenu = new JPopupMenu();
		// Every popup gets its own ToolbarPopupMenuListener so the toolbar knows when any menu is
		// down.
		popupMenu.addPopupMenuListener(new ToolbarPopupMenuListener());

		menuItem = new JMenuItem(resources.getString("PanelToolbarThumbnail_Exit"));
		mnemonic = resources.getString("PanelToolbarThumbnail_Exit_Mnemonic");
		// Only the first character of the mnemonic string is used; a missing or empty string
		// leaves the item without a mnemonic.
		if (mnemonic != null && mnemonic.length() > 0)
			menuItem.setMnemonic(mnemonic.charAt(0));

		menuItem.setBackground(Color.white);
		menuItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Trace.logInfo("VideoViewerTrace", "PanelToolbarThumbnail exit menu item action listener");
					// Exit does not close the frame itself; it hands a new WindowEvent built on
					// the frame to each registered listener's windowClosing, so closing follows
					// whatever those listeners do.
					WindowListener[] listeners = frame.getWindowListeners();
					for (int i = 0; i < listeners.length; i++) {
						listeners[i].windowClosing(new WindowEvent(frame, 1));
						// Stops notifying the remaining listeners as soon as the inherited
						// abortFlag is nonzero.
						if (abortFlag != 0)
							break;
					}
				}
			});
		popupMenu.add(menuItem);

		button = new MenuButton(menuButtons,
		        resources.getString("PanelToolbarThumbnail_File"), x, popupMenu);
		// For example, if x starts at 0 and the File button is 40 pixels wide, the Thumbnail
		// button is placed at 45.
		x += button.getBounds().width + 5;

		// Thumbnail menu
		thumbnailsMenu = new JPopupMenu();
		thumbnailsMenu.addPopupMenuListener(new ToolbarPopupMenuListener());
		// Registered after the toolbar listener, so the menu is refilled from the current titles
		// before it is shown and never reflects a stale list.
		thumbnailsMenu.addPopupMenuListener(
		    new PopupMenuListener() {
			    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				    createThumbnailsMenu();
			    }

			    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			    }

			    public void popupMenuCanceled(PopupMenuEvent e) {
			    }
		    });

		button = new MenuButton(menuButtons,
		        resources.getString("PanelToolbarThumbnail_Thumbnail_Menu"), x, thumbnailsMenu);
		x += button.getBounds().width + 5;

		// Options menu
		actionsMenu = new JPopupMenu();
		actionsMenu.addPopupMenuListener(new ToolbarPopupMenuListener());
		actionsMenu.addPopupMenuListener(
		    new PopupMenuListener() {
			    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				    // Finds the pause check box by comparing its text with the same resource
				    // string used to create it, then sets its tick from the frame's current scan
				    // state, so pausing done elsewhere shows correctly.
				    Component[] components = ((JPopupMenu) e.getSource()).getComponents();
				    for (int i = 0; i < components.length; i++) {
					    if (components[i] instanceof JCheckBoxMenuItem
					        && ((JCheckBoxMenuItem) components[i])
					                .getText()
					                .compareTo(
					                    resources.getString(
					                        "PanelToolbarThumbnail_Pause_Scan_Menu_Item")) == 0) {
						    ((JCheckBoxMenuItem) components[i]).setSelected(frame.isScanPaused());
						    // Only one item carries that label, so the search ends at the first
						    // match.
						    break;
					    }
					    if (abortFlag != 0)
						    break;
				    }
			    }

			    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			    }

			    public void popupMenuCanceled(PopupMenuEvent e) {
			    }
		    });

		menuItem =
		    new JMenuItem(resources.getString("PanelToolbarThumbnail_Preferences_Menu_Item"));
		mnemonic = resources.getString("PanelToolbarThumbnail_Preferences_Menu_Mnemonic");
		if (mnemonic != null && mnemonic.length() > 0)
			menuItem.setMnemonic(mnemonic.charAt(0));

		menuItem.setBackground(Color.white);
		menuItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					frame.setPreferences();
				}
			});
		actionsMenu.add(menuItem);

		menuCheckBoxItem =
		    new JCheckBoxMenuItem(
		        resources.getString("PanelToolbarThumbnail_Pause_Scan_Menu_Item"));
		mnemonic = resources.getString("PanelToolbarThumbnail_Pause_Scan_Mnemonic");
		if (mnemonic != null && mnemonic.length() > 0)
			menuCheckBoxItem.setMnemonic(mnemonic.charAt(0));
		menuCheckBoxItem.setBackground(Color.white);
		menuCheckBoxItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The new state is derived from the frame, not from the check box, so a click
					// always inverts whatever the frame currently reports.
					frame.pauseScan(!frame.isScanPaused());
				}
			});
		actionsMenu.add(menuCheckBoxItem);

		menu = new JMenu(resources.getString("PanelToolbarThumbnail_Thumbnail_Size_Menu_Item"));
		menu.setBackground(Color.white);
		mnemonic = resources.getString("PanelToolbarThumbnail_Thumbnail_Size_Menu_Mnemonic");
		if (mnemonic != null && mnemonic.length() > 0)
			menu.setMnemonic(mnemonic.charAt(0));
		// On every opening each size item is first cleared, then the one whose label matches the
		// frame's current size code is ticked; a code other than 11, 8, 5 or 2 leaves all four
		// cleared.
		menu.addMenuListener(
			new MenuListener() {
				public void menuSelected(MenuEvent e) {
					JMenu menu = (JMenu) e.getSource();
					for (int i = 0; i < menu.getItemCount(); i++) {
						JMenuItem item = menu.getItem(i);
						// Clearing first ensures an item ticked by an earlier opening or click
						// does not stay ticked next to the new one.
						item.setSelected(false);
						// Mark only the item matching the current thumbnail size
						switch (frame.getThumbnailSize()) {
							case 11: {
								if (item.getText().compareTo(
								        resources.getString("PanelToolbarThumbnail_Thumbnail_Size_320x240_Menu_Item")) == 0) {
									item.setSelected(true);
								}
								break;
							}
							case 8: {
								if (item.getText().compareTo(
								        resources.getString("PanelToolbarThumbnail_Thumbnail_Size_160x120_Menu_Item")) == 0) {
									item.setSelected(true);
								}
								break;
							}
							case 5: {
								if (item.getText().compareTo(
								    resources.getString("PanelToolbarThumbnail_Thumbnail_Size_80x60_Menu_Item")) == 0) {
									item.setSelected(true);
								}
								break;
							}
							case 2: {
								if (item.getText().compareTo(
								    resources.getString("PanelToolbarThumbnail_Thumbnail_Size_40x30_Menu_Item")) == 0) {
									item.setSelected(true);
								}
								break;
							}
							default:
								break;
						}
						if (abortFlag != 0)
							break;
					}
				}

				public void menuDeselected(MenuEvent e) {
				}

				public void menuCanceled(MenuEvent e) {
				}
			});
		// Each radio item passes its own size code to frame.sizeThumbnails; the codes 11, 8, 5 and
		// 2 here must match the cases in the menuSelected switch above, or the tick will not
		// follow the chosen size.
		JRadioButtonMenuItem radioItem =
		    new JRadioButtonMenuItem(
		        resources.getString("PanelToolbarThumbnail_Thumbnail_Size_320x240_Menu_Item"));
		mnemonic = resources.getString("PanelToolbarThumbnail_Thumbnail_Size_320x240_Mnemonic");
		if (mnemonic != null && mnemonic.length() > 0)
			radioItem.setMnemonic(mnemonic.charAt(0));
		radioItem.setBackground(Color.white);
		radioItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					frame.sizeThumbnails(11);
				}
			});
		menu.add(radioItem);
		radioItem =
		    new JRadioButtonMenuItem(
		        resources.getString("PanelToolbarThumbnail_Thumbnail_Size_160x120_Menu_Item"));
		mnemonic = resources.getString("PanelToolbarThumbnail_Thumbnail_Size_160x120_Mnemonic");
		if (mnemonic != null && mnemonic.length() > 0)
			radioItem.setMnemonic(mnemonic.charAt(0));
		radioItem.setBackground(Color.white);
		radioItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					frame.sizeThumbnails(8);
				}
			});
		menu.add(radioItem);
		radioItem =
		    new JRadioButtonMenuItem(
		        resources.getString("PanelToolbarThumbnail_Thumbnail_Size_80x60_Menu_Item"));
		mnemonic = resources.getString("PanelToolbarThumbnail_Thumbnail_Size_80x60_Mnemonic");
		if (mnemonic != null && mnemonic.length() > 0)
			radioItem.setMnemonic(mnemonic.charAt(0));
		radioItem.setBackground(Color.white);
		radioItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					frame.sizeThumbnails(5);
				}
			});
		menu.add(radioItem);
		radioItem =
		    new JRadioButtonMenuItem(
		        resources.getString("PanelToolbarThumbnail_Thumbnail_Size_40x30_Menu_Item"));
		mnemonic = resources.getString("PanelToolbarThumbnail_Thumbnail_Size_40x30_Mnemonic");
		if (mnemonic != null && mnemonic.length() > 0)
			radioItem.setMnemonic(mnemonic.charAt(0));
		radioItem.setBackground(Color.white);
		radioItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					frame.sizeThumbnails(2);
				}
			});
		menu.add(radioItem);
		actionsMenu.add(menu);

		button = new MenuButton(menuButtons,
		        resources.getString("PanelToolbarThumbnail_Options_Menu"), x, actionsMenu);
		x += button.getBounds().width + 5;

		// Help menu
		helpMenu = new JPopupMenu();
		helpMenu.addPopupMenuListener(new ToolbarPopupMenuListener());

		menuItem = new JMenuItem(resources.getString("PanelToolbarThumbnail_About_DS_Video_Viewer"));
		mnemonic = resources.getString("PanelToolbarThumbnail_About_DS_Video_Viewer_Mnemonic");
		if (mnemonic != null && mnemonic.length() > 0)
			menuItem.setMnemonic(mnemonic.charAt(0));

		menuItem.setBackground(Color.white);
		menuItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A new About dialog is created on each click, given the frame as owner and
					// the current accessMode.
					JDialogAbout about = new JDialogAbout(frame, "", accessMode);

					about.setVisible(true);
				}
			});

		helpMenu.add(menuItem);

		menuItem = new JMenuItem(resources.getString("PanelToolbarThumbnail_Contents_and_Index"));
		mnemonic = resources.getString("PanelToolbarThumbnail_Contents_and_Index_Mnemonic");
		if (mnemonic != null && mnemonic.length() > 0)
			menuItem.setMnemonic(mnemonic.charAt(0));

		menuItem.setBackground(Color.white);
		menuItem.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Help.launchHelp(helpFile, "IDH_HELP_CONTENTS_AND_INDEX");
				}
			});

		// The Contents item is built in all cases but only added when a non-empty help file name
		// was supplied; otherwise the Help menu holds only About.
		if (helpFile != null && helpFile.length() > 0)
			helpMenu.add(menuItem);

		button = new MenuButton(menuButtons,
		        resources.getString("PanelToolbarThumbnail_Help"), x, helpMenu);
		// The last button adds a gap of 10 instead of 5 before the returned x.
		x += button.getSize().width + 10;

		return x;
	}

	/**
	 * Reporting zero buttons, together with createToolbarButtons below returning x unchanged,
	 * leaves the toolbar with menu buttons only.
	 */
	protected int getNumberToolbarButtons() {
		return 0;
	}

	protected int createToolbarButtons(JPanel panel, int x, int y, Graphics g) {
		return x;
	}

	/**
	 * Fills thumbnailsMenu with one submenu per title, labelled by server name. Each submenu holds
	 * a session item and an enable check box, plus a credentials item when accessMode is 1. Each
	 * item's action command is the server name, which the handlers below use to find the title
	 * again.
	 */
	void createThumbnailsMenu() {
		JMenuItem menuItem;
		JCheckBoxMenuItem menuCheckBoxItem;
		JMenu menu;
		String mnemonic;

		// Emptying the popup first keeps repeated openings from adding the same submenus again.
		thumbnailsMenu.removeAll();

		for (int i = 0; i < thumbnailTitles.length; i++) {
			menu = new JMenu(thumbnailTitles[i].getServerName());
			menu.setBackground(Color.white);

			menuItem =
			    new JMenuItem(
			        resources.getString("PanelToolbarThumbnail_View_Interactive_Session_Menu_Item"));
			mnemonic =
			    resources.getString("PanelToolbarThumbnail_View_Interactive_Session_Menu_Mnemonic");
			if (mnemonic != null && mnemonic.length() > 0)
				menuItem.setMnemonic(mnemonic.charAt(0));
			// The handler looks the title up by this name rather than by index, so the match is by
			// exact text.
			menuItem.setActionCommand(thumbnailTitles[i].getServerName());
			menuItem.setBackground(Color.white);
			menuItem.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jMenuItemInteractiveSession_actionPerformed(e);
					}
				});
			menu.add(menuItem);

			menuCheckBoxItem =
			    new JCheckBoxMenuItem(
			        resources.getString("PanelToolbarThumbnail_Enable_Menu_Item"));
			mnemonic = resources.getString("PanelToolbarThumbnail_Enable_Menu_Mnemonic");
			if (mnemonic != null && mnemonic.length() > 0)
				menuCheckBoxItem.setMnemonic(mnemonic.charAt(0));
			menuCheckBoxItem.setActionCommand(thumbnailTitles[i].getServerName());
			menuCheckBoxItem.setBackground(Color.white);
			// The tick reflects the title's scan state at the moment the menu is built, which is
			// why the menu is rebuilt on each opening.
			menuCheckBoxItem.setSelected(thumbnailTitles[i].isScanEnabled());
			menuCheckBoxItem.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						jCheckBoxMenuItemEnable_actionPerformed(e);
					}
				});
			menu.add(menuCheckBoxItem);

			// The credentials item exists only in access mode 1; in any other mode the submenu has
			// two items.
			if (accessMode == 1) {
				menuItem =
				    new JMenuItem(
				        resources.getString(
				            "PanelToolbarThumbnail_Credentials_Menu_Item"));
				mnemonic =
					resources.getString(
						"PanelToolbarThumbnail_Credentials_Menu_Mnemonic");
				if (mnemonic != null && mnemonic.length() > 0)
					menuItem.setMnemonic(mnemonic.charAt(0));
				menuItem.setActionCommand(thumbnailTitles[i].getServerName());
				menuItem.setBackground(Color.white);
				menuItem.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							jMenuItemSetCredentials_actionPerformed(e);
						}
					});
				menu.add(menuItem);
			}

			thumbnailsMenu.add(menu);
			// Stops adding submenus once abortFlag is nonzero, leaving the menu with only the
			// titles processed so far.
			if (abortFlag != 0)
				break;
		}
	}

	/**
	 * Launches an interactive session for the first title whose server name equals the action
	 * command; with duplicate names only the first is used.
	 */
	void jMenuItemInteractiveSession_actionPerformed(ActionEvent e) {
		Thread t;

		for (int i = 0; i < thumbnailTitles.length; i++) {
			if (thumbnailTitles[i]
			    .getServerName()
			    .compareTo(e.getActionCommand())
			    == 0) {
				final int index = i;
				// The launch runs on a new thread so the menu handler returns right away without
				// waiting for the session call.
				t =
				    new Thread(
				        new Runnable() {
					        public void run() {
						        thumbnailTitles[index].launchInteractiveSession();
					        }
				        });
				t.start();
				break;
			}
			if (abortFlag != 0)
				break;
		}
	}

	/**
	 * Toggles scanning for every title whose server name matches, because there is no break on a
	 * match; titles sharing a name are all flipped together.
	 */
	void jCheckBoxMenuItemEnable_actionPerformed(ActionEvent e) {
		for (int i = 0; i < thumbnailTitles.length; i++) {
			if (thumbnailTitles[i]
			    .getServerName()
			    .compareTo(e.getActionCommand())
			    == 0) {
				thumbnailTitles[i].setScanEnabled(
				    !thumbnailTitles[i].isScanEnabled());
			}
			if (abortFlag != 0)
				break;
		}
	}

	/**
	 * Passes the event on to the first title whose server name matches, which then handles the
	 * credentials action itself.
	 */
	void jMenuItemSetCredentials_actionPerformed(ActionEvent e) {
		for (int i = 0; i < thumbnailTitles.length; i++) {
			if (thumbnailTitles[i].getServerName().compareTo(e.getActionCommand()) == 0) {
				thumbnailTitles[i].jMenuItemSetCredentials_actionPerformed(e);
				break;
			}
			if (abortFlag != 0)
				break;
		}
	}

	/**
	 * Keeps the toolbar's menu-down state in step with each popup: set when it is about to show,
	 * cleared when it hides or is cancelled.
	 */
	private class ToolbarPopupMenuListener implements PopupMenuListener {
		public void popupMenuCanceled(PopupMenuEvent e) {
			setMenuDown(false);
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			setMenuDown(false);
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			// The popup also asks for keyboard focus as it opens, so keys go to the open menu.
			setMenuDown(true);
			((JPopupMenu) e.getSource()).requestFocus();
		}
	}
}
