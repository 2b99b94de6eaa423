/*
 * Carries the TInfoGroupCode given at construction in its public info field.
 */
package com.fendalia.allcodexk.common.bus.updaters;

import com.fendalia.allcodexk.structure.TInfoGroupCode;

public class DeleteNoteUpdater{
	public TInfoGroupCode info;

	public DeleteNoteUpdater(TInfoGroupCode info){
		this.info=info;
	}
}
