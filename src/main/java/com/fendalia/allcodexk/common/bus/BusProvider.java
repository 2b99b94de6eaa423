/*
 * Holds one event bus for the whole app and three shared updater objects that are posted on it as
 * events. Subscribers register and unregister through the static methods. post delivers an event
 * straight away when called on the main thread. From any other thread it hands the event to a
 * main-looper Handler, which is created on the first such call.
 */
package com.fendalia.allcodexk.common.bus;

import android.os.Handler;
import android.os.Looper;

import com.fendalia.allcodexk.common.bus.updaters.FavoriteBusUpdater;
import com.fendalia.allcodexk.common.bus.updaters.NoteUpdater;
import com.fendalia.allcodexk.common.bus.updaters.SelectNoteUpdater;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Events are delivered on the main thread; a post from another thread
 * is handed to the main looper.
 */
public class BusProvider{
	public static final FavoriteBusUpdater favoriteUpdater=new FavoriteBusUpdater();
	public static final NoteUpdater noteUpdater=new NoteUpdater();
	public static final SelectNoteUpdater selectNoteUpdater=new SelectNoteUpdater();

	/**
	 * ThreadEnforcer.MAIN makes the bus reject calls made off the main thread. register and
	 * unregister must therefore be called there, while post switches threads itself.
	 */
	private static final Bus bus=new Bus(ThreadEnforcer.MAIN);
	private static Handler mainHandler;

	public static void register(Object object){
		bus.register(object);
	}

	public static void unregister(Object object){
		bus.unregister(object);
	}

	public static void post(final Object event){
		if(Looper.myLooper()==Looper.getMainLooper()){
			bus.post(event);
			return;
		}
		// The lock keeps two background posts from each creating a Handler at the same moment.
		synchronized(BusProvider.class){
			if(mainHandler==null)
				mainHandler=new Handler(Looper.getMainLooper());
		}
		mainHandler.post(new Runnable(){
			@Override
			public void run(){
				bus.post(event);
			}
		});
	}

	/**
	 * The same updater instance is posted every time, so the event carries no data specific to a
	 * call.
	 */
	public static void updateFavorite(){
		post(favoriteUpdater);
	}
}
