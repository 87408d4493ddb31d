package com.kk.dict.download;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * Robolectric gives a context one external files folder; a phone with an SD card beside its own
 * storage has one on each. With `card` set, the card's folder (card/Android/data/pkg/files) follows.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowStorageVolumes extends ShadowContextImpl {

	/**
	 * Set by a test and cleared in DownloadTest.setUp; null means no card.
	 */
	static File card;

	@Implementation
	@Override
	protected File[] getExternalFilesDirs(String type) {
		// The folders Robolectric already gives stay first, so index 0 is still the phone's own
		// storage.
		File[] dirs = super.getExternalFilesDirs(type);
		if (card == null) {
			return dirs;
		}
		File[] withCard = new File[dirs.length + 1];
		System.arraycopy(dirs, 0, withCard, 0, dirs.length);
		// The usual app folder layout on a volume, with this app's package name.
		withCard[dirs.length] = new File(card, "Android/data/com.kk.dict/files");
		return withCard;
	}
}
