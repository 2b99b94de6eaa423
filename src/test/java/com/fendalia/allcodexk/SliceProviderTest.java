/*
 * Binds the slice provider's two URIs as a host would, then checks the items each slice returns
 * and which screen the row's action opens.
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;
import androidx.slice.Slice;
import androidx.slice.SliceProvider;

import com.fendalia.allcodexk.ui.activities.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SliceProviderTest {
    /**
     * Must match the authority the manifest declares for the provider, or the lookup below returns
     * no client.
     */
    private static final String AUTHORITY = "com.fendalia.allcodexk.slices";

    @Test
    public void bindsHelloAndOtherPathsWithAnActionThatOpensSearch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As a host does: the provider is found through the authority that the manifest declares.
        SliceProvider provider = (SliceProvider) app.getContentResolver()
                .acquireContentProviderClient(AUTHORITY).getLocalContentProvider();

        Slice hello = provider.onBindSlice(Uri.parse("content://" + AUTHORITY + "/hello"));
        // The slice holds a single row sub-slice. The row's first item is its text and its second
        // is the action sub-slice, whose items are the action's title and its icon.
        Slice row = (Slice) hello.getItems().get(0);
        assertEquals(1, hello.getItems().size());
        assertEquals("Hello World", row.getItems().get(0));
        Slice action = (Slice) row.getItems().get(1);
        assertEquals("Enter codes", action.getItems().get(0));
        assertEquals(R.drawable.ic_arrow_up, ((IconCompat) action.getItems().get(1)).getResId());

        Slice other = provider.onBindSlice(Uri.parse("content://" + AUTHORITY + "/other"));
        // Any other path yields a row whose text reports the URI as not recognized.
        assertEquals("URI not recognized", ((Slice) other.getItems().get(0)).getItems().get(0));

        PendingIntent pending = action.getAction();
        // The action's pending intent must be immutable, and sending it must start SearchActivity.
        assertTrue(shadowOf(pending).isImmutable());
        pending.send();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
