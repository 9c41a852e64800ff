// Backend stand-in, module Game: the scratch card. A player's first visit gives the data file's
// free cards; more are bought with coins, for oneself or a friend. Each card's result is drawn here
// from the prize table ([gameprize], each prize's chance against [game] blank, the chance of none)
// with the stand-in's own random source, and hidden under one of its four slots; scratching that
// slot wins the prize, which waits for the winner's contact or delivery address. The ads are
// [gamead].
package com.garbenor.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

class Game extends Module {

	/** A player: the cards (with the one in play), the card in play or null. */
	private static class Player {
		int mCards;
		boolean mJoined;
		Card mCard;
	}

	/** A card: its prize row (null for none), the slot (1-4) it is under, the slots scratched. */
	private static class Card {
		String mCid;
		Map<String, String> mPrize;
		int mSlot;
		final TreeSet<Integer> mScratched = new TreeSet<Integer>();
	}

	private final Map<String, Player> mPlayers = new HashMap<String, Player>();
	/**
	 * Prizes won, oldest first: lid, uid, aid, time (s), status (3 waiting for the winner's
	 * address, 1 sent for), and once given, name, address, phone.
	 */
	private final List<Map<String, Object>> mWon = new ArrayList<Map<String, Object>>();
	private final Random mRandom = new Random();
	private int mNextCid = 1;
	private int mNextLid = 1;

	Game(Backend backend) {
		super(backend);
	}

