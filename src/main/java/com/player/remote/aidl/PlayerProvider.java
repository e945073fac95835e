/*
 * Carries music-player remote control across processes over Android Binder. A client holds a
 * Proxy, which packs each call into a Parcel tagged with the interface descriptor and sends it
 * under a fixed transaction code. The service side extends Stub, whose onTransact unpacks that
 * Parcel and calls the matching abstract method. asInterface decides whether a caller gets a local
 * PlayerProvider or a Proxy. Both halves must agree on the code for each method (1 to 21) and on
 * the order of values in each Parcel, since nothing in the data names a field; booleans travel as
 * ints, and each reply carries an exception header before any result.
 */
package com.player.remote.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Through the Proxy each method is a blocking cross-process call, so a RemoteException reports a
 * failed transaction rather than a player error. Integer values such as mode, source, state and
 * volume pass through unchanged; this interface gives them no meaning of its own.
 */
public abstract interface PlayerProvider
  extends IInterface
{
  public abstract void pause()
    throws RemoteException;
  
  public abstract void setBootPlay(boolean bootPlay)
    throws RemoteException;
  
  public abstract List<SongInfo> getSongList()
    throws RemoteException;
  
  public abstract void setMusicSource(int source)
    throws RemoteException;
  
  public abstract void setLooping(boolean looping)
    throws RemoteException;
  
  public abstract void setVolume(int volume)
    throws RemoteException;
  
  public abstract String getCurrentTitle()
    throws RemoteException;
  
  public abstract void setPosition(int position)
    throws RemoteException;
  
  public abstract void play()
    throws RemoteException;
  
  public abstract void previous()
    throws RemoteException;
  
  public abstract void next()
    throws RemoteException;
  
  public abstract List<String> getPlaylistNames()
    throws RemoteException;
  
  public abstract int getPlayMode()
    throws RemoteException;
  
  public abstract int getMusicSource()
    throws RemoteException;
  
  public abstract void setPlayMode(int mode)
    throws RemoteException;
  
  public abstract long getDuration()
    throws RemoteException;
  
  public abstract long getProgress()
    throws RemoteException;
  
  public abstract int getPlayState()
    throws RemoteException;
  
  public abstract void selectPlaylist(String name)
    throws RemoteException;
  
  public abstract int getPlayingIndex()
    throws RemoteException;
  
  public abstract boolean isBootPlay()
    throws RemoteException;
  
  // Binder stub that dispatches incoming calls by transaction code.
  public static abstract class Stub
    extends Binder
    implements PlayerProvider
  {
    // Returns the local implementation if present, otherwise a proxy to the remote binder.
    public static PlayerProvider asInterface(IBinder binder)
    {
      // A null binder yields null, not a Proxy, so callers must null-check the result before
      // calling any method.
      if (binder == null) {
        return null;
      }
      // Looks up an object registered on this binder under the descriptor string; when one is
      // found, calls skip Parcel marshalling entirely.
      IInterface localInterface = binder.queryLocalInterface("com.dfzt.music.aidl.IPlayerProvider");
      // The instanceof check keeps an object registered under the same descriptor, but not
      // implementing this interface, from being cast; such a binder falls through to a Proxy.
      if ((localInterface != null) && ((localInterface instanceof PlayerProvider))) {
        return (PlayerProvider)localInterface;
      }
      // A new Proxy is made on each call; it holds only the binder, so separate proxies for one
      // binder behave the same.
      return new Proxy(binder);
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // The transaction code picks the method, and these numbers must match the codes the Proxy
      // passes to transact. For example, a client calling next() sends 7, which lands in case 7
      // and invokes next() here.
      switch (code)
      {
      // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered without
      // enforceInterface because the caller sends no token.
      case INTERFACE_TRANSACTION: 
        reply.writeString("com.dfzt.music.aidl.IPlayerProvider");
        return true;
      case 1: 
        // enforceInterface reads the token the Proxy wrote first with writeInterfaceToken and
        // throws a SecurityException when it differs from this descriptor, so a Parcel meant for
        // another interface never reaches a player method.
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        List playlistNames = getPlaylistNames();
        // The no-exception header goes before the result because the Proxy calls readException and
        // only then reads the value; swapping the order would misalign every read. If the player
        // method throws, this header is never written and the exception leaves onTransact.
        reply.writeNoException();
        reply.writeStringList(playlistNames);
        return true;
      case 2: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        List songList = getSongList();
        reply.writeNoException();
        // Each SongInfo is written by its own Parcelable code, and the Proxy rebuilds the list
        // with SongInfo.CREATOR, so the two must stay in step.
        reply.writeTypedList(songList);
        return true;
      case 3: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        int playState = getPlayState();
        reply.writeNoException();
        reply.writeInt(playState);
        return true;
      case 4: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        String title = getCurrentTitle();
        reply.writeNoException();
        reply.writeString(title);
        return true;
      case 5: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        play();
        reply.writeNoException();
        return true;
      case 6: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        previous();
        reply.writeNoException();
        return true;
      case 7: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        next();
        reply.writeNoException();
        return true;
      case 8: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        pause();
        reply.writeNoException();
        return true;
      case 9: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        // The single int argument is read right after the token, in the position where the Proxy's
        // setPlayMode writes it; cases 11, 15 and 17 use the same layout.
        setPlayMode(data.readInt());
        reply.writeNoException();
        return true;
      case 10: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        int playMode = getPlayMode();
        reply.writeNoException();
        reply.writeInt(playMode);
        return true;
      case 11: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        setMusicSource(data.readInt());
        reply.writeNoException();
        return true;
      case 12: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        int musicSource = getMusicSource();
        reply.writeNoException();
        reply.writeInt(musicSource);
        return true;
      case 13: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        long duration = getDuration();
        reply.writeNoException();
        reply.writeLong(duration);
        return true;
      case 14: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        long progress = getProgress();
        reply.writeNoException();
        reply.writeLong(progress);
        return true;
      case 15: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        setVolume(data.readInt());
        reply.writeNoException();
        return true;
      case 16: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        // readString returns null when the Proxy sent a null name, so selectPlaylist can receive
        // null.
        selectPlaylist(data.readString());
        reply.writeNoException();
        return true;
      case 17: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        setPosition(data.readInt());
        reply.writeNoException();
        return true;
      case 18: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        int playingIndex = getPlayingIndex();
        reply.writeNoException();
        reply.writeInt(playingIndex);
        return true;
      case 19: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        boolean bootPlay = isBootPlay();
        reply.writeNoException();
        // The boolean is sent as 1 or 0; the Proxy's isBootPlay turns any non-zero int back into
        // true.
        reply.writeInt(bootPlay ? 1 : 0);
        return true;
      case 20: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        boolean enabled;
        // Any non-zero int counts as true, so a client sending 2 still turns boot play on.
        if (data.readInt() != 0) {
          enabled = true;
        } else {
          enabled = false;
        }
        setBootPlay(enabled);
        reply.writeNoException();
        return true;
      case 21: 
        data.enforceInterface("com.dfzt.music.aidl.IPlayerProvider");
        boolean looping;
        // Same non-zero-is-true decoding as case 20, applied to the looping flag.
        if (data.readInt() != 0) {
          looping = true;
        } else {
          looping = false;
        }
        setLooping(looping);
        reply.writeNoException();
        return true;
      }
      // Codes outside 1 to 21, other than INTERFACE_TRANSACTION, go to Binder's default handling
      // instead of a player method.
      return super.onTransact(code, data, reply, flags);
    }
    
    private static class Proxy
      implements PlayerProvider
    {
      /**
       * The binder for the service; every Proxy call transacts on it, and asBinder hands it back
       * unchanged.
       */
      private IBinder remote;
      
      Proxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      @Override
      public List<String> getPlaylistNames()
        throws RemoteException
      {
        // Both Parcels come from the framework pool and go back in the finally block, so they are
        // released even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          // Flag 0 makes this a two-way call: the thread blocks until the service's onTransact
          // returns and fills the reply.
          this.remote.transact(1, data, reply, 0);
          // readException consumes the header the Stub wrote with writeNoException, or rethrows an
          // exception the service side recorded in the reply, before any result is read.
          reply.readException();
          // createStringArrayList returns null when the service wrote a null list, so callers can
          // get null as well as an empty list.
          return reply.createStringArrayList();
        }
        finally
        {
          // The return value is already built from reply before finally runs, so recycling here
          // does not affect the returned list.
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public List<SongInfo> getSongList()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          // createTypedArrayList builds each element with SongInfo.CREATOR, mirroring the Stub's
          // writeTypedList; a null list from the service comes back as null.
          return reply.createTypedArrayList(SongInfo.CREATOR);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public int getPlayState()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          // Play state is passed through as a raw int; this side attaches no meaning to the value.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public String getCurrentTitle()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void play()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(5, data, reply, 0);
          // Void calls still wait for the reply, so a failure thrown in the service surfaces here
          // as an exception instead of being lost.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void previous()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void next()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void pause()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void setPlayMode(int mode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          // The argument follows the token, matching the Stub's readInt in case 9; writing it
          // before the token would make enforceInterface fail.
          data.writeInt(mode);
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public int getPlayMode()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(10, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void setMusicSource(int source)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          data.writeInt(source);
          this.remote.transact(11, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public int getMusicSource()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(12, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public long getDuration()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(13, data, reply, 0);
          reply.readException();
          // Duration travels as a long, matching the Stub's writeLong in case 13; reading a
          // narrower type here would misread the reply.
          return reply.readLong();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public long getProgress()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(14, data, reply, 0);
          reply.readException();
          return reply.readLong();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void setVolume(int volume)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          data.writeInt(volume);
          this.remote.transact(15, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void selectPlaylist(String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          // writeString accepts null, so a null playlist name reaches the service as null.
          data.writeString(name);
          this.remote.transact(16, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void setPosition(int position)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          data.writeInt(position);
          this.remote.transact(17, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public int getPlayingIndex()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(18, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public boolean isBootPlay()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          this.remote.transact(19, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          // Any non-zero int counts as true, mirroring how the Stub decodes setBootPlay's
          // argument.
          return result != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void setBootPlay(boolean bootPlay)
        throws RemoteException
      {
        // Stays 0 unless bootPlay is true. The Stub reads any non-zero value as true, so 1 and 0
        // are the only values this side sends.
        int value = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          if (bootPlay) {
            value = 1;
          }
          data.writeInt(value);
          this.remote.transact(20, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void setLooping(boolean looping)
        throws RemoteException
      {
        // Same encoding as setBootPlay: 1 for true, 0 for false, written after the interface token.
        int value = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.dfzt.music.aidl.IPlayerProvider");
          if (looping) {
            value = 1;
          }
          data.writeInt(value);
          // Code 21 is handled by case 21 of onTransact, which turns the int back into a boolean
          // before calling setLooping.
          this.remote.transact(21, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
