/*
 * Holds a daily schedule as a repeat mode, hour and minute, and converts it to and from a
 * six-field expression of the form "minute hour * * * repeatKey". The string constructor parses
 * through the inner Crontab and then maps its repeat key to an index into repeatKeys. toExpression
 * goes the other way: it builds a Crontab from the current fields and prints it.
 */
package com.quavarel.mobile.sdk.relation;

import android.text.TextUtils;

import com.quavarel.mobile.sdk.log.LogManager;

/**
 * 计划的数据模型
 *
 */
public class CronSchedule {
	/**
	 * Indexed by repeatMode in the same order as repeatKeys, so index 1 gives the label for
	 * workday.
	 */
	public static String[] repeatLabels = {"每天", "仅工作日", "仅节假日"};
	public static String[] repeatKeys = {"everyday", "workday", "holiday"};

	private int repeatMode;
	private int hour;
	private int minute;

	public CronSchedule() {
		repeatMode = 0;
		hour = 18;
		minute = 0;
	}

	/**
	 * An expression that cannot be parsed, or whose key matches none of repeatKeys, falls back to
	 * mode 0 and the Crontab defaults of 18:00. For example, "30 7 * * * workday" gives mode 1,
	 * hour 7, minute 30.
	 */
	public CronSchedule(String expression) {
		Crontab ct = new Crontab(expression);
		if (repeatKeys[0].equals(ct.repeatKey)) {
			repeatMode = 0;
		} else if (repeatKeys[1].equals(ct.repeatKey)) {
			repeatMode = 1;
		} else if (repeatKeys[2].equals(ct.repeatKey)) {
			repeatMode = 2;
		} else {
			repeatMode = 0;
		}
		hour = ct.hour;
		minute = ct.minute;
	}

	public String getRepeatKey() {
		// A mode set outside 0..2 through setRepeatMode prints as "unknow" instead of failing on
		// the array index.
		return (repeatMode < 0 || repeatMode > 2) ? "unknow" : repeatKeys[repeatMode];
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setRepeatMode(int repeatMode) {
		this.repeatMode = repeatMode;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String toExpression() {
		Crontab ct = new Crontab(hour, minute, getRepeatKey());
		return ct.toString();
	}

	class Crontab {
		// 计划表达式为'00[分] 18[时] * * * everyday'
		public int minute = 0;
		public int hour = 18;
		private String dayOfMonth = "*";
		private String month = "*";
		private String dayOfWeek = "*";
		public String repeatKey = repeatKeys[0]; // everyday、workday、holiday

		Crontab(int hour, int minute, String repeatKey) {
			this.hour = hour;
			this.minute = minute;
			this.repeatKey = repeatKey;
		}

		/**
		 * Expressions with lists, ranges or steps keep the defaults. Only fields 0, 1 and 5 are
		 * read, and the middle three are always printed back as "*". A number that fails to parse
		 * stops reading there, so any field already read is kept.
		 */
		Crontab(String expression) {
			if (TextUtils.isEmpty(expression)
					|| expression.contains(",")
					|| expression.contains("-")
					|| expression.contains("/")) {
				return;
			}
			String[] param = expression.split(" ");
			if (param.length == 6) {
				try {
					this.minute = Integer.parseInt(param[0]);
					this.hour = Integer.parseInt(param[1]);
					this.repeatKey = param[5];
				} catch (Exception e) {
					LogManager.error("com.elife.mobile.ui.newscene.Crontab", "String转int失败：" + e);
				}
			}
		}

		@Override
		public String toString() {
			return minute + " " + hour + " " + dayOfMonth + " " + month + " " + dayOfWeek + " " + repeatKey;
		}
	}
}
