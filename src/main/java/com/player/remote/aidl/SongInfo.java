/*
 * Carries one song's four strings through a Parcel. CREATOR rebuilds instances through the private
 * constructor, and the fields are final, so a SongInfo never changes after it is built.
 */
package com.player.remote.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of the remote player's list, as getSongList sends it across the process boundary. The
 * four strings are written and read in the same order: title, artist, path, album uri. Any of them
 * may be null.
 */
public class SongInfo
  implements Parcelable
{
  /**
   * Android looks up this static field by name to unparcel the class, so it must stay public and
   * be named CREATOR.
   */
  public static final Parcelable.Creator<SongInfo> CREATOR = new Parcelable.Creator<SongInfo>()
  {
    @Override
    public SongInfo createFromParcel(Parcel source)
    {
      return new SongInfo(source);
    }
    
    @Override
    public SongInfo[] newArray(int size)
    {
      return new SongInfo[size];
    }
  };
  private final String title;
  private final String artist;
  private final String path;
  private final String albumUri;
  
  public SongInfo(String title, String artist, String path, String albumUri)
  {
    this.title = title;
    this.artist = artist;
    this.path = path;
    this.albumUri = albumUri;
  }
  
  /**
   * A Parcel holds values by position, not by name, so swapping two reads would silently put, say,
   * the artist into title.
   */
  private SongInfo(Parcel source)
  {
    this.title = source.readString();
    this.artist = source.readString();
    this.path = source.readString();
    this.albumUri = source.readString();
  }
  
  public String getTitle()
  {
    return this.title;
  }
  
  public String getArtist()
  {
    return this.artist;
  }
  
  public String getPath()
  {
    return this.path;
  }
  
  public String getAlbumUri()
  {
    return this.albumUri;
  }
  
  @Override
  public int describeContents()
  {
    // 0 because no file descriptor is written.
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(this.title);
    dest.writeString(this.artist);
    dest.writeString(this.path);
    dest.writeString(this.albumUri);
  }
}
