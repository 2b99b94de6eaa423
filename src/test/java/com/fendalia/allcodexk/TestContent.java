package com.fendalia.allcodexk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.squareup.otto.Bus;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** Test helper: the Robolectric application with storage granted and the bundled content unpacked. */
public final class TestContent {
    private TestContent() {
    }

    private static AllCodeApplication lastApp;

    public static AllCodeApplication app() {
        AllCodeApplication app = (AllCodeApplication) RuntimeEnvironment.getApplication();
        if (app != lastApp) {
            // Each test is a new process, but the bus is static: the screens that earlier tests left
            // registered are forgotten.
            lastApp = app;
            try {
                Field field = BusProvider.class.getDeclaredField("bus");
                field.setAccessible(true);
                Field handlers = Bus.class.getDeclaredField("handlersByType");
                handlers.setAccessible(true);
                ((Map<?, ?>) handlers.get(field.get(null))).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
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
