/*
 * Declares a class with only an empty constructor; instances carry no data.
 */
package com.fendalia.allcodexk.common.bus.updaters;

public class ResetListPagerUpdater{
	
	public ResetListPagerUpdater(){
	}
	
}
