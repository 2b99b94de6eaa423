/*
 * Shows a fixed list of seven recommended apps and responds to taps on them. onCreateView builds
 * the RecommendItem list from string and drawable resources and attaches a RecommendAdapter built
 * with the application context. onActivityCreated runs after the view exists, so it can fetch the
 * ListView and attach the click handler. The handler uses the stored item list to find the package
 * name for the tapped row.
 */
package com.fendalia.allcodexk.ui.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.data.RecommendAdapter;
import com.fendalia.allcodexk.data.RecommendItem;
import com.fendalia.allcodexk.utils.helpers.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends ListFragment {


    private List<RecommendItem> recommendItemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recommendscreen, container, false);

        // The list is rebuilt each time the view is created, so its order alone defines the row
        // order and the click mapping.
        recommendItemList = new ArrayList<>();
        recommendItemList.add(new RecommendItem(getString(R.string.grand_random_title), getString(R.string.grand_random_desc), R.drawable.grand_random_icon, "com.fendalia.grandrandom"));
        recommendItemList.add(new RecommendItem(getString(R.string.recommend_symboltablic_title), getString(R.string.recommend_symboltablic_desc), R.drawable.symboltablic, "com.fendalia.symboltablic"));
        recommendItemList.add(new RecommendItem(getString(R.string.recommend_memorises_title), getString(R.string.recommend_memorises_desc), R.drawable.memorises, "com.fendalia.memorises"));
        recommendItemList.add(new RecommendItem(getString(R.string.recommend_laserarpha_title), getString(R.string.recommend_laserarpha_desc), R.drawable.laserarpha, "com.fendalia.laserarpha"));
        recommendItemList.add(new RecommendItem(getString(R.string.recommend_calculatork_title), getString(R.string.recommend_calculatork_desc), R.drawable.calculatork, "com.calculatorkpack"));
        recommendItemList.add(new RecommendItem(getString(R.string.recommend_chisla_title), getString(R.string.recommend_chisla_desc), R.drawable.chisla, "com.fendalia.chisla"));
        recommendItemList.add(new RecommendItem(getString(R.string.recommend_lasersruler_title), getString(R.string.recommend_lasersruler_desc), R.drawable.lasersruler, "com.fendalia.lasersruler"));

        RecommendAdapter adapter = new RecommendAdapter(recommendItemList, getActivity().getApplicationContext());
        setListAdapter(adapter);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView lv = getListView();
        if (lv != null) {
            // The listener is set only when getListView returns a list. Otherwise taps on rows do
            // nothing.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tap position is used directly as an index into recommendItemList. Each
                    // item's link field holds a package name.
                    String s = recommendItemList.get(position).getGooglePlayLink();
                    // An empty package name makes the tap do nothing.
                    if (s.isEmpty()) return;
                    if (isPackageInstalled(s)) {
                        OpenApplication(getActivity(), s);
                    } else {
                        // The package name gets the "id=" prefix before it is handed to
                        // IntentHelper.openPlayMarket.
                        IntentHelper.openPlayMarket(getActivity(), "id=" + s);
                    }
                }
            });
        }
    }

    private void OpenApplication(Context act, String packagename) {
        IntentHelper.openPlayMarket(getActivity(), "id=" + packagename);
    }

    /**
     * Checks whether a package is installed by asking PackageManager for its info.
     * NameNotFoundException means it is not installed, and any other exception is not caught here.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


}
