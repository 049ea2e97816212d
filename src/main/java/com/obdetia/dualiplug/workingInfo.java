/*
 * Plain data holder for one workingAdapter row: title, file type, index, two drawable ids and a
 * playing flag, all public and set by a package-private constructor.
 */
package com.obdetia.dualiplug;

public class workingInfo {

	public int imageResId;
	public String musicTitle;
	public String fileType;
	public int    fileIndex;
	public int    backImageResId;
	public boolean isPlaying;

	workingInfo(String aMusicTitle, String aFileType, int aFileIndex, int aimgResId, int abackImageResId, boolean aIsPlaying) {
		imageResId = aimgResId;
		musicTitle = aMusicTitle;
		fileType = aFileType;
		fileIndex = aFileIndex;
		backImageResId = abackImageResId;
		isPlaying = aIsPlaying;

	}

}
