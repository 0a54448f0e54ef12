package com.dorsarex.music;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The phone's Environment for tests: getExternalStoragePublicDirectory only names the folder, as
 * on a device. Robolectric's own makes it, so a file path handed to it would become a folder.
 */
@Implements(Environment.class)
public class PhoneEnvironment extends ShadowEnvironment {

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        File base = Environment.getExternalStorageDirectory();
        return type == null ? base : new File(base, type);
    }
}
