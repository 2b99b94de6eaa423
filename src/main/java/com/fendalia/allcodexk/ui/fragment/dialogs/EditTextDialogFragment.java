/*
 * Shows a single-field text dialog for creating or editing an item. showEditDialog builds an
 * instance through newInstance, which stores the type, the default text and a type-specific title
 * and hint in the fragment arguments. onCreateDialog reads those arguments back to build the
 * dialog. Pressing OK posts a CreateItemUpdater with the type and the current text on the bus, so
 * the caller receives the result through a bus subscriber rather than a return value.
 */
package com.fendalia.allcodexk.ui.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.ui.simplificators.TextWatcherAfterChange;

public class EditTextDialogFragment extends DialogFragment
{
  public static EditTextDialogFragment newInstance(int typeDialog, String defaultName) {
    final EditTextDialogFragment frag = new EditTextDialogFragment();
    final Bundle args = new Bundle();
    args.putInt("type", typeDialog);
    args.putString("default", defaultName);
    // Types 2, 3 and 4 each get their own title and hint strings, while 1 and any other value fall
    // through to the default create-text-note strings.
    switch (typeDialog) {
      case 3:
        args.putInt("title", R.string.alertTitleEditTextNote);
        args.putInt("hint", R.string.alertHintEditTextNote);
        break;
      case 2:
        args.putInt("title", R.string.alertTitleCreateNote);
        args.putInt("hint", R.string.alertHintCreateNote);
        break;
      case 4:
        args.putInt("title", R.string.alertTitleEditNote);
        args.putInt("hint", R.string.alertHintEditNote);
        break;
      default:
        args.putInt("title", R.string.alertTitleCreateTextNote);
        args.putInt("hint", R.string.alertHintCreateTextNote);

    }
    // The settings go into the arguments rather than fields because a recreated fragment keeps its
    // arguments, and onCreateDialog reads them from there.
    frag.setArguments(args);
    return frag;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    final Bundle args = getArguments();
    final View layout = getInflater().inflate(R.layout.dialog_fragment_edit, null, false);
    final EditText edit = layout.findViewById(R.id.nameEdit);
    edit.setHint(args.getInt("hint"));
    // A missing default gives an empty field, and selecting all the text lets the first keystroke
    // replace the prefilled name.
    edit.setText(args.getString("default", ""));
    edit.selectAll();

    // The type is held in a final local so the OK listener below can put it into the posted event.
    final int typeDialog = args.getInt("type");

    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    builder.setTitle(args.getInt("title"));
    builder.setNegativeButton(R.string.cancel, null);
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        // Pairing the type with the text lets a subscriber tell which kind of dialog answered.
        BusProvider.post(new CreateItemUpdater(typeDialog, edit.getText().toString()));
      }
    });
    builder.setView(layout);

    final AlertDialog dialog = builder.create();

    // The OK button is enabled only while the field has text. getButton returns null until the
    // dialog is shown, hence the null check.
    edit.addTextChangedListener(new TextWatcherAfterChange() {
      @Override
      public void afterTextChanged(Editable s) {
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positiveButton != null)
          positiveButton.setEnabled(s.length() > 0);
      }
    });

    // Asks for the soft keyboard to open together with the dialog so the user can type at once.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    return dialog;
  }

  public LayoutInflater getInflater() {
    return LayoutInflater.from(getActivity());
  }


    public static void showEditDialog(FragmentManager fm, int nType, String defaultName){
      // The type is part of the tag, so type 3 uses the tag "EditTextDialogFragment3" and dialogs
      // of different types get distinct tags.
      newInstance(nType, defaultName).show(fm, "EditTextDialogFragment"+Integer.toString(nType));
    }
}
