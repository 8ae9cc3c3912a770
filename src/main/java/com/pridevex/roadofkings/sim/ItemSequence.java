/*
 * A Promise that plays a list of named items one at a time and resolves when none are left. The
 * items are merged into one ItemBundle. A positive gold count is shown first in a gold popup, and
 * then items are taken from the front and used in order. call() runs after each popup or item use:
 * it credits the gold or stores the item, and then hands control back to useNextItem.
 */
package com.pridevex.roadofkings.sim;

import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.util.Callback;
import com.pridevex.roadofkings.util.Promise;

public class ItemSequence extends Promise implements Callback {
	private Sim sim;
	private ItemBundle chain;

	public ItemSequence(Sim sim, String... itemNames) {
		this.sim = sim;
		this.chain = null;
		for (String name : itemNames) {
			if (chain == null) {
				chain = ItemBundle.generate(name, 1);
			} else {
				chain.merge(ItemBundle.generate(name, 1));
			}
		}
	}
	
	public void start() {
		if (this.chain != null) {
			if (chain.count > 0) {
				RoadOfKings.instance.showGoldPopup(chain.count).then(this, chain.count);
			} else {
				useNextItem();
			}
		} else {
			resolve(null);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object call(Object value, Object... args) {
		Item item;
		int gold = 0;
		Promise finisher = null;
		if (args[0] instanceof Item) {
			item = (Item) args[0];
			gold = item.getTotalValue();
			finisher = this.sim.inventory.addItem(item);
		} else if (args[0] instanceof Integer) {
			gold = (Integer) args[0];
			sim.addGold(gold);
		}
		// A gain of 50 gold or more brings in maybeShowRateUs. It is called directly when no
		// inventory promise is pending, or chained after that promise through SequenceFinisher.
		if (gold >= 50) {
			if (finisher == null) {
				finisher = RoadOfKings.instance.maybeShowRateUs();
			} else {
				finisher.then(new SequenceFinisher(this));
			}
		}
		if (finisher != null) {
			finisher.then(new SequenceAdvancer(this));
		} else {
			// If nothing is pending, the sequence advances at once.
			finisher = useNextItem();
		}
		return finisher;
	}
	
	final Promise useNextItem() {
		Promise itemFinisher = null;
		if (chain.items.size < 1) {
			resolve(null);
		} else {
			Item item = (Item) chain.items.removeIndex(0);
			itemFinisher = RoadOfKings.instance.useItem(item);
			itemFinisher.then(this, item);
		}
		return itemFinisher;
	}
}
