/*
 * Builds media metadata for the current song and reports whether the device is in car UI mode. A
 * null song falls back to default artist and title strings and a fixed cover image. Both methods
 * are static and share no state, and the public constants are string keys for use by other
 * classes.
 */
package com.prinorel.core.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.media.MediaMetadataCompat;

import com.prinorel.core.R;
import com.prinorel.core.services.AutoMediaBrowserService;
import com.prinorel.core.models.view_models.RecentSong;

public class CarHelper
{
    private static final String TAG = "CarHelper";
    public static final String ACTION_MEDIA_STATUS = "solutionfm.STATUS";
    static final String AUTO_APP_PACKAGE_NAME = "com.google.android.projection.gearhead";
    public static final String MEDIA_CONNECTED = "media_connected";
    public static final String MEDIA_CONNECTION_STATUS = "media_connection_status";
    /**
     * These are extra keys that ask the car media UI to keep room for the queue, skip-to-next and
     * skip-to-previous buttons even when those actions are unavailable.
     */
    private static final String SLOT_RESERVATION_QUEUE = "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";
    private static final String SLOT_RESERVATION_SKIP_TO_NEXT = "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String SLOT_RESERVATION_SKIP_TO_PREV = "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";

    /**
     * Builds a MediaMetadataCompat object for the given song.
     *
     * @param context the application's current context.
     * @param song    the song to load, or null for the default track.
     * @return a MediaMetadataCompat with the song's data, or the default track's data when song is null.
     */
    public static MediaMetadataCompat convertToMetadata(Context context, RecentSong song)
    {
        if (null != song)
        {
            // Every song gets the same radio-stream media id, so the item's identity stays the
            // same between tracks and only the artist, art URI and title change.
            return new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, AutoMediaBrowserService.MEDIA_ID_RADIO_STREAM)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, song.getThumbnail())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                    .build();
        }
        else
        {
            // With no song, the artist and title come from string resources, and the album art is
            // a fixed android.resource URI instead of a thumbnail link.
            return new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, AutoMediaBrowserService.MEDIA_ID_RADIO_STREAM)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.default_track_artist))
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, "android.resource://com.radioserver.solution_whcf/drawable/defaultcover1")
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, context.getString(R.string.default_track_title))
                    .build();
        }
    }

    public static boolean isCarUiMode(Context context)
    {
        // Returns true only when the current mode type is exactly the car type; any other type,
        // such as normal, desk or television, returns false.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }
}
