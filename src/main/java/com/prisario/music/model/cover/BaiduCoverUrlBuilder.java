/*
 * Builds a web image search URL for a song's album cover, with the query text percent-encoded by
 * Uri.encode.
 */
package com.prisario.music.model.cover;

import android.net.Uri;

/**
 * 百度查询器
 * 
 *
 */
public class BaiduCoverUrlBuilder extends CoverUrlBuilder {

	@Override
	public String buildSearchUrl(String singer, String song) {
		// The query is the fixed prefix, then the song, then the singer, separated by spaces
		// before encoding.
		return String.format("http://image.baidu.com/search/index?tn=baiduimage&ipn=r&cl=2&lm=-1&st=-1&fm=result&word=%s", Uri.encode("专辑封面 " + song + " " + singer));
	}

}
