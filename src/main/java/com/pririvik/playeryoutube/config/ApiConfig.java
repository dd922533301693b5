package com.pririvik.playeryoutube.config;

/**
 * Server settings. The API base URL comes from the system property "playeryoutube.api" (a test or
 * the start command points it at the stub server), read on every call.
 */
public class ApiConfig {
	public static final String BASE_URL_PROPERTY = "playeryoutube.api";
	public static final String DEFAULT_BASE_URL = "http://localhost:8080";
	/** Developer key of the YouTube player; a placeholder, the player stand-in needs none. */
	public static final String YOUTUBE_API_KEY = "youtube-api-key";
	public static final String youtubeApiKey = YOUTUBE_API_KEY;

	/** The base URL without a trailing slash. */
	public static String getBaseUrl() {
		String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
