package de.dorvedor.gb2;

/**Wrapper for some build properties*/
public final class BuildConfig {
	/** Whether the build type is debug or release */
	public final static boolean DEBUG = true;
}
