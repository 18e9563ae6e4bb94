/*
 * Keeps a list of listener nodes and calls each live listener inside dispatch while holding the
 * list lock. Removal happens in two steps: unregister and clearAll only mark nodes released, and
 * removeReleased, posted to the main looper, later drops them. This way a listener that
 * unregisters from inside a callback does not change the list being iterated. Registering during a
 * dispatch is likewise deferred to the main looper.
 */
package com.calbenor.base.download.listener;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenerDispatcher<DownloadListener> {

  public interface Consumer<DownloadListener> {

    void accept( DownloadListener listener );

  }

  private final List<ListenerNode> listeners;

  private Handler handler;

  private Runnable notifyTask;


  private volatile boolean dispatching;

  public ListenerDispatcher(){
    listeners = new ArrayList<ListenerNode>();
    handler = new Handler( Looper.getMainLooper() );

    notifyTask = () -> removeReleased();
    dispatching = false;
  }

  public void register( DownloadListener listener ){
    synchronized( listeners ){
      // Only a call made from inside a dispatch callback can see dispatching true, because it
      // re-enters the lock on the same thread. Adding directly then would modify the list
      // mid-iteration.
      if( dispatching ){
        handler.post( () -> { synchronized( listeners ){ addListener( listener ); } } );
      }else{
        addListener( listener );
      }
    }
  }

  public void unregister( DownloadListener listener ){
    synchronized( listeners ){
      for( ListenerNode node:listeners ){
        if( node.listener == listener ){
          node.released();
        }
      }
      scheduleNotify();
    }
  }

  public void clearAll(){
    synchronized( listeners ){
      for( ListenerNode node:listeners ){
        node.released();
      }

      scheduleNotify();
    }
  }

  public void dispatch( Consumer<DownloadListener> consumer ){

    synchronized( listeners ){
      dispatching = true;

      for( ListenerNode node:listeners ){
        DownloadListener listener = node.listener;

        if( node.isReleased() || listener == null ){
          continue;
        }

        consumer.accept( listener );
      }

      scheduleNotify();

      dispatching = false;
    }
  }

  /**
   * Removing before posting keeps at most one pending removeReleased in the handler queue.
   */
  private void scheduleNotify(){
    handler.removeCallbacks( notifyTask );
    handler.post( notifyTask );
  }

  private void removeReleased(){
    synchronized( listeners ){
      Iterator<ListenerNode> iterator = listeners.iterator();
      while( iterator.hasNext() ){
        ListenerNode node = iterator.next();
        if( node.isReleased() ){
          node.destroy();
          iterator.remove();
        }
      }
    }
  }

  /**
   * A listener counts as present only in a non-released node. One that is released but not yet
   * removed gets a fresh node alongside the old one.
   */
  private void addListener( DownloadListener listener ){
    for( ListenerNode node:listeners ){
      if( node.listener == listener && !node.isReleased() ){
        return;
      }
    }

    listeners.add( new ListenerNode( listener ) );
    scheduleNotify();
  }


  private class ListenerNode{

    private DownloadListener listener;

    private boolean released;

    private ListenerNode( DownloadListener listener ){
      this.released = false;
      this.listener = listener;
    }

    private void released(){
      released = true;
    }

    private boolean isReleased(){
      return released;
    }

    private void destroy(){
      listener = null;
    }


  }

}
