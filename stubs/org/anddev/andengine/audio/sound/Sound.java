// Stand-in for AndEngine GLES1 (not served by any registry): a short sound. Plays nothing; keeps its volume.
package org.anddev.andengine.audio.sound;

public class Sound {

	private float mVolume = 1;

	Sound() {
	}

	public void play() {
	}

	public float getVolume() {
		return this.mVolume;
	}

	public void setVolume(final float pVolume) {
		this.mVolume = pVolume;
	}
}
