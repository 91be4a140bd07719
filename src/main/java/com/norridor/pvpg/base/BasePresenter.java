package com.norridor.pvpg.base;

/**
 * The base class for components of the Presenters, intended to be subclassed.
 */
public class BasePresenter {

}
