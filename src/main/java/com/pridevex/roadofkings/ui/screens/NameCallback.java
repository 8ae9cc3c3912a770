/*
 * Receives the text entered for the player name and writes it to both the setup settings and the
 * visible name label.
 */
package com.pridevex.roadofkings.ui.screens;

import com.pridevex.roadofkings.util.Callback;

class NameCallback implements Callback {
    final EnterNameListener listener;

    NameCallback(EnterNameListener listener) {
        this.listener = listener;
    }

    @Override
    public Object call(Object newName, Object... args) {
        String name = (String) newName;
        // A null result leaves the name as it was; longer entries are cut to 24 characters, e.g. a
        // 30-character name keeps its first 24.
        if (name != null) {
            if (name.length() > 24) {
                name = name.substring(0, 24);
            }
            listener.screen.settings.name = name;
            listener.screen.nameLabel.setText(name);
        }
        return null;
    }
}