	@Override
	boolean call(String a, Map<String, String> p, Map<String, Object> r) throws Refusal {
		Backend.Person me = mBackend.currentUser(p);
		Map<String, String> game = mBackend.data("game").get(0);
		if (a.equals("init")) {
			// The card in play; "new" takes the next card once this one is scratched.
			Player player = player(me);
			r.put("isfirst", !player.mJoined);
			if (!player.mJoined) {
				player.mJoined = true;
				player.mCards += Integer.parseInt(game.get("cards"));
			}
			if (player.mCard != null && player.mCard.mScratched.size() == 4 && "1".equals(p.get("new"))) {
				player.mCard = null;
				player.mCards--;
			}
			if (player.mCard == null && player.mCards > 0) {
				player.mCard = draw(game);
			}
			Card card = player.mCard;
			r.put("card", player.mCards);
			r.put("score", game.get("price"));
			r.put("type", card == null || card.mPrize == null ? 3 : Integer.parseInt(card.mPrize.get("type")));
			if (card != null) {
				r.put("cid", card.mCid);
				r.put("id", card.mPrize == null ? 0 : card.mSlot);
				StringBuilder open = new StringBuilder();
				for (int slot = 1; slot <= 4; slot++) {
					if (!card.mScratched.contains(slot)) {
						open.append(open.length() == 0 ? "" : ",").append(slot);
					}
				}
				r.put("open", open.toString());
				if (card.mPrize != null) {
					r.put("aid", card.mPrize.get("aid"));
					r.put("name", card.mPrize.get("name"));
					r.put("pic", Backend.artUrl(card.mPrize.get("pic")));
				}
			}
		} else if (a.equals("notice")) {
			// A slot scratched: the prize under it is won (its lid answered).
			Card card = player(me).mCard;
			if (card == null || !card.mCid.equals(p.get("cid"))) {
				throw new Refusal("no such card");
			}
			int slot = Integer.parseInt(p.get("id"));
			if (card.mScratched.add(slot) && card.mPrize != null && slot == card.mSlot) {
				Map<String, Object> won = new LinkedHashMap<String, Object>();
				won.put("lid", String.valueOf(mNextLid++));
				won.put("uid", me.mUid);
				won.put("aid", card.mPrize.get("aid"));
				won.put("time", System.currentTimeMillis() / 1000);
				won.put("status", 3);
				mWon.add(won);
				r.put("lid", won.get("lid"));
			}
		} else if (a.equals("newreward")) {
			r.put("number", unclaimed(me));
		} else if (a.equals("buy")) {
			// A card for the user or for the friend uid: status 1, 2 too few coins.
			Backend.Person to = Backend.isEmpty(p.get("uid")) ? me : mBackend.user(p.get("uid"));
			if (Backend.changeMoney(me, -Integer.parseInt(game.get("price")), "Game card")) {
				player(to).mCards++;
				r.put("status", "1");
			} else {
				r.put("status", "2");
			}
		} else if (a.equals("ad")) {
			List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
			for (Map<String, String> ad : mBackend.data("gamead")) {
				Map<String, Object> item = new LinkedHashMap<String, Object>(ad);
				item.put("pic", Backend.artUrl(ad.get("pic")));
				ads.add(item);
			}
			r.put("list", ads);
		} else if (a.equals("awardlist")) {
			List<Map<String, Object>> prizes = new ArrayList<Map<String, Object>>();
			for (Map<String, String> prize : mBackend.data("gameprize")) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("id", prize.get("aid"));
				item.put("type", prize.get("type"));
				item.put("name", prize.get("name"));
				item.put("pic", Backend.artUrl(prize.get("pic")));
				prizes.add(item);
			}
			r.put("list", prizes);
		} else if (a.equals("awardinfo")) {
			Map<String, String> prize = prize(p.get("aid"));
			r.put("pic", Backend.artUrl(prize.get("pic")));
			r.put("name", prize.get("name"));
			r.put("info", prize.get("info"));
		} else if (a.equals("userlist")) {
			// The prize's winners, the latest first, as nearby users.
			long now = System.currentTimeMillis() / 1000;
			List<Map<String, Object>> winners = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> won : mWon) {
				if (won.get("aid").equals(p.get("aid"))) {
					Backend.Person u = mBackend.user((String) won.get("uid"));
					Map<String, Object> winner = new LinkedHashMap<String, Object>();
					winner.put("uid", u.mUid);
					winner.put("name", Backend.valueOf((String) u.mProfile.get("name")));
					winner.put("pic", Backend.valueOf((String) u.mProfile.get("avatar")));
					winner.put("sign", Backend.valueOf((String) u.mProfile.get("sign")));
					if (u.mProfile.get("sex") != null) {
						winner.put("sex", String.valueOf(u.mProfile.get("sex")));
					}
					if (u.mProfile.get("birthday") != null) {
						winner.put("age", Backend.age((Long) u.mProfile.get("birthday")));
					}
					winner.put("online", mBackend.online(u));
					winner.put("distance", Backend.distance(me.mPoint, u.mPoint));
					winner.put("time", Math.max(1, now - (Long) won.get("time")));
					winners.add(0, winner);
				}
			}
			Backend.page(winners, p, r);
		} else if (a.equals("recordlist")) {
			List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> won : mWon) {
				if (won.get("uid").equals(me.mUid)) {
					Map<String, String> prize = prize((String) won.get("aid"));
					Map<String, Object> record = new LinkedHashMap<String, Object>();
					record.put("aid", won.get("aid"));
					record.put("lid", won.get("lid"));
					record.put("name", prize.get("name"));
					record.put("status", String.valueOf(won.get("status")));
					record.put("type", prize.get("type"));
					record.put("pic", Backend.artUrl(prize.get("pic")));
					record.put("time", won.get("time"));
					records.add(0, record);
				}
			}
			Backend.page(records, p, r);
		} else if (a.equals("address")) {
			// Where the prize won (lid) goes: a delivery (type 2) needs the address.
			Map<String, Object> won = null;
			for (Map<String, Object> w : mWon) {
				if (w.get("lid").equals(p.get("lid")) && w.get("uid").equals(me.mUid)) {
					won = w;
				}
			}
			if (won == null || !Integer.valueOf(3).equals(won.get("status"))) {
				throw new Refusal("no such prize to claim");
			}
			if ("2".equals(prize((String) won.get("aid")).get("type")) && Backend.isEmpty(p.get("address"))) {
				throw new Refusal("no address");
			}
			won.put("status", 1);
			won.put("name", p.get("name"));
			won.put("address", Backend.valueOf(p.get("address")));
			won.put("phone", p.get("phone"));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * How many prizes u won and has not claimed yet (User&a=menu's game, Game&a=newreward).
	 */
	int unclaimed(Backend.Person u) {
		int n = 0;
		for (Map<String, Object> won : mWon) {
			if (won.get("uid").equals(u.mUid) && Integer.valueOf(3).equals(won.get("status"))) {
				n++;
			}
		}
		return n;
	}

	private Player player(Backend.Person u) {
		Player player = mPlayers.get(u.mUid);
		if (player == null) {
			player = new Player();
			mPlayers.put(u.mUid, player);
		}
		return player;
	}

	/**
	 * A new card: one prize by the chances, or none, under a random slot.
	 */
	private Card draw(Map<String, String> game) {
		Card card = new Card();
		card.mCid = String.valueOf(mNextCid++);
		card.mSlot = 1 + mRandom.nextInt(4);
		int total = Integer.parseInt(game.get("blank"));
		for (Map<String, String> prize : mBackend.data("gameprize")) {
			total += Integer.parseInt(prize.get("chance"));
		}
		int pick = mRandom.nextInt(total);
		for (Map<String, String> prize : mBackend.data("gameprize")) {
			pick -= Integer.parseInt(prize.get("chance"));
			if (pick < 0 && card.mPrize == null) {
				card.mPrize = prize;
			}
		}
		return card;
	}

	private Map<String, String> prize(String aid) throws Refusal {
		Map<String, String> prize = mBackend.row("gameprize", "aid", aid);
		if (prize == null) {
			throw new Refusal("no such prize");
		}
		return prize;
	}
}
