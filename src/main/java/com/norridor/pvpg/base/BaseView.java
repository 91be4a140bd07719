package com.norridor.pvpg.base;

import android.app.Activity;

/**
 * The base class for components of the View layer, intended to be subclassed.
 */
public class BaseView extends Activity implements IBaseView {

}
