package com.prisario.music.model.skin;

/**
 * A picture skin: type 0 = built-in picture in assets, 1 = picture file of the app; {@code url}
 * identifies and locates it, {@code path} is what the image code reads.
 */
public class SkinInfo {
	/**
	 * Any non-zero value is read as a picture file by SkinManager.
	 */
	public int type;
	public String url;
	public String path;

	public SkinInfo() {
	}
}
