package com.fendalia.allcodexk.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fendalia.allcodexk.AllCodeApplication;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.activities.AllActivity;
import com.fendalia.allcodexk.ui.fragment.dialogs.EditTextDialogFragment;

public class TFragment extends Fragment
{
  /**
   * Throws if the fragment is not attached, or if the host activity's application is not an
   * AllCodeApplication.
   */
  public AllCodeApplication app(){return (AllCodeApplication)getActivity().getApplication();}
  /**
   * Casts without checking, so the fragment works only inside an AllActivity.
   */
  public AllActivity act(){return (AllActivity)getActivity();}

  public void OnSelectFragment(){
  }

  /**
   * Opens the dialog as type 2 for a notes folder and type 1 otherwise. The dialog result comes back
   * through the bus as a CreateItemUpdater, not as a return value.
   */
  protected void createNote(TInfoGroupCode info, String defaultName, boolean noteFolder)
  {
    EditTextDialogFragment.showEditDialog(fragmentManager(), noteFolder ? 2 : 1, defaultName);
  }

  /**
   * Edit dialogs use types 4 (notes folder) and 3, kept apart from the create types 1 and 2.
   */
  protected void editNote(TInfoGroupCode info, String defaultName, boolean noteFolder){
    EditTextDialogFragment.showEditDialog(fragmentManager(), noteFolder ? 4 : 3, defaultName);
  }

  /**
   * The child manager ties the dialogs to this fragment's lifecycle rather than the activity's.
   */
  protected FragmentManager fragmentManager(){
    return getChildFragmentManager();
  }

  public boolean hasFileReadPermission()
  {
    return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED;
  }

  public boolean hasFileWritePermission()
  {
    return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The request itself is delegated to the activity, which must be an AllActivity.
   */
  public void showPermissionDialog(){
    act().getFilePermissions();
  }
}
