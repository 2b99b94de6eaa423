/*
 * Settings screen whose four buttons share one click handler: one restores the default language
 * text, two open the browser screen, and the update case does nothing. Back and the home button
 * both finish the screen with the same closing animation.
 */
package com.fendalia.allcodexk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fendalia.allcodexk.R;

public class TSettingsActivity extends TActivity implements
        View.OnClickListener {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingslayout);

        setupHomeBtn();
        setupHomeBtn();
        ((Button) findViewById(R.id.defaultLangBtn)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnUpdate)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnConstruct)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnAbout)).setOnClickListener(this);



    }


    @Override
    public void onBackPressed() {
        // The exit animation pair must be set right after finish to apply to this transition.
        finish();
        overridePendingTransition(R.anim.hide_page_enter, R.anim.hide_page_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int curId = item.getItemId();
        if (curId == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.hide_page_enter, R.anim.hide_page_exit);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int btnID = view.getId();
        switch (btnID) {
            case R.id.defaultLangBtn: {
                EditText editText = (EditText) findViewById(R.id.editText1);
                // The text field is overwritten with the defaultLang string resource.
                editText.setText(getString(R.string.defaultLang));
            }
            break;
            case R.id.btnUpdate: {
            }
            break;
            case R.id.btnConstruct:
                ShowBrowser("construct");
                break;
            case R.id.btnAbout:
                ShowBrowser("about");
                break;

        }
    }



    private void ShowBrowser(String opt) {

        // The browser screen starts with no extras, using the show_page and hide_page animations.
        Intent intent = new Intent(this, TBrowserActivity.class);

        this.startActivity(intent);
        overridePendingTransition(R.anim.show_page, R.anim.hide_page);
    }


}
