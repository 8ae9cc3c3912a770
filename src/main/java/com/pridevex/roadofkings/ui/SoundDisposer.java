/*
 * Cache eviction listener that stops any playing instances of an evicted Sound and then disposes
 * it. Keys must be Strings and values Sounds.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.audio.Sound;
import com.pridevex.roadofkings.util.EvictionListener;

class SoundDisposer implements EvictionListener {

    final SoundManager manager;

    SoundDisposer(SoundManager owner) {
        this.manager = owner;
    }

    @Override
    public void onEvict(Object key, Object value) {
        stopAndDispose((String)key, (Sound)value);
    }

    public void stopAndDispose(String key, Sound value)
    {
        value.stop();
        value.dispose();
    }
}
