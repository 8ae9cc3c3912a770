/*
 * A single high-score record that sorts best first and round-trips through XML attributes.
 * fromElement reads the same attribute names that writeXml writes, and compareTo delegates to
 * compareScores.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.XmlReader.Element;
import com.badlogic.gdx.utils.XmlWriter;

import java.io.IOException;

public class HighScore implements Comparable {
	public String name;
	public boolean won;
	public Sim.Difficulty difficulty;
	public int days;
	public int gold;
	public String fate;
	public long time;
	
	@Override
	public int compareTo(Object other) {
		return compareScores((HighScore) other);
	}

	public static HighScore fromElement(Element el) {
		HighScore score = new HighScore();
		score.name = el.get("name");
		score.won = el.getBoolean("win");
		score.difficulty = Sim.Difficulty.fromString(el.get("difficulty"));
		score.days = el.getInt("days");
		score.gold = el.getInt("gold");
		score.fate = el.get("fate");
		score.time = Long.valueOf(el.get("time"));
		return score;
	}
	
	public void writeXml(XmlWriter writer) throws IOException {
		writer.attribute("name", name);
		writer.attribute("win", won);
		writer.attribute("difficulty", difficulty);
		writer.attribute("days", days);
		writer.attribute("gold", gold);
		writer.attribute("fate", fate);
		writer.attribute("time", time);
	}
	
	/**
	 * Wins sort before losses. Ties go to the higher difficulty ordinal, then more gold, then
	 * fewer days for wins or more days for losses, then the older time. For example, two wins with
	 * equal difficulty and gold and days of 10 and 12 give 10 - 12 = -2, so the 10-day score sorts
	 * first.
	 */
	public int compareScores(HighScore other) {
		if (this.won != other.won) {
			return (this.won ? -1 : 1);
		} else if (this.difficulty != other.difficulty) {
			return other.difficulty.ordinal() - this.difficulty.ordinal();
		} else if (this.gold != other.gold) {
			return other.gold - this.gold;
		} else if (this.days != other.days) {
			return (this.won ? this.days - other.days : other.days - this.days);
		} else if (this.time > other.time) {
			return 1;
		} else if (this.time < other.time) {
			return -1;
		}
		return 0;
	}
}
