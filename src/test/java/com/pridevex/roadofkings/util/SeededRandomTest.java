/*
 * Checks SeededRandom.shuffle for bias by counting the orders of three-item shuffles under the
 * fixed seed 12345, so every run draws the same numbers.
 */
package com.pridevex.roadofkings.util;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;

import org.junit.Test;

public class SeededRandomTest {
	/** 27000 seeded shuffles of three items: each of the six orders comes up about 4500 times. */
	@Test
	public void shuffleGivesEveryOrderOfThreeEquallyOften() {
		final long saved = SeededRandom.seed;
		SeededRandom.seed = 12345L;
		final ObjectIntMap<String> counts = new ObjectIntMap<String>();
		for (int i = 0; i < 27000; i++) {
			final Array items = new Array(new Object[] { "a", "b", "c" });
			// toString("") joins the items without a separator, giving keys such as "abc" or
			// "cab"; with six keys, 27000 / 6 = 4500 is the fair count.
			counts.getAndIncrement(SeededRandom.shuffle(items, true).toString(""), 0, 1);
		}
		SeededRandom.seed = saved;
		assertEquals(6, counts.size);
		for (ObjectIntMap.Entry<String> order : counts) {
			// The biased shuffle gives 4000 or 5000; a fair one stays within 4 sigma (about 250).
			assertEquals(order.key, 4500, order.value, 250);
		}
	}
}
