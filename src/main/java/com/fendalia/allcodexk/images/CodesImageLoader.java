/*
 * Glide model loader that picks an image source from the prefix of a code's bitmap string: "@def/"
 * names a built-in icon, "*" a flag script, "?" a URL, and anything else a file whose path
 * TInfoGroupObject.ConstructPath builds from the model. getResourceFetcher chooses a fetcher for
 * each kind, while getUrl maps each kind to a string form, which the base class relies on when the
 * "?" branch defers to super.
 */
package com.fendalia.allcodexk.images;

import android.net.Uri;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.images.fetchers.CodesDataFetcher;
import com.fendalia.allcodexk.images.fetchers.FileDescriptorLocalUriFetcher;
import com.fendalia.allcodexk.images.fetchers.FlagDataFetcher;
import com.fendalia.allcodexk.images.fetchers.VectorDrawableDataFetcher;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;

import java.io.File;
import java.io.InputStream;

public class CodesImageLoader  extends BaseGlideUrlLoader<TInfoGroupCode> {
    TDensityParam densityParam;

    public CodesImageLoader(TDensityParam densityParam) {
        super(densityParam.getContext());
        this.densityParam = densityParam;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(TInfoGroupCode model, int width, int height){
            if (model == null)
                return null;
            String res = model.getBitmapFile();
            if (res.startsWith("@def/")) {
                return new CodesDataFetcher(res, densityParam.getContext(), width, height);
            } else if (res.startsWith("?")) {
                return super.getResourceFetcher(model,width,height);
            } else if (res.startsWith("*")) {
                return new FlagDataFetcher(res, densityParam.getContext(), width,height);
            } else {
                // Only strings longer than four characters are checked, so the last four, compared
                // in lower case, can be ".xml" or ".svg"; a name such as "icon.SVG" is therefore
                // fetched as a vector drawable.
                if (res.length()>4) {
                    String ext = res.substring(res.length()-4).toLowerCase();
                    if (ext.equals(".xml") || ext.equals(".svg")) {
                        String filename = TInfoGroupObject.ConstructPath(model, res ,densityParam);
                        return new VectorDrawableDataFetcher(filename, densityParam.getContext(), width,height);
                    }
                }
                // Other file names are resolved against the model and opened by file descriptor
                // from a file URI.
                final String path = TInfoGroupObject.ConstructPath(model, res,densityParam);
                return new FileDescriptorLocalUriFetcher(densityParam.getContext(),Uri.fromFile(new File(path)));
            }
    }

    @Override
    protected String getUrl(TInfoGroupCode model, int width, int height) {
        String res = model.getBitmapFile();
        if (res.startsWith("@def/")) {
            return res;
        } else if (res.startsWith("*")) {
            //flag drawable
            return "draw:///" + TInfoGroupObject.ConstructPath(model, res.substring(1),densityParam);
        } else if (res.startsWith("?")) {
            // Drops the leading "?" so the remainder is the URL the base loader fetches.
            return res.substring(1);
        } else {
            String fn = TInfoGroupObject.ConstructPath(model, res,densityParam);
            return Uri.fromFile(new File(fn)).toString();
        }
    }
}
