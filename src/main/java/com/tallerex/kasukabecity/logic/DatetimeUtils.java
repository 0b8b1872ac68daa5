/*
 * Formats epoch times and durations as strings, in a chosen time zone or in UTC, and computes the
 * day boundaries used to decide when a new day has begun. The second-based overloads multiply by
 * 1000 and delegate to formatDateAsMilliSec, which does all absolute formatting. The duration
 * formatters split a count into days, hours, minutes and seconds by repeated division and
 * subtraction. They output either localized words from LocalizeHolder or zero-padded clock text.
 * isDateChanged and getDateChangeTimeInMillis share one boundary: midnight of the old time's day
 * plus a number of days.
 */
package com.tallerex.kasukabecity.logic;

import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DatetimeUtils {
	/**
	 * The pattern toTimeFormat uses for hours, minutes and seconds, each padded to at least two
	 * digits.
	 */
	private static final String format = "%02d:%02d:%02d";

	/**
	 * 秒単位の日時をUTCでフォーマットする
	 */
	public static String formatDate(final long time) {
		return formatDateAsMilliSec("yyyy/MM/dd HH:mm:ss", TimeZone.getTimeZone("UTC"), time * 1000L);
	}

	public static String formatDate(final TimeZone timeZone, final long time) {
		return formatDateAsMilliSec("yyyy/MM/dd HH:mm:ss", timeZone, time * 1000L);
	}

	public static int formatDateInt(final TimeZone timeZone, final long timeMilliSec) {
		// The yyyyMMdd text parses to an eight-digit int that sorts in calendar order, so days can
		// be compared as numbers.
		return Integer.parseInt(formatDateAsMilliSec("yyyyMMdd", timeZone, timeMilliSec));
	}
	
	@Deprecated
	public static String formatDateAsMilliSec(final String format, final long timeMilliSec) {
		return formatDateAsMilliSec(format, TimeZone.getTimeZone("UTC"), timeMilliSec);
	}

	public static String formatDateAsMilliSec(final String format, final TimeZone timeZone, final long timeMilliSec) {
		// A new SimpleDateFormat is created per call, because instances hold mutable state and are
		// not safe to share across threads.
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(timeZone);
		return sdf.format(new Date(timeMilliSec));
	}

	/**
	 * Each unit is taken out before the next, so 90061 seconds gives 1 day, 1 hour, 1 minute and 1
	 * second. Units that are zero or switched off are left out rather than folded into smaller
	 * units, and input below one second returns an empty string.
	 */
	public static String formatSecTime(int sec,boolean add_day,boolean add_hour,boolean add_min,boolean add_sec){
		final int day = sec / (60 * 60 * 24);
		sec -= day * (60 * 60 * 24);
		final int hour = sec / (60 * 60);
		sec -= hour * (60 * 60);
		final int min = sec / 60;
		sec -= min * 60;

		StringBuilder builder = new StringBuilder();
		if(day > 0 && add_day){
			builder.append(day);
			builder.append(LocalizeHolder.INSTANCE.getText("w_day"));
		}
		if(hour > 0 && add_hour){
			builder.append(hour);
			builder.append(LocalizeHolder.INSTANCE.getText("w_hr"));
		}
		if(min > 0 && add_min){
			builder.append(min);
			builder.append(LocalizeHolder.INSTANCE.getText("w_min"));
		}
		if(sec > 0 && add_sec){
			builder.append(sec);
			builder.append(LocalizeHolder.INSTANCE.getText("w_sec"));
		}
		return builder.toString();
	}
	/**
	 * Hours are not capped at 24: 90061 seconds gives 25 hours, 1 minute and 1 second. Zero units
	 * are left out.
	 */
	public static String formatSecTime(final Lang lang, int sec) {
		int h = sec / (60 * 60);
		sec -= h * (60 * 60);
		int m = sec / 60;
		sec -= m * 60;
		int s = sec;
		StringBuilder builder = new StringBuilder();

		if (h > 0) {
			builder.append(h);
			builder.append(LocalizeHolder.INSTANCE.getText("w_hr"));
		}
		if (m > 0) {
			builder.append(m);
			builder.append(LocalizeHolder.INSTANCE.getText("w_min"));
		}
		if (s > 0) {
			builder.append(s);
			builder.append(LocalizeHolder.INSTANCE.getText("w_sec"));
		}
		return builder.toString();
	}

	/**
	 * 何時間何分何秒後みたいな残り時間のフォーマット
	 * @param endTime 終了日時(ミリ秒)
	 * @return 残り時間の文字列フォーマット
	 */
	public static String formatRestTime(final long endTime) {
		return formatRestTimeInner(getRestTime(endTime));
	}

	/**
	 * 3725000 ms gives hour 1, min 2 and sec 5, and returns "01:02:05". 125000 ms returns "02:05",
	 * because the hour part appears only when it is non-zero. Leftover milliseconds are truncated.
	 */
	static String formatRestTimeInner(final long _restTime) {
		long restTime = _restTime;
		// An end time already reached or passed shows as zero instead of as negative values.
		if (restTime <= 0) {
			return "00:00";
		}

		final int hour = (int) (restTime / (1000 * 60 * 60));
		restTime -= hour * (1000L * 60 * 60);
		final int min = (int) (restTime / (1000 * 60));
		restTime -= min * (1000L * 60);
		final int sec = (int) (restTime / 1000);

		StringBuilder builder = new StringBuilder();
		if (hour > 0) {
			builder.append(String.format("%02d:", hour));
		}
		builder.append(String.format("%02d:%02d", min, sec));
		return builder.toString();
	}

	public static long getRestTime(final long endTime) {
		return endTime - System.currentTimeMillis();
	}

	/**
	 * 日にちの比較(日にちが変わったか変わってないか)
	 *
	 * @param oldDate
	 *            基準の日時(ミリ秒)
	 * @param newDate
	 *            比較する日時(ミリ秒)
	 * @param advanceTime
	 *            基準日の0時に加算する日数
	 * @return 日付が変わる場合は true
	 */
	public static boolean isDateChanged(final TimeZone timeZone, final long oldDate, final long newDate, final int advanceTime) {
		// Returns true once newDate reaches midnight of oldDate's local day plus advanceTime days.
		// With advanceTime 1 and oldDate late in a day, the change happens at the very next
		// midnight in that zone.
		final Calendar srcCal = Calendar.getInstance(timeZone);
		srcCal.setTimeInMillis(oldDate);

		final Calendar currentCal = Calendar.getInstance(timeZone);
		currentCal.setTimeInMillis(newDate);

		final Calendar checkCal = Calendar.getInstance();
		// clear() zeroes every field, including milliseconds, which set() below does not touch, so
		// the boundary lands exactly on midnight.
		checkCal.clear();
		// The zone is set before the fields, so year, month and day are read as local values in
		// that zone.
		checkCal.setTimeZone(timeZone);
		checkCal.set(srcCal.get(Calendar.YEAR), srcCal.get(Calendar.MONTH), srcCal.get(Calendar.DATE), 0, 0, 0);
		checkCal.add(Calendar.DAY_OF_MONTH, advanceTime);
		if (checkCal.before(currentCal) || (checkCal.equals(currentCal))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Computes the same boundary as isDateChanged and returns it as epoch milliseconds, so callers
	 * can compare against it or schedule for it.
	 */
	public static long getDateChangeTimeInMillis(final TimeZone timeZone, final long oldDate, final int advanceTime) {
		final Calendar srcCal = Calendar.getInstance(timeZone);
		srcCal.setTimeInMillis(oldDate);

		final Calendar checkCal = Calendar.getInstance();
		checkCal.clear();
		checkCal.setTimeZone(timeZone);
		checkCal.set(srcCal.get(Calendar.YEAR), srcCal.get(Calendar.MONTH), srcCal.get(Calendar.DATE), 0, 0, 0);
		checkCal.add(Calendar.DAY_OF_MONTH, advanceTime);

		return checkCal.getTimeInMillis();
	}

	private DatetimeUtils() {
		// コンストラクタ禁止
	}

	public static String toTimeFormat(long time) {
		// Negative durations are clamped to 00:00:00.
		if(time < 0) {
			time = 0;
		}

		long sec = time / 1000;

		long min = sec / 60;

		// Hours are not wrapped at 24, so 90061000 ms formats as 25:01:01.
		int hour = (int)(min / 60);
		int minute = (int)(min % 60);
		int second = (int)(sec % 60);
		return String.format(format, hour, minute, second);
	}
}
