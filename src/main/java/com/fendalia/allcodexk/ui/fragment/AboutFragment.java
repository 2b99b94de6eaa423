/*
 * Shows the app's about screen: the installed version name plus four buttons that hand off to
 * other apps. onCreateView fills the version text and routes all four buttons to onClick, which
 * picks the action by view id. One button composes a support e-mail through writeToUs, one opens
 * the store listing for this package, and two open web pages whose addresses come from string
 * resources.
 */
package com.fendalia.allcodexk.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.utils.helpers.IntentHelper;
import com.fendalia.kosmembers.helpers.DeviceHelper;

public class AboutFragment extends TFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_about, container,
                false);

        // If the package lookup fails, the version view keeps whatever text the layout gave it.
        try {
            TextView tv = (TextView) rootView.findViewById(R.id.tvVersion);
            tv.setText(getString(R.string.ap_version, getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Each button uses this fragment as its listener, so onClick must have a case for every id
        // wired here.
        rootView.findViewById(R.id.btnWriteLater).setOnClickListener(this);
        rootView.findViewById(R.id.btnMarkApp).setOnClickListener(this);
        rootView.findViewById(R.id.btnPrivatePolicy).setOnClickListener(this);
        rootView.findViewById(R.id.btnSupport).setOnClickListener(this);
        return rootView;
    }

    public void writeToUs() {
        Activity act = getActivity();
        // ACTION_SENDTO with a mailto URI limits the handling apps to mail clients; the address
        // comes from a string resource.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                act.getString(R.string.sm_email), null));
        // If the version lookup throws, or no mail app takes mailto, the exception is swallowed
        // and no email is started.
        try {
            // The subject template takes three arguments in order: app name, installed version
            // name and platform string. The body takes the Android version and device name, so
            // support mail carries the sender's device details.
            String subject = act.getString(R.string.sm_email_subject,
                    act.getString(R.string.app_name), act.getPackageManager()
                            .getPackageInfo(act.getPackageName(), 0).versionName,
                    act.getString(R.string.app_platform));
            String body = act.getString(R.string.sm_email_text, DeviceHelper.androidVersion()
                    , DeviceHelper.deviceName());
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, body);
            act.startActivity(i);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException ignored) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnWriteLater:
                writeToUs();
                break;
            case R.id.btnMarkApp:
                // The store is asked for this app's own listing by passing "id=" followed by the
                // package name.
                IntentHelper
                        .openPlayMarket(getActivity(), "id="
                                + getActivity().getPackageName());
                break;
            case R.id.btnPrivatePolicy:
                IntentHelper.showBrowser(getActivity(), getString(R.string.dataAddressPrivatePolicy));
                break;
            case R.id.btnSupport:
                IntentHelper.showBrowser(getActivity(), getString(R.string.dataSupportUri));
                break;
        }

    }
}
