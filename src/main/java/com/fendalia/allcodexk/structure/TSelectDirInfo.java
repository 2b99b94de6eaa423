/*
 * Pairs a parent group with the subgroup chosen under it, for posting on the event bus.
 */
package com.fendalia.allcodexk.structure;

public class TSelectDirInfo {
  public TInfoGroupCode parent;
  public TInfoGroupCode info;

  public TSelectDirInfo(TInfoGroupCode parent, TInfoGroupCode info) {
    this.parent = parent;
    this.info = info;
  }
}
