/*
 * Small builders for list popups and snackbars. addItem fills maps that CreateSimpleAdapter binds
 * to a row layout, and createPopupWindow anchors that adapter in a ListPopupWindow with a fixed
 * width and background. Nothing is kept between calls.
 */
package com.fendalia.allcodexk.utils.helpers;

import android.content.Context;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.SimpleAdapter;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fendalia.allcodexk.R;

import java.util.HashMap;
import java.util.List;

public class PopupHelper {
    /**
     * idItem is stored in the map but bound to no view; only icon and title are displayed.
     */
    public static void addItem(List<HashMap<String, Object>> arr, int pos, String title, int icon) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("title", title);
        m.put("idItem", pos);
        m.put("icon", icon);
        arr.add(m);
    }

    /**
     * The row layout must contain views with ids android.R.id.icon and android.R.id.title, which
     * receive the icon and title values.
     */
    public static SimpleAdapter CreateSimpleAdapter(Context context, int layoutResource, List<HashMap<String, Object>> arrAdapter) {
        return new SimpleAdapter(context,
                arrAdapter,
                layoutResource,
                new String[]{"icon", "title"},
                new int[]{android.R.id.icon, android.R.id.title}
        );
    }

    public static Snackbar showSnack(View listView, int idStr, int idActionStr, View.OnClickListener onClick, int duration) {
        Snackbar snack = Snackbar.make(listView, idStr, duration);
        // Without a listener no action button is added, and idActionStr is ignored.
        if (onClick != null)
            snack.setAction(idActionStr, onClick);

        snack.show();
        return snack;
    }

    /**
     * The window is configured but not shown, so the caller must call show(). The width dimension
     * is truncated to whole pixels.
     */
    public static ListPopupWindow createPopupWindow(Context context, View anchorView, SimpleAdapter adapter) {
        ListPopupWindow popupWindow = new ListPopupWindow(context);
        popupWindow.setAnchorView(anchorView);
        popupWindow.setAdapter(adapter);
        popupWindow.setWidth((int) context
                .getResources()
                .getDimension(R.dimen.popupMenuWidth));
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popup));
        return popupWindow;
    }

}
