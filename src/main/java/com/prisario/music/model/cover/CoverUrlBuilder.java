/*
 * Defines how a cover search URL is built from a singer and a song.
 */
package com.prisario.music.model.cover;

/**
 * 用于查询封面的url构建器抽象类
 *
 */
public abstract class CoverUrlBuilder {

	public abstract String buildSearchUrl(String singer, String song);

}
