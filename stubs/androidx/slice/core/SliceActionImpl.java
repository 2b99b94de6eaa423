/*
 * Small stand-in for androidx.slice (slice-core), which no registry here serves. Written from its
 * caller, the project's androidx.slice.builders.SliceAction: a titled action with an icon.
 */
package androidx.slice.core;

import android.app.PendingIntent;

import androidx.core.graphics.drawable.IconCompat;
import androidx.slice.Slice;

public class SliceActionImpl {
    private final PendingIntent mAction;
    private final IconCompat mIcon;
    private final CharSequence mTitle;

    /** imageMode only chooses how a host shows the icon, which this stand-in does not draw. */
    public SliceActionImpl(PendingIntent action, IconCompat icon, int imageMode, CharSequence title) {
        mAction = action;
        mIcon = icon;
        mTitle = title;
    }

    public PendingIntent getAction() {
        return mAction;
    }

    public IconCompat getIcon() {
        return mIcon;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    /** Plain actions have no subtype; only toggles would. */
    public String getSubtype() {
        return null;
    }

    /** Adds this action to the builder and returns the built slice. */
    public Slice buildSlice(Slice.Builder builder) {
        return builder.addAction(mAction, buildPrimaryActionSlice(builder), getSubtype()).build();
    }

    /** The slice describing this action (its title and icon), under the parent's uri. */
    public Slice buildPrimaryActionSlice(Slice.Builder parent) {
        return new Slice.Builder(parent).addText(mTitle).addIcon(mIcon).build();
    }
}
