/*
 * TextWatcher base whose two earlier callbacks do nothing, so subclasses implement only
 * afterTextChanged, which stays abstract.
 */
package com.fendalia.allcodexk.ui.simplificators;

import android.text.TextWatcher;

/**
 * A TextWatcher that only needs afterTextChanged.
 */
public abstract class TextWatcherAfterChange implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
