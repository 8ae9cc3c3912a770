/*
 * Two static random generators. The seeded one, chosen with standard = true, repeats the same
 * sequence for the same seed; the other starts from the clock. Both use the same 48-bit step as
 * java.util.Random, and the bounded draw repeats its rejection sampling, so results match a Random
 * that holds the same internal state. All state is shared by every caller, so calls made from
 * different places interleave in one sequence. An optional hook can rewrite any integer drawn in a
 * range.
 */
package com.pridevex.roadofkings.util;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;

public class SeededRandom {
    /**
     * Used only while hookEnabled is also true.
     */
    public static RandomInterceptor hook = null;
    public static boolean hookEnabled = false;

    /** State of the seeded generator. */
    public static long seed = 0;
    /** State of the generator that is not reproducible, started from the clock. */
    public static long unseededState = System.currentTimeMillis();

    public static void setSeed(long s) {
        seed = s;
        RoadOfKings.instance.log(LogLevel.DEBUG,"Random seed set to: %s",s);
    }

    public static long getSeed() {
        return seed;
    }

    /** 48-bit linear congruential step, as in java.util.Random. */
    private static int nextBits(int bits, boolean standard) {
        int result;
        if(standard) {
            // Example: from seed 0 the state becomes 11, since 0 times the multiplier plus 0xB is
            // 11, which is already within 48 bits.
            seed = seed * 0x5DEECE66DL + 0xBL & ((1L << 48) - 1);
            // The shift is by 48 - bits and keeps the top bits of the state, so nextBits(31) gives
            // a value from 0 to 2^31 - 1.
            result = (int)(seed >>> 48 - bits);
        } else {
            unseededState = unseededState * 0x5DEECE66DL + 0xBL & ((1L << 48) - 1);
            result = (int)(unseededState >>> 48 - bits);
        }
        return result;
    }

    /** Uniform int in [0, n), computed the way java.util.Random.nextInt(int) does. */
    public static int nextBoundedInt(int n, boolean standard) {
        if( n <= 0 ) throw new IllegalArgumentException("n must be positive");
        // For a power of two, the top bits are scaled directly. For example, n = 8 gives bits
        // times 8 shifted right by 31, a value from 0 to 7, with no retry.
        if( (n & -n) == n)
            return (int)((n * (long)nextBits(31,standard)) >> 31);
        int bits;
        int val;
        do {
            bits = nextBits(31,standard);
            val = bits % n;
        } while(bits - val + (n - 1) < 0);
        return val;
    }

    public static float nextUnitFloat(boolean standard) {
        // 24 random bits divided by 2^24 give a float in [0, 1) with steps of about 6e-8.
        return nextBits(24,standard) / ((float)(1 << 24));
    }

    public static float nextFloat() {
        return nextUnitFloat(true);
    }
    
    /** Average of sampleSize uniform floats in [0, 1). */
    public static float nextAverageFloat(int sampleSize, boolean standard) {
        float accum = 0.0f;
        for(int i = 0; i < sampleSize; ++i)
            accum += nextUnitFloat(standard);
        // A sampleSize of 0 divides 0 by 0 and returns NaN.
        return accum / (float)sampleSize;
    }
    
    /** Get a uniform random integer between min and max inclusive using the standard RNG. */
    public static int nextInRange(int min, int max) {
        return nextIntInRange(min,max,true);
    }

    /** Get a uniform random integer between min and max inclusive. */
    public static int nextIntInRange(int min, int max, boolean standard) {
        // Example: min 3 and max 5 draw from 0 to 2 and return 3, 4 or 5. A max below min gives a
        // bound that is not positive, and nextBoundedInt throws. An enabled hook's return is used
        // as it is, without a range check.
        int val = min + nextBoundedInt(max - min + 1,standard);
        return hook != null && hookEnabled
            ? hook.adjust(min,max,val)
            : val;
    }

    /** Get a uniform random float from min inclusive to max exclusive. */
    public static float nextFloatInRange(float min, float max, boolean standard) {
        return min + (max - min) * nextUnitFloat(standard);
    }

    public static Object pickRandomElement(Object[] elements, boolean standard) {
        // An empty array asks for the range 0 to -1, which throws IllegalArgumentException.
        return elements[nextIntInRange(0,elements.length-1,standard)];
    }
    
    public static Object pickRandomItem(Array items) {
        return pickRandomItemUsing(items,true);
    }
    
    public static Object pickRandomItemUsing(Array items, boolean standard) {
        return items.get(nextIntInRange(0,items.size-1,standard));
    }

    /** Shuffle the given Array in place using random selection with no replacement. */
    public static Array shuffle(Array items, boolean standard) {
        for(int i = 0; i < items.size; ++i)
            items.add(items.removeIndex(nextIntInRange(0,items.size-1-i,standard)));
        return items;
    }
}
