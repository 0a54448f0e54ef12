/*
 * Exposes the MediaStore audio content URIs for internal and external storage, for querying device
 * music through a ContentResolver.
 */
package com.dorsarex.music.constant;

import android.net.Uri;
import android.provider.MediaStore;

public class MediaUriConstants {
	/** SQL中内存音乐库 URI */
	public static final Uri INTERNAL = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
	/** SQL中外存音乐库 URI */
	public static final Uri EXTERNAL = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

}
