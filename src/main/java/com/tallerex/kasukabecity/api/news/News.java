/*
 * Fetches only the headers of a URL with a HEAD request and turns its Last-Modified header into
 * epoch milliseconds in NewsRes, with no session or request body involved.
 */
package com.tallerex.kasukabecity.api.news;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.news.model.NewsRes;
import com.tallerex.kasukabecity.framework.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class News extends AbstractHttp<NewsRes> {

	public News(String url) {
		this.url = url;
	}
	
	@Override
	public void connect(Environment env) {
		Net.HttpRequest request = new Net.HttpRequest("HEAD");
		request.setUrl(url);
		connectInternal(env, request);
	}

	@Override
	public void onFailure(int statusCode, byte[] readBytes) {
	}

	@Override
	public void onSuccess(NewsRes response) {
	}

	@Override
	protected NewsRes convertResponse(Net.HttpResponse httpResponse)
			throws Exception {
		String lastModified = httpResponse.getHeader("last-modified");

		// English locale so day and month names parse whatever the device locale is; a missing
		// header makes parse throw, and the exception leaves convertResponse.
		SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date lastModDate = format.parse(lastModified);
		NewsRes res = new NewsRes();
		res.last_update = lastModDate.getTime();
		return res;
	}
	
}
