package ru.meldator.vipnetcomm.application;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Manages a temporary avatars directory inside the app's internal files directory. It creates the
 * directory on demand and deletes it with its contents.
 */
public class ApplicationFiles {

	private String tempAvatarsPath;

	ApplicationFiles(Context context) {
		// The path is fixed at construction; the directory itself is not created until
		// getTempAvatarsPath runs.
		tempAvatarsPath = context.getFilesDir().getAbsolutePath() + "/.avatars_temp";
	}

	public String getTempAvatarsPath() {
		File file = new File(tempAvatarsPath);
		// Creates the directory and any missing parents on first use, so callers can write into
		// the returned path.
		if (!file.exists()) {
			file.mkdirs();
		}

		return tempAvatarsPath;
	}

	public void deleteTempAvatars(){
		File file = new File(tempAvatarsPath);
		if (file.exists()) {
			try {
				// Deletes recursively. An IOException is printed and not rethrown, so callers
				// cannot tell whether deletion succeeded.
				FileUtils.deleteDirectory(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
