package com.pririvik.playeryoutube.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigTest {

	@Test
	public void formatsSecondsAndPassesOtherText() {
		assertEquals("0:09", DurationFormatter.format(9));
		assertEquals("3:35", DurationFormatter.format(215));
		assertEquals("1:02:05", DurationFormatter.format(3725L));
		assertEquals("1:15", DurationFormatter.format("75"));
		assertEquals("dQw4w9WgXcQ", DurationFormatter.format("dQw4w9WgXcQ"));
	}

	@Test
	public void baseUrlFollowsTheSetting() {
		String old = System.getProperty(ApiConfig.BASE_URL_PROPERTY);
		try {
			System.clearProperty(ApiConfig.BASE_URL_PROPERTY);
			assertEquals(ApiConfig.DEFAULT_BASE_URL, ApiConfig.getBaseUrl());
			System.setProperty(ApiConfig.BASE_URL_PROPERTY, "http://localhost:4321/");
			assertEquals("http://localhost:4321", ApiConfig.getBaseUrl());
		} finally {
			if (old == null) System.clearProperty(ApiConfig.BASE_URL_PROPERTY);
			else System.setProperty(ApiConfig.BASE_URL_PROPERTY, old);
		}
	}
}
