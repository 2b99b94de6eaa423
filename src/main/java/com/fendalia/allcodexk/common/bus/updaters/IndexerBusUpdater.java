/*
 * Carries one final success flag, set once by the constructor.
 */
package com.fendalia.allcodexk.common.bus.updaters;

public class IndexerBusUpdater{
	public final boolean success;
	public IndexerBusUpdater(boolean success){
		this.success=success;
	}
}
