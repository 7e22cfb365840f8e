/*
 * Static parameter validators that throw MessageException with a formatted Chinese message when a
 * value is missing, out of range or not allowed, plus the nested Strings helper that fills {n} or
 * {key} placeholders and EnumUtils for identity membership tests. User-facing failures pass
 * through createException, which formats the template with Strings.formats and tags it STATS_ERR.
 * Misuse by the caller, such as a missing min or max or an unsupported number type, throws plain
 * RuntimeException instead.
 */
package com.fenveno.core.app.system.utils;

import com.jfinal.plugin.activerecord.Record;
import com.fenveno.core.app.system.app.exception.MessageException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Param {

	/**
	 * Same as the full check, without a regex.
	 */
	public static void checkString(
			String str, String name,
			boolean allowNull, int min, int max) {
		checkString(str, name, allowNull, min, max, null, null);
	}

	/**
	 * Null passes only when allowNull is set, and then skips the regex. A blank string, spaces
	 * included, fails only when min > 0 and otherwise still meets the regex. Other strings are
	 * measured by their untrimmed length.
	 */
	public static void checkString(String str, String printName, boolean allowNull, int min,
								   int max, String regex, String regexMsg) {
		if (str == null) {
			if (!allowNull) {
				throw createException("请填写{1}", printName);
			}
			return;
		} else if (Strings.isEmpty(str)) {
			if (min > 0) {
				throw createException("请填写{1}", printName);
			}
		} else {
			int len = str.length();
			// When min equals max the exact-count message wins: with min = max = 11 a 10-character
			// value gives "需要填写11个字符" after printName.
			if (min == max && len != min)
				throw createException("{1}需要填写{2}个字符", printName, min);
			if (len < min) {
				throw createException("{1}至少填写{2}个字符", printName, min);
			}
			// Example: max 20 and length 23 report 3 characters over.
			if (len > max) {
				throw createException("{1}不能超过{2}个字符（已超出{3}个字符）",
						printName, max, len - max);
			}
		}

		// regexMsg fills {2}; the whole string must match, as Pattern.matches anchors both ends.
		if (regex != null && !Pattern.matches(regex, str)) {
			throw createException("{1}不符合规则：{2}", printName, regexMsg);
		}
	}

	/**
	 * A null collection is accepted only with allowNull; a non-null one must hold min to max
	 * elements, both inclusive.
	 */
	public static void checkCollection(
			Collection<?> coll, String unitName, boolean allowNull, int min,
			int max, String printName) {
		if (coll == null) {
			if (!allowNull) {
				throw createException("至少需要{1}{2}", printName, unitName);
			}
		} else if (coll.size() < min) {
			throw createException("至少需要{1}{2}{3}", min, printName, unitName);
		} else if (coll.size() > max) {
			throw createException("最多只可{1}{2}{3}", max, printName, unitName);
		}
	}


	/**
	 * Throws when obj is null, with printName as the whole message; no arguments are passed, so
	 * any placeholders in it stay as written.
	 */
	public static void checkNull(Object obj, String printName) {
		if (obj == null) {
			throw createException(printName);
		}
	}

	/**
	 * The reverse of checkNull: fails whenever obj is present.
	 */
	public static void checkNotNull(Object obj, String printName) {
		if (obj != null) {
			throw createException(printName);
		}
	}

	/**
	 * Fails when condition is true; checkIfNotTrue below fails when it is false.
	 */
	public static void checkIfTrue(boolean condition, String printName) {
		if (condition) {
			throw createException(printName);
		}
	}

	public static void checkIfNotTrue(boolean condition, String printName) {
		if (!condition) {
			throw createException(printName);
		}
	}

	/**
	 * Builds the message from the parameter name, for example "缺少参数: id".
	 */
	public static void checkNullMissingParams(Object obj, String paramName) {
		if (obj == null) {
			throw createException("缺少参数: " + paramName);
		}
	}

	/**
	 * Raises a plain RuntimeException rather than MessageException, so it carries no STATS_ERR
	 * tag.
	 */
	public static void checkNullWithRuntimException(Object obj, String printName) {
		if (obj == null) {
			throw new RuntimeException(printName);
		}
	}

	/**
	 * Zero, negatives and null are all rejected; the message echoes the value, e.g. "参数无效: page =
	 * 0".
	 */
	public static void checkValidIntegerParams(Integer num, String paramName) {
		if (num == null || num <= 0) {
			throw createException("参数无效: " + paramName + " = " + num);
		}
	}

	public static void checkValidInteger(Integer num, String printName) {
		if (num == null || num <= 0) {
			throw createException(printName);
		}
	}

	/**
	 * Long counterpart of checkValidIntegerParams.
	 */
	public static void checkValidLongParams(Long num, String paramName) {
		if (num == null || num <= 0L) {
			throw createException("参数无效: " + paramName + " = " + num);
		}
	}

	public static void checkValidLong(Long num, String printName) {
		if (num == null || num <= 0L) {
			throw createException(printName);
		}
	}

	/**
	 * The comparison type is chosen from num's runtime class and min and max are converted to it,
	 * so checkInteger(5, "数量", false, 1, 3) compares ints and throws "数量不能大于3", a null unitName
	 * becoming empty text. Only Integer, Float, Long, Double and Short are handled; other Number
	 * types throw RuntimeException. min and max are checked for null only when num is present.
	 */
	public static <T extends Number> void checkNumber(T num, String printName, boolean
			allowNull, T min, T max, String unitName) {
		if (num == null) {
			if (!allowNull) {
				throw createException("请填写{1}", printName);
			}
		} else {
			if (min == null) {
				throw new RuntimeException("请传入参数：min");
			}
			if (max == null) {
				throw new RuntimeException("请传入参数：max");
			}
			boolean lessThanMin = false;
			boolean greaterThanMax = false;
			if (Integer.class.isAssignableFrom(num.getClass()) || int.class.isAssignableFrom(num.getClass())) {
				lessThanMin = num.intValue() < min.intValue();
				greaterThanMax = num.intValue() > max.intValue();
			} else if (Float.class.isAssignableFrom(num.getClass()) || int.class.isAssignableFrom(num.getClass())) {
				lessThanMin = num.floatValue() < min.floatValue();
				greaterThanMax = num.floatValue() > max.floatValue();
			} else if (Long.class.isAssignableFrom(num.getClass()) || int.class.isAssignableFrom(num.getClass())) {
				lessThanMin = num.longValue() < min.longValue();
				greaterThanMax = num.longValue() > max.longValue();
			} else if (Double.class.isAssignableFrom(num.getClass()) || int.class.isAssignableFrom(num.getClass())) {
				lessThanMin = num.doubleValue() < min.doubleValue();
				greaterThanMax = num.doubleValue() > max.doubleValue();
			} else if (Short.class.isAssignableFrom(num.getClass()) || int.class.isAssignableFrom(num.getClass())) {
				lessThanMin = num.shortValue() < min.shortValue();
				greaterThanMax = num.shortValue() > max.shortValue();
			} else
				throw new RuntimeException("不支持的类型：" + num.getClass().getName());
			// Bounds are inclusive: a value equal to min or max passes.
			if (lessThanMin) {
				throw createException("{1}不能少于{2}{3}", printName, min, unitName);
			} else if (greaterThanMax) {
				throw createException("{1}不能大于{2}{3}", printName, max, unitName);
			}
		}
	}

	public static <T extends Number> void checkNumber(T num, String printName, boolean
			allowNull, T min, T max) {
		checkNumber(num, printName, allowNull, min, max, null);
	}

	/**
	 * These typed wrappers box the primitive bounds to num's type and omit the unit text.
	 */
	public static void checkInteger(Integer num, String printName, boolean
			allowNull, int min, int max) {
		checkNumber(num, printName, allowNull, min, max);
	}

	public static void checkLong(Long num, String printName, boolean
			allowNull, long min, long max) {
		checkNumber(num, printName, allowNull, min, max);
	}

	public static void checkDouble(Double num, String printName, boolean
			allowNull, double min, double max) {
		checkNumber(num, printName, allowNull, min, max);
	}

	public static void checkFloat(Float num, String printName, boolean
			allowNull, float min, float max) {
		checkNumber(num, printName, allowNull, min, max);
	}

	/**
	 * Checks a start-end pair; either end missing is judged by allowNull alone. The runtime type
	 * of start decides how all four values are compared.
	 */
	public static <T extends Number> void checkNumberRange(T start, T end,
														   String printName, boolean allowNull, T min, T max, boolean allowEqual, String unitName) {
		if (start == null) {
			if (!allowNull) {
				throw createException("请填写{1}", printName);
			}
		} else if (end == null) {
			if (!allowNull) {
				throw createException("请填写{1}", printName);
			}
		} else {
			if (min == null) {
				throw new RuntimeException("请传入参数：min");
			}
			if (max == null) {
				throw new RuntimeException("请传入参数：max");
			}
			boolean startEqualsEnd = false;
			boolean startBigThanEnd = false;
			boolean startEndOutRange = false;
			Class<?> type = start.getClass();

			if (Integer.class.isAssignableFrom(type) || int.class.isAssignableFrom(type)) {
				startEqualsEnd = start.intValue() == end.intValue();
				startBigThanEnd = start.intValue() > end.intValue();
				startEndOutRange = start.intValue() < min.intValue()
						|| start.intValue() > max.intValue()
						|| end.intValue() < min.intValue()
						|| end.intValue() > max.intValue();
			} else if (Float.class.isAssignableFrom(type) || int.class.isAssignableFrom(type)) {
				startEqualsEnd = start.floatValue() == end.floatValue();
				startBigThanEnd = start.floatValue() > end.floatValue();
				startEndOutRange = start.floatValue() < min.floatValue()
						|| start.floatValue() > max.floatValue()
						|| end.floatValue() < min.floatValue()
						|| end.floatValue() > max.floatValue();
			} else if (Long.class.isAssignableFrom(type) || int.class.isAssignableFrom(type)) {
				startEqualsEnd = start.longValue() == end.longValue();
				startBigThanEnd = start.longValue() > end.longValue();
				startEndOutRange = start.longValue() < min.longValue()
						|| start.longValue() > max.longValue()
						|| end.longValue() < min.longValue()
						|| end.longValue() > max.longValue();
			} else if (Double.class.isAssignableFrom(type) || int.class.isAssignableFrom(type)) {
				startEqualsEnd = start.doubleValue() == end.doubleValue();
				startBigThanEnd = start.doubleValue() > end.doubleValue();
				startEndOutRange = start.doubleValue() < min.doubleValue()
						|| start.doubleValue() > max.doubleValue()
						|| end.doubleValue() < min.doubleValue()
						|| end.doubleValue() > max.doubleValue();
			} else if (Short.class.isAssignableFrom(type) || int.class.isAssignableFrom(type)) {
				startEqualsEnd = start.shortValue() == end.shortValue();
				startBigThanEnd = start.shortValue() > end.shortValue();
				startEndOutRange = start.shortValue() < min.shortValue()
						|| start.shortValue() > max.shortValue()
						|| end.shortValue() < min.shortValue()
						|| end.shortValue() > max.shortValue();
			} else
				throw new RuntimeException("不支持的类型：" + type.getName());
			// The outcomes are exclusive and ordered: equal ends are judged only by allowEqual,
			// then start > end, then any end outside min..max. Example: start 5, end 3 gives
			// "开始{1}不能大于结束{1}" with both {1} filled by printName.
			if (startEqualsEnd) {
				if (!allowEqual) {
					throw createException("开始{1}不能等于结束{1}", printName);
				}
			} else if (startBigThanEnd) {
				throw createException("开始{1}不能大于结束{1}", printName);
			} else if (startEndOutRange) {
				// Example: printName 价格, min 0, max 100, unit 元 gives "价格的取值范围应该介于0至100元之间".
				throw createException("{1}的取值范围应该介于{2}至{3}{4}之间",
						printName, min, max, unitName);
			}
		}
	}

	/**
	 * A null value passes only when nullable; otherwise it must be one of enums by identity. A
	 * non-member raises a plain RuntimeException listing the allowed values, and an empty enums
	 * list rejects every non-null value.
	 */
	@SafeVarargs
	public static final <T extends Enum<T>> void checkEnum(T enum1,
														   String printName, boolean nullable, T... enums) {
		if (enum1 == null) {
			if (!nullable) {
				throw createException("请选择 {1}", printName);
			}
		} else if (!EnumUtils.has(enums, enum1)) {
			throw new RuntimeException(
					printName + " 只能是如下的值之一：" + Arrays.toString(enums));
		}
	}

	/**
	 * Collection form of the same check.
	 */
	public static final <T extends Enum<T>> void checkEnum(T enum1,
														   String printName, boolean nullable, Collection<T> enums) {
		if (enum1 == null) {
			if (!nullable) {
				throw createException("请选择 {1}", printName);
			}
		} else if (!EnumUtils.has(enums, enum1)) {
			throw new RuntimeException(
					printName + " 只能是如下的值之一：" + enums);
		}
	}

	/**
	 * 校验经纬度
	 *
	 * @param lat      纬度
	 * @param lon      经度
	 * @param tips     校验消息
	 * @param nullable 是否允许为空
	 * @return 经纬度数组, 经纬度为空且允许为空时 return null
	 * @throws MessageException 经纬度校验消息
	 */
	public static double[] checkLocation(Double lat, Double lon, String tips, boolean nullable) {
		double[] loc;
		// Missing either coordinate yields null when nullable, else a MessageException with tips
		// as the message.
		if (lat == null || lon == null) {
			if (nullable) {
				loc = null;
			} else {
				throw createException(tips);
			}
		} else {
			checkDouble(lat, "纬度坐标", false, -90, 90);
			checkDouble(lon, "经度坐标", false, -180, 180);
			// Order is latitude then longitude; both bounds are inclusive, so (90, -180) is
			// accepted.
			loc = new double[]{lat, lon};
		}
		return loc;
	}

	/**
	 * Returns null for an empty list and the sole element for a single one; more than one throws
	 * with the size and contents. Unlike the rest of the class this is an instance method.
	 */
	protected <T> T getUniqueRecord(List<T> list) {
		if (list.isEmpty()) {
			return null;
		} else if (list.size() > 1) {
			throw new RuntimeException(
					"超出1条记录：实际记录数量=" + list.size() + ", 集合=" + list);
		} else
			return list.get(0);
	}

	/**
	 * Every MessageException here carries STATS_ERR; objects fill {1}, {2} and onward in order.
	 */
	private static MessageException createException(String msg, Object... objects) {
		String err = Strings.formats(msg, objects);
		return new MessageException(err, MessageException.STATS_ERR);
	}

	public static class Strings {

		/**
		 * Fills {column} placeholders from the record's column map.
		 */
		public static String formatsByRecord(String messageTemplate, Record record) {
			if ((messageTemplate == null) || (messageTemplate.length() == 0))
				return messageTemplate;
			return formatsByKey(messageTemplate, record.getColumns());
		}

		/**
		 * Each map key replaces every {key} in the template; keys absent from the template change
		 * nothing and placeholders with no matching key stay as written. A null or empty template
		 * is returned as is.
		 */
		public static String formatsByKey(String messageTemplate, Map<String,Object> data) {

			if ((messageTemplate == null) || (messageTemplate.length() == 0))
				return messageTemplate;

			String retString = messageTemplate;

			String value = "";
			for (String key : data.keySet()) {
				// Null values become empty text and Dates use yyyy-MM-dd HH:mm:ss. Other values
				// have backslashes and $ escaped so replaceAll inserts them literally instead of
				// reading them as group references.
				Object raw = data.get(key);
				if (raw == null) {
					value = "";
				} else if (Date.class.isAssignableFrom(raw.getClass())) {
					value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(raw);
				} else {
					value = raw.toString().replaceAll("\\\\", "\\\\\\\\")
							.replaceAll("\\$", "\\\\\\$");
				}
				retString = retString.replaceAll("\\{" + key + "\\}",
						value);
			}

			return retString;

		}

		/**
		 * Positional form: objects[0] fills {1}, objects[1] fills {2} and so on, at every
		 * occurrence. Example: formats("{1}至少填写{2}个字符", "密码", 6) gives "密码至少填写6个字符". Values are
		 * converted as in formatsByKey.
		 */
		public static String formats(String message, Object... objects) {
			if ((message == null) || (message.length() == 0))
				return message;
			String retString = message;
			for (int i = 0; i < objects.length; i++) {
				String str;
				if (objects[i] == null) {
					str = "";
				} else if (Date.class.isAssignableFrom(objects[i].getClass())) {
					str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(objects[i]);
				} else {
					str = objects[i].toString().replaceAll("\\\\", "\\\\\\\\")
							.replaceAll("\\$", "\\\\\\$");
				}
				retString = retString.replaceAll("\\{" + (i + 1) + "\\}", str);
			}
			return retString;
		}

		/**
		 * Null and whitespace-only strings count as empty.
		 */
		public static boolean isEmpty(String str) {
			if (str == null) {
				return true;
			}
			str = str.trim();
			return str.length() == 0;
		}
	}

	public static class EnumUtils {

		/**
		 * Compares by identity, which is exact for enum constants; false for a null or empty array
		 * or a null element.
		 */
		public static <T extends Enum<T>> boolean has(T[] childs, T e) {
			if (childs == null || childs.length == 0 || e == null)
				return false;
			for (T tmp : childs)
				if (e == tmp)
					return true;
			return false;
		}

		/**
		 * Collection form with the same rules.
		 */
		public static <T extends Enum<T>> boolean has(Collection<T> childs, T e) {
			if (childs == null || childs.size() == 0 || e == null)
				return false;
			for (T tmp : childs)
				if (e == tmp)
					return true;
			return false;
		}
	}
}
