/*
 * Immutable event that carries a dialog's type code and the entered text, posted to the bus when
 * the dialog's OK button is pressed.
 */
package com.fendalia.allcodexk.ui.fragment.dialogs;

public class CreateItemUpdater {

  private final int typeDialog;
  private final String alias;

  public String getAlias() {
    return alias;
  }

  public int getTypeDialog() {
    return typeDialog;
  }

  public CreateItemUpdater(int typeDialog, String alias) {
    this.typeDialog = typeDialog;
    this.alias = alias;
  }
}
