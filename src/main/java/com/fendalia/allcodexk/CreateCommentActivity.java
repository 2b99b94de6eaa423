/*
 * Screen that shows or edits one comment passed in its launching Intent and returns the edited
 * text to the caller. onCreate reads the text size (from preferences, then the Intent), the
 * comment, title and edit flag, and shows either the read-only layout or the edit field.
 * closeForm, reached from both the toolbar home button and the back button, sets the result: the
 * edited text with the same id and line index in edit mode, RESULT_CANCELED otherwise.
 */
package com.fendalia.allcodexk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fendalia.allcodexk.ui.activities.SwipedActivity;

public class CreateCommentActivity extends SwipedActivity {
    long id = 0;
    int lineIndex = -1;
    boolean bEditData = false;
    private float tekZoomFont = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_comment);

        setupHomeBtn();

        final EditText editText = (EditText) findViewById(R.id.edit);
        final TextView textView = (TextView) findViewById(R.id.text);
        final View viewLayout = findViewById(R.id.viewLayout);
        try {
            SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(this);
            tekZoomFont = ps.getFloat("browserZoomFont", tekZoomFont);
            // Font size is kept within 2..72; for example a stored 80 becomes 72 and 1.5 becomes
            // 2.
            if (tekZoomFont < 2f) {
                tekZoomFont = 2f;
            } else if (tekZoomFont > 72) {
                tekZoomFont = 72f;
            }
        } catch (Exception ignore) {
        }

        Intent intent = getIntent();
        if (intent != null) {
            String comment = intent.getStringExtra("COMMENT");
            id = intent.getLongExtra("COMMENT_ID", 0);
            lineIndex = intent.getIntExtra("key_line_index", -1);
            String bat = intent.getStringExtra("BAT_DESCRIPTION");
            bEditData = intent.getBooleanExtra("key_edit_data", false);
            // A size from the Intent overrides the preference and is clamped again with the same
            // bounds.
            tekZoomFont = intent.getFloatExtra("key_text_size", tekZoomFont);
            if (tekZoomFont < 2f) {
                tekZoomFont = 2f;
            } else if (tekZoomFont > 72) {
                tekZoomFont = 72f;
            }

            if (bat != null) {
                setTitle(bat);
            }
            if (comment != null) {
                editText.setText(comment);
                textView.setText(comment);
            }
            editText.setTextSize(tekZoomFont);
            textView.setTextSize(tekZoomFont);
        }

        // Edit mode shows only the EditText; view mode hides it and shows the layout holding the
        // TextView.
        if (bEditData) {
            viewLayout.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        } else {
            viewLayout.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Если нажата кнопка возврата на тулбаре
        if (item.getItemId() == android.R.id.home)
            closeForm();
        // Every item is reported as handled, though only home does anything.
        return true;
    }

    @Override
    public void onBackPressed() {
        closeForm();
    }

    @Override
    public void closeForm() {
        if (bEditData) {
            EditText editText = (EditText) findViewById(R.id.edit);
            if (editText != null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("COMMENT", editText.getText().toString());
                // The id and line index go back as received so the caller can tell which comment
                // was edited.
                returnIntent.putExtra("COMMENT_ID", id);
                returnIntent.putExtra("key_line_index", lineIndex);


                setResult(RESULT_OK, returnIntent);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        super.closeForm();
    }
}
