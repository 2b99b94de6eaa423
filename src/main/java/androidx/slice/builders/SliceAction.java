package androidx.slice.builders;

import android.app.PendingIntent;

import androidx.core.graphics.drawable.IconCompat;
import androidx.slice.Slice;
import androidx.slice.core.SliceActionImpl;

/**
 * Builder to construct a {@link Slice} action, backed by a {@link SliceActionImpl}.
 *
 * @see ListBuilder
 */
public class SliceAction {

    /**
     * Every accessor forwards to this one instance, which is created in the constructor and never
     * replaced.
     */
    private SliceActionImpl mSliceAction;

    /**
     * Create a slice action.
     *
     * @param action - pending intent to be sent when the action is selected.
     * @param icon - icon to display as the selectable action.
     * @param imageMode - how the icon is displayed.
     * @param title - title describing the action.
     */
    public SliceAction(PendingIntent action, IconCompat icon, int imageMode, CharSequence title) {
        mSliceAction = new SliceActionImpl(action, icon, imageMode, title);
    }

    /**
     * Create a slice action.
     *
     * @param action - pending intent to be sent when the action is selected.
     * @param icon - icon to display as the selectable action.
     * @param imageMode - how the icon is displayed.
     * @param title - title describing the action.
     */
    public static SliceAction create(PendingIntent action, IconCompat icon, int imageMode, CharSequence title) {
        return new SliceAction(action, icon, imageMode, title);
    }
   
    public IconCompat getIcon() {
        return mSliceAction.getIcon();
    }

    public CharSequence getTitle() {
        return mSliceAction.getTitle();
    }

    /**
     * Builds this action into the given builder; the work is done by the wrapped implementation.
     */
    public Slice buildSlice(Slice.Builder s) {
        return mSliceAction.buildSlice(s);
    }

    /**
     * Adds this action to the given builder as its primary action, using the implementation's
     * pending intent and subtype.
     */
    public void setPrimaryAction(Slice.Builder sb) {
        sb.addAction(mSliceAction.getAction(),
                mSliceAction.buildPrimaryActionSlice(sb), mSliceAction.getSubtype());
    }
}
