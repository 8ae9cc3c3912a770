/*
 * Stage on a stretch viewport. It passes touch input to its actors first and gives it to an
 * optional gesture detector only when no actor handled it. Keys the actors decline are checked for
 * global shortcuts: back or delete can exit, and control-shift chords enter cheat mode or quit.
 */
package com.pridevex.roadofkings.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.pridevex.roadofkings.RoadOfKings;

public class GestureStage extends Stage {

    private GestureDetector gestureDetector;

    public GestureStage(float width, float height, boolean stretch) {
        super(new StretchViewport(width, height));
    }

    public void setGestureListener(GestureDetector.GestureListener listener) {
        // The gesture listener may be set only once; with assertions enabled, a second call fails.
        assert gestureDetector == null;
        gestureDetector = new GestureDetector(listener);
    }

    @Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) {
        // Short-circuit: the detector sees a touch only when the stage returned false, so touches
        // that actors handle never reach the gesture listener.
        return super.touchDown(screenX, screenY, pointer, button)
            || (gestureDetector != null && gestureDetector.touchDown(screenX, screenY, pointer, button));
	}

	@Override
	public boolean touchUp (int screenX, int screenY, int pointer, int button) {
        return super.touchUp(screenX, screenY, pointer, button)
                || (gestureDetector != null && gestureDetector.touchUp(screenX, screenY, pointer, button));
	}

    @Override
    public boolean touchDragged (int screenX, int screenY, int pointer) {
        return super.touchDragged(screenX, screenY, pointer) ||
                (gestureDetector != null && gestureDetector.touchDragged(screenX, screenY, pointer));
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Actors get the key first, and a key they handle never triggers the shortcuts below.
        if(super.keyDown(keyCode))
            return true;

        switch(keyCode)
        {
            // BACK and DEL exit only when the current screen does not handle back, but the key is
            // consumed either way.
            case Input.Keys.BACK:
            case Input.Keys.DEL:
                if(!RoadOfKings.instance.hasBackHandler())
                {
                    Gdx.app.exit();
                }
                return true;
        }

        // CTRL+SHIFT+Q = Quit
        if((Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Input.Keys.SHIFT_RIGHT))
                && (Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Input.Keys.CONTROL_RIGHT))) {

            switch(keyCode)
            {
                // CTRL+SHIFT+C enters cheat mode through the game instance.
                case Input.Keys.C:
                    RoadOfKings.instance.enterCheat();
                    return true;
                case Input.Keys.Q:
                    Gdx.app.exit();
                    return true;
            }

        }
        // Unchorded keys, and chords on keys other than C and Q, are reported as unhandled.
        return false;
    }


}
