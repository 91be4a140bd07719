/*
 * Declares no members beyond those inherited from IBaseView.
 */
package com.norridor.pvpg.web;

import com.norridor.pvpg.base.IBaseView;

public interface IBrowserView extends IBaseView {

}
