package com.norridor.pvpg.menu;

/**
 * An entry of a Menu.
 */
public class MenuEntry {

}
