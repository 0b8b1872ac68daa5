/*
 * Builds the web, store and sharing URLs the app opens, mostly by filling String.format patterns
 * with a language folder from getWebPath, the platform from Gdx.app.getType(), and a debug or
 * release folder from PackageType. The support URL also gets a query string built from RootStage
 * device and save data. Every member is static and the constructor is private, so no instance can
 * be created from outside.
 */
package com.tallerex.kasukabecity.constant;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.tallerex.kasukabecity.framework.PackageType;
import com.tallerex.kasukabecity.framework.RootStage;

import java.util.LinkedHashMap;
import java.util.Map;

public class Url {
	private static final String CREDITS_URL_BASE = "https://www.app-portal.example/support/%s/credits%s.html";
	private static final String FEATURED_VALLEY_URL_BASE = "https://www.app-portal.example/social/%s/featured.html";
	private static final String TRANSFER_GUIDE_BASE = "https://www.app-portal.example/support/%s/change_guide.html";
	public static final String TOP_INFO_URL_BASE = "https://www.app-portal.example/notice/%s/%s/%s/popup_001.html";
	private static final String DOWNLOAD_CONTENT_BASE = "https://www.app-portal.example/notice/%s/%s/%s/00_downloadable_content.html";
	private static final String SUPPORT_URL_BASE = "https://contact.app-portal.example/getinfo";

	private static final String STORE_IOS_BASE = "https://itunes.apple.com/us/app/idYOUR_APP_ID?l=ja&ls=1&mt=8";
	private static final String STORE_ANDROID = "https://play.google.com/store/apps/details?id=com.tallerex.kasukabecity";

	private static final String SOCIAL_HELP_BASE = "https://www.app-portal.example/support/%s/social_help.html";
	private static final String QUESTION_URL = "https://www.app-portal.example/help/%s/%s.html";

	public static String getStoreUrl(Lang lang) {
		// Any app type other than iOS, desktop included, gets the Play Store address.
		switch (Gdx.app.getType()) {
		case iOS:
			return STORE_IOS_BASE;
		default:
			return STORE_ANDROID;
		}
	}

	/**
	 * Two %s placeholders, which callers fill with the subject and then the body.
	 */
	public final static String SEND_MAIL_URLSCHEME = "mailto:?subject=%s&body=%s";
	/**
	 * Ends with ?, so a query string can be appended directly.
	 */
	public final static String SEND_LINE_URL = "https://line.me/R/msg/text/?";

	public static String getCreditsUrl(Lang lang) {
		String webPath = getWebPath(lang);
		String appendParam;
		// Example: Lang.JA on Android formats to support/web_ja/credits-android.html; other
		// platforms get no suffix.
		switch (Gdx.app.getType()) {
		case Android:
			appendParam = "-android";
			break;
		case iOS:
			appendParam = "-ios";
			break;
		default:
			appendParam = "";
			break;
		}
		return String.format(CREDITS_URL_BASE, webPath, appendParam);
	}

	public static String getSupportUrl(RootStage rootStage) {
		String webPath = getWebPath(rootStage.gameData.sessionData.lang);
		String param = getQueryStringForCS(rootStage);
		return String.format(SUPPORT_URL_BASE, webPath) + param;
	}

	private static String getQueryStringForCS(RootStage rootStage) {
		// LinkedHashMap keeps insertion order, so the parameters appear in the query in the order
		// they are put.
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("platform", rootStage.environment.getOsName());
		param.put("app_ver", rootStage.environment.getAppVersion());
		param.put("model", rootStage.environment.getOsDetail());
		param.put("os", rootStage.environment.getOsVersion());
		// Any language other than JA, a null one included, is sent as en.
		param.put("lang", ((rootStage.gameData.sessionData.lang == Lang.JA) ? "ja" : "en"));
		// A null uuid or code becomes an empty string, so the parameter is still sent, with an
		// empty value.
		param.put("isu", ((rootStage.gameData.localSaveData.uuid == null) ? "" : rootStage.gameData.localSaveData.uuid));
		param.put("code", ((rootStage.gameData.localSaveData.code != null) ? rootStage.gameData.localSaveData.code : ""));

		// HttpParametersUtils joins the entries as key=value pairs separated by &, and the leading
		// ? makes the result ready to append to a base URL.
		String result = "?" + HttpParametersUtils.convertHttpParameters(param);

		return result;
	}

	public static String getNewsUrl(String code, Lang lang, String returnPath) {
		String mode = PackageType.isDebugModePackage() ? "debug":"release";
		String webPath = getWebPath(lang);
		Map<String, String> param = new LinkedHashMap<String, String>();
		// A null code is sent as an empty code parameter.
		param.put("code", (code == null ? "" : code));

		String result = "?" + HttpParametersUtils.convertHttpParameters(param);

		// The path order is returnPath, mode, then web path; for example, returnPath x with a
		// release build and a non-JA language gives notice/x/release/web_en/index.html followed by
		// the code query.
		return String.format("https://www.app-portal.example/notice/%s/%s/%s/index.html", returnPath, mode, webPath) + result;
	}

	public static String getTopInfoUrl(String code, Lang lang, String returnPath) {
		// Fills TOP_INFO_URL_BASE in the same returnPath, mode and web path order as getNewsUrl,
		// without a query string.
		return String.format(TOP_INFO_URL_BASE, returnPath, PackageType.isDebugModePackage() ? "debug":"release", getWebPath(lang));
	}

	public static String getFeaturedValleyUrl(Lang lang) {
		return String.format(FEATURED_VALLEY_URL_BASE, getWebPath(lang));
	}

	public static String getTransferGuideUrl(Lang lang) {
		return String.format(TRANSFER_GUIDE_BASE, getWebPath(lang));
	}

	public static String getDownloadingInfoUrl(Lang lang, String returnPath) {
		// Makes the same JA-or-other choice as getWebPath, written inline.
		String webPath = lang == Lang.JA ? "web_ja" : "web_en";
		return String.format(DOWNLOAD_CONTENT_BASE, returnPath, PackageType.isDebugModePackage() ? "debug":"release", webPath);
	}

	public static String getTwitterUrl(Lang lang) {
		return "https://twitter.com/search?f=tweets&q=%23%E3%81%8B%E3%81%99%E3%81%8B%E3%81%B9%E3%82%B7%E3%83%86%E3%82%A3%20%23%E5%8F%8B%E9%81%94%E5%8B%9F%E9%9B%86&src=typd";
	}

	public static String getSocialHelpUrl(Lang lang) {
		return String.format(SOCIAL_HELP_BASE, getWebPath(lang));
	}

	public static String getQuestionUrl(Lang lang, String questionNo) {
		return String.format(QUESTION_URL, getWebPath(lang), questionNo);
	}

	private static String getWebPath(Lang lang) {
		// Any value other than Lang.JA, null included, maps to web_en.
		if (lang == Lang.JA) {
			return "web_ja";
		} else {
			return "web_en";
		}
	}
	private Url() {
	}
}
