/*
 * One map from chat id to RecentChat mirrors the rows in XDB. It is filled from the database in
 * onInitial and emptied in onRelease. Every change writes the row while holding the map's lock and
 * then fires RecentChatChanged after releasing it. HandleRecentChat events reach onHandleObject
 * through onEventRun; other callers change chats through editRecentChat or the delete and clear
 * methods.
 */
package com.garbenor.im;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.im.db.XDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local user's recent chats, kept in the user's XDB. HandleRecentChat(obj) brings the chat of
 * obj up to date through the provider registered for obj's class; every change fires
 * RecentChatChanged with the chats, latest first.
 */
public class RecentChatManager extends IMModule implements EventManager.OnEventRunner {

	/**
	 * Keyed by class name; onHandleObject also tries the names of the object's superclasses.
	 */
	private final Map<String, RecentChatProvider> mMapClassToProvider = new HashMap<String, RecentChatProvider>();
	private final Map<String, RecentChat> mMapIdToRecentChat = new HashMap<String, RecentChat>();

	public static RecentChatManager getInstance() {
		return (RecentChatManager) IMKernel.getInstance().getModule(RecentChatManager.class.getName());
	}

	protected RecentChatManager() {
	}

	@Override
	protected void onInitial(IMKernel kernel) {
		super.onInitial(kernel);
		synchronized (mMapIdToRecentChat) {
			mMapIdToRecentChat.clear();
			// Rebuilds the map from the stored rows, dropping anything left in memory from a
			// previous user.
			for (RecentChat rc : XDB.getInstance().readAll(RecentChat.class, true)) {
				mMapIdToRecentChat.put(rc.getId(), rc);
			}
		}
		AndroidEventManager.getInstance().registerEventRunner(EventCode.HandleRecentChat, this);
	}

	@Override
	protected void onRelease() {
		super.onRelease();
		synchronized (mMapIdToRecentChat) {
			// Only memory is cleared; the stored rows remain for the user's next login.
			mMapIdToRecentChat.clear();
		}
	}

	public void registerRecentChatProvider(String objectClassName, RecentChatProvider provider) {
		mMapClassToProvider.put(objectClassName, provider);
	}

	@Override
	public void onEventRun(Event event) throws Exception {
		onHandleObject(event.getParamAtIndex(0));
		event.setSuccess(true);
	}

	protected void onHandleObject(Object obj) {
		RecentChatProvider provider = null;
		// Walks from obj's class up through its superclasses, so the nearest registered class
		// wins. A provider registered only under XMessage's name serves an IMMessage, but one
		// registered under IMMessage's name takes precedence for it. Interfaces are not searched,
		// and obj must not be null.
		for (Class<?> c = obj.getClass(); provider == null && c != null; c = c.getSuperclass()) {
			provider = mMapClassToProvider.get(c.getName());
		}
		// Objects of unregistered classes are ignored, with no write and no event, yet onEventRun
		// still marks the event a success.
		if (provider == null) {
			return;
		}
		String id = provider.getRecentChatId(obj);
		synchronized (mMapIdToRecentChat) {
			RecentChat rc = mMapIdToRecentChat.get(id);
			// The first object for an id creates its chat, and the provider fills it in before it
			// is saved.
			if (rc == null) {
				rc = new RecentChat(id);
				mMapIdToRecentChat.put(id, rc);
			}
			provider.handleRecentChat(rc, obj);
			// Writing while the lock is held keeps the database updates in the same order as the
			// map updates.
			XDB.getInstance().updateOrInsert(rc, true);
		}
		// Called after the lock is released; it takes the lock again itself through
		// getAllRecentChat.
		notifyRecentChatChanged();
	}

	/**
	 * All recent chats, latest first.
	 */
	public Collection<RecentChat> getAllRecentChat() {
		List<RecentChat> list;
		synchronized (mMapIdToRecentChat) {
			list = new ArrayList<RecentChat>(mMapIdToRecentChat.values());
		}
		Collections.sort(list, new Comparator<RecentChat>() {
			@Override
			public int compare(RecentChat lhs, RecentChat rhs) {
				// Descending by time, so a chat at time 9 comes before one at time 5. Equal times
				// compare as 0, and the stable sort keeps them in the HashMap's order.
				return lhs.getTime() < rhs.getTime() ? 1 : (lhs.getTime() == rhs.getTime() ? 0 : -1);
			}
		});
		return list;
	}

	public void deleteRecentChat(String id) {
		synchronized (mMapIdToRecentChat) {
			RecentChat rc = mMapIdToRecentChat.remove(id);
			if (rc == null) {
				return;
			}
			XDB.getInstance().delete(rc, true);
		}
		notifyRecentChatChanged();
	}

	public void clearRecentChat() {
		synchronized (mMapIdToRecentChat) {
			mMapIdToRecentChat.clear();
			XDB.getInstance().deleteAll(new RecentChat(null), true);
		}
		notifyRecentChatChanged();
	}

	public void editRecentChat(String id, RecentChatEditCallback callback) {
		synchronized (mMapIdToRecentChat) {
			RecentChat rc = mMapIdToRecentChat.get(id);
			if (rc == null) {
				return;
			}
			// The callback runs while the lock is held, and its changes are saved after it
			// returns.
			callback.onEditRecentChat(rc);
			XDB.getInstance().updateOrInsert(rc, true);
		}
		notifyRecentChatChanged();
	}

	public int getUnreadMessageCount(String id) {
		synchronized (mMapIdToRecentChat) {
			RecentChat rc = mMapIdToRecentChat.get(id);
			return rc == null ? 0 : rc.getUnreadMessageCount();
		}
	}

	public int getUnreadMessageTotalCount() {
		int count = 0;
		synchronized (mMapIdToRecentChat) {
			for (RecentChat rc : mMapIdToRecentChat.values()) {
				count += rc.getUnreadMessageCount();
			}
		}
		return count;
	}

	public void clearUnreadMessageCount() {
		synchronized (mMapIdToRecentChat) {
			for (RecentChat rc : mMapIdToRecentChat.values()) {
				// Only chats that had unread messages are rewritten, but the change event fires
				// even if none did.
				if (rc.getUnreadMessageCount() > 0) {
					rc.setUnreadMessageCount(0);
					XDB.getInstance().updateOrInsert(rc, true);
				}
			}
		}
		notifyRecentChatChanged();
	}

	/**
	 * Marks the chat id as read, as its chat screen does while it shows.
	 */
	public void clearUnreadMessageCount(String id) {
		// The check avoids a write and an event when the chat is already read; an unknown id also
		// counts as 0, so nothing happens.
		if (getUnreadMessageCount(id) > 0) {
			editRecentChat(id, new RecentChatEditCallback() {
				@Override
				public void onEditRecentChat(RecentChat rc) {
					rc.setUnreadMessageCount(0);
				}
			});
		}
	}

	protected void notifyRecentChatChanged() {
		AndroidEventManager.getInstance().runEvent(EventCode.RecentChatChanged,
				new ArrayList<RecentChat>(getAllRecentChat()));
	}
}
