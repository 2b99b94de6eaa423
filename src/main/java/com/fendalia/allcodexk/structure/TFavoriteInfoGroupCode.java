/*
 * Group code created with 2 as its first constructor argument. Its ReadPathList reads no path
 * list; it only resets bError to 0 and returns 0.
 */
package com.fendalia.allcodexk.structure;

import com.fendalia.allcodexk.TDensityParam;

public class TFavoriteInfoGroupCode extends TInfoGroupCode {
    public TFavoriteInfoGroupCode(boolean global, boolean enableFavoriteSearch, boolean enableDeleteFromFavorite) {
        super(2, global, enableFavoriteSearch, enableDeleteFromFavorite);
    }

    @Override
    public int ReadPathList(TDensityParam threadParam) {
        bError = 0;
        return 0;
    }
}
