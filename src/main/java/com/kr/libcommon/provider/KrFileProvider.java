package com.kr.libcommon.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's FileProvider, declared in the manifest with the authority "<package>.kr.fileprovider"
 * and the paths of xml/file_paths (the app's own storage). Other apps read the shared files
 * through the content URIs it gives.
 */
public class KrFileProvider extends FileProvider {

    private static final String AUTHORITY_SUFFIX = ".kr.fileprovider";

    /**
     * The content URI of a file under the provider's paths; throws IllegalArgumentException for a
     * file outside them.
     */
    public static Uri genUriForFile(Context context, File file) {
        return getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
    }
}
