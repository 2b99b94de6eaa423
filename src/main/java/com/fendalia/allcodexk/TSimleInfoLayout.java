/*
 * Shows details of the value selected in the current table state, using the value as the title,
 * followed by a text body and the value's bitmap. The body lists the value, its descriptions, each
 * tag description, a separator line and the extra text, one item per line. Back and the action bar
 * home button both close the screen with the same hide animation.
 */
package com.fendalia.allcodexk;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendalia.allcodexk.structure.SelectTableState;
import com.fendalia.allcodexk.ui.activities.AllActivity;

public class TSimleInfoLayout extends AllActivity
{
    private SelectTableState tableState=SelectTableState.None;
	private TValueTable bat=null;
	private TextView tv=null;

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        this.setContentView(R.layout.simleinfoviewlayout);
        setupHomeBtn();

        ActionBar actionBar = getActionBar();
        if (actionBar!=null)
        {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            // With mask DISPLAY_USE_LOGO and no flags, this only switches the logo off, leaving
            // the options set above intact.
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_USE_LOGO);
        }

        SelectTableState s = getTableState();
        // Keeps the None default when the activity supplies no state.
        if (s!=null)
            tableState = s;

        tv =(TextView) findViewById (R.id.textView1);
        bat=tableState.getSelectValue();
		// Without a selected value or the text view, the screen stays empty and keeps its default
		// title.
		if (bat!=null && tv!=null)
		{
			this.setTitle(bat.value);
			StringBuilder s1=new StringBuilder();
			s1.append(bat.value);
			s1.append("\n");
			s1.append(bat.descriptions);
			s1.append("\n");
			for (TTagInfo t:bat.tagInfos)
			{
				s1.append(t.description);
				s1.append("\n");
			}
			s1.append("\n=======\n");
			s1.append(bat.more);
			s1.append("\n");
			tv.setText(s1.toString());

            ImageView iv=(ImageView) findViewById(R.id.imageValue);
            Bitmap flag = bat.getBitmap();
            iv.setImageBitmap(flag);
		}
	}

    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.hide_page_enter, R.anim.hide_page_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                overridePendingTransition(R.anim.hide_page_enter, R.anim.hide_page_exit);
                break;
            }
        }
        // Returns true for every item, so each selection is treated as handled here.
        return true;
    }

}
