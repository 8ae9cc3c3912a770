package com.pridevex.roadofkings;

class StringTaskRunnable extends ValueRunnable {
    final GameActivityBase screen2;

	StringTaskRunnable(GameActivityBase screen, Object data) {
		super(screen, data);
	    screen2 = screen;
	}

	@Override
	public void run() {
        RoadOfKings.instance.setTitle((String)data);
	}
}
