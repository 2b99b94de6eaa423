/*
 * Builds the settings screen from the pref resource and attaches a confirmation flow to the
 * reset-files entry. Confirming restores the book through the application, reloads the app, and
 * passes the restore log to TRestorer.writeErrorEMailIfHas.
 */
package com.fendalia.allcodexk.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.fendalia.allcodexk.AllCodeApplication;
import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TRestorer;
import com.fendalia.allcodexk.common.logger.SimpleLogger;
import com.fendalia.allcodexk.utils.helpers.AlertHelper;

public class PreferencesFragment extends PreferenceFragmentCompat {
    public PreferencesFragment() {
        super();
    }


    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // The root key passed in is forwarded, so the fragment may show a sub-screen of the pref
        // resource.
        setPreferencesFromResource(R.xml.pref, s);
        Preference btnTo = findPreference("resetFiles");
        // The listener is attached only when the entry exists and the fragment is attached to an
        // activity.
        if (btnTo != null && getActivity() != null) {
            btnTo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // On confirmation, the book is restored and the app reloads; the restart prompt
                    // is shown first, so that the error e-mail offer (when the log holds errors)
                    // lies above it. The prompt and RestoreBook use the same book name literal.
                    AlertHelper.showAlertYesNo(
                            getActivity(),
                            R.string.textrestorebookalert,
                            getString(R.string.textrestorebookalert) + " \"Кодексы РФ\"?",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The application context is cast to AllCodeApplication, which
                                    // runs the restore and returns its log.
                                    SimpleLogger log = ((AllCodeApplication) getActivity()
                                            .getApplicationContext()).RestoreBook("Кодексы РФ");
                                    TRestorer.reloadApplication(getActivity());
                                    TRestorer.writeErrorEMailIfHas(getActivity(), log);
                                }
                            });
                    // Returning false reports the click as not handled, so the preference's
                    // default click handling still runs after the dialog is shown.
                    return false;
                }
            });

        }
    }
}
