package com.fendalia.allcodexk.images.fetchers;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.StreamLocalUriFetcher;

/**
 * Glide fetcher that streams a local file Uri through the content resolver.
 */
public class FileDescriptorLocalUriFetcher extends StreamLocalUriFetcher {
    public FileDescriptorLocalUriFetcher(Context context, Uri uri) {
        super(context, uri);
    }
}
