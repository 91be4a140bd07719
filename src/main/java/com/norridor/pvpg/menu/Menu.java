/*
 * Keeps menu entries in insertion order in a Vector created with the object; addMenuEntry appends
 * one entry.
 */
package com.norridor.pvpg.menu;

import java.util.Vector;

public class Menu {
	
	private Vector<MenuEntry> vectorMenu = null;

	public Menu() {
		vectorMenu = new Vector<MenuEntry>();
	}
	
	public void addMenuEntry(MenuEntry menuEntry) {
		vectorMenu.add(menuEntry);
	}
	
}
