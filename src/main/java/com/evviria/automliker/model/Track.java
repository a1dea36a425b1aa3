/*
 * Immutable value for one media-store audio row: the media id, title, artist and album id, in the
 * column order PlaybackManager reads them. PlaybackManager uses the id to build the URI it plays.
 */
package com.evviria.automliker.model;

/**
 * One song of the device's music library.
 */
public class Track {

    private final long id;
    private final String title;
    private final String artist;
    private final long albumId;

    public Track(long id, String title, String artist, long albumId) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.albumId = albumId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getAlbumId() {
        return albumId;
    }
}
