package com.dorsarex.music;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The phone's DownloadManager.Request for tests: the app targets SDK 28, so its external storage is
 * the legacy one, where any public folder can be a download's destination (made when missing).
 * Robolectric's own refuses every folder but the standard ones on SDK 29 and later.
 */
@Implements(DownloadManager.Request.class)
public class PhoneDownloadRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File folder = Environment.getExternalStoragePublicDirectory(dirType);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IllegalStateException("Unable to create directory: " + folder.getAbsolutePath());
        }
        setDestinationFromBase(folder, subPath);
        return request;
    }
}
