package com.pridevex.roadofkings;

import com.badlogic.gdx.files.FileHandle;
import com.pridevex.roadofkings.util.Promise;

import java.util.Set;

public interface Platform {
	void loadBundle(FileHandle file);

	void track(String path);
	void trackEvent(String category, String... details);
	
	Promise showOptionDialog(String title, String message);
	Promise showDialog2(String title, String message);
	Promise showChoiceDialog(String title, String message, String yes, String no);
	Promise showFileDialog(String title, String save, String open, FileHandle file);

	Set getOptions();
	boolean hasOption(String option);

	boolean isReady();
	
	void reset();
	
	Promise createDialog();

	void pause();

	void resume();

	boolean isRunning();

	void finish();
}
