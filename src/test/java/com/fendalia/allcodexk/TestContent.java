package com.fendalia.allcodexk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fendalia.allcodexk.structure.TInfoGroupCode;

import org.robolectric.RuntimeEnvironment;

/** Test helper: the Robolectric application with storage granted and the bundled content unpacked. */
public final class TestContent {
    private TestContent() {
    }

    public static AllCodeApplication app() {
        AllCodeApplication app = (AllCodeApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** Unpacks the bundled content as a first start does and reads the root group. */
    public static AllCodeApplication restored() {
        AllCodeApplication app = app();
        app.RestoreBook("Кодексы РФ");
        app.infogroup.ReadPathList(app.densityParam);
        return app;
    }

    /** The group of the root list whose alias (its info.txt name) is the given one. */
    public static TInfoGroupCode group(AllCodeApplication app, String alias) {
        for (TInfoGroupCode g : app.infogroup.subDir) {
            if (alias.equals(g.alias())) {
                return g;
            }
        }
        throw new AssertionError("no group " + alias);
    }
}
