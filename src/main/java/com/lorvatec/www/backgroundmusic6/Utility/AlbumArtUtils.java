/*
 * Builds the content URI for an album's cover art from its album ID.
 */
package com.lorvatec.www.backgroundmusic6.Utility;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

public class AlbumArtUtils {

    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    public static Uri getAlbumArtUri(Context context, long musicId, long albumId){

        Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);

        LogUtils.printDebugLog("===uri: "+uri);

        return uri;
    }

}
