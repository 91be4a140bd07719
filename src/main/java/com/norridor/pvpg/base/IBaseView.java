package com.norridor.pvpg.base;

/**
 * An interface to be implemented by visible components.
 */
public interface IBaseView { 

}
