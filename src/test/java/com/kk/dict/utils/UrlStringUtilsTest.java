package com.kk.dict.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlStringUtilsTest {

	@Test
	public void hostIsSwappedAndStrippedAgain() {
		String url = UrlStringUtils.withHost("http://old.example/news/list.do?id=3", "news.example");
		assertEquals("http://news.example/news/list.do?id=3", url);
		assertEquals("news.example", UrlStringUtils.getHost(url));
		// With a null second argument, stripHost still returns the path and query; the swapped-in
		// host is removed.
		assertEquals("/news/list.do?id=3", UrlStringUtils.stripHost(url, null));
		assertEquals("http://news.example/a.do", UrlStringUtils.resolveUrl("/a.do", "news.example"));
	}
}
