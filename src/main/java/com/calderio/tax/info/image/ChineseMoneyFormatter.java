package com.calderio.tax.info.image;

/**
 * Turns a plain decimal digit string into uppercase Chinese currency wording.
 */
public final class ChineseMoneyFormatter{
	 private final static String DIGITS[] = { "零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌",
         "玖" };
 /**
  * Indexed by a digit's distance from the last integer digit: 0 is 圆, 4 is 万, 8 is 亿, 16 is 亿
  * again. This allows at most 17 integer digits.
  */
 private final static String UNITS[] = { "圆", "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿",
         "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿" };
 private final static String DECIMAL_UNITS[] = { "角", "分" };
 /**
  * 转换钱的大写字符提供公开访问权限
  *
  * @param str
  *            要转换的钱的小写的String
  * @return 大写钱的String
  */
 public static String toChineseCurrency(String str) {
     // Input must be digits with at most one '.', and no sign or separators. Any other character
     // makes parseInt throw.
     if (str.contains(".")) {
         // 分离出小数点左边和小数点右边
         int pointIndex = str.indexOf(".");
         int length = str.length();
         String integer = str.substring(0, pointIndex);
         String decimal = str.substring(pointIndex + 1, length);
         // 处理小数点左边
         String intResult = toChineseInteger(integer);
         // 整 is cut from the integer wording so fraction digits can follow. For example "12.34"
         // gives 壹拾贰圆叁角肆分.
         intResult = intResult.split("整")[0];
         StringBuilder result = new StringBuilder("");
         result.append(intResult);
         // 处理小数点右边
         char[] decimalArr = decimal.toCharArray();
         // The fraction may hold at most two digits. A nonzero third digit has no entry in
         // DECIMAL_UNITS.
         for (int i = 0; i < decimalArr.length; i++) {
             int index = Integer.parseInt("" + decimalArr[i]);
             if (index == 0) {
                 if (!result.toString().endsWith(DIGITS[0])) {
                     result.append(DIGITS[index]);
                 }
             } else {
                 result.append(DIGITS[index]);
                 result.append(DECIMAL_UNITS[i]);
             }
         }
         return result.toString();
     } else {
         return toChineseInteger(str);
     }
 }

 /**
  * 转换钱的大写字符
  *
  * @param str
  *            要转换的钱的小写的String
  * @return 大写钱的String
  */
 private static String toChineseInteger(String str) {
     try {
         // 存储大写钱的String
         StringBuilder chineseCurrency = new StringBuilder("");
         // 获取转换钱字符串的长度
         int length = str.length();
         // More than 17 digits throws. sneakyThrow rethrows this checked Exception without a
         // throws clause.
         if (length > UNITS.length)
             throw new Exception("\n只能处理亿万亿以内的数据(含亿万亿)!");
         // 获取小写钱的每一位
         char[] chars = str.toCharArray();
         for (int i = 0; i < chars.length; i++) {
             // 把小写钱的每一位转换成大写的
             int index = Integer.parseInt("" + chars[i]);
             int curIndex = length - 1 - i;
             // A run of zeros writes a single 零. A zero at a 万 or 亿 place whose group holds a
             // nonzero digit writes the unit instead, for example "100100" gives 壹拾万零壹佰圆整.
             if (index == 0) {
                 String head = chineseCurrency.toString().replaceAll(DIGITS[0] + "$", "");
                 if (curIndex % 4 == 0 && curIndex > 0 && head.length() > 0
                         && !head.endsWith(UNITS[8])) {
                     chineseCurrency.setLength(head.length());
                     chineseCurrency.append(UNITS[curIndex]);
                 } else if (!chineseCurrency.toString().endsWith(DIGITS[0])) {
                     chineseCurrency.append(DIGITS[index]);
                 }
             } else {
                 // At 仟 places (3, 7, 11, 15) the next higher unit is written first if absent and
                 // its group is not all zeros, and a trailing 零 is dropped before it. For example
                 // "10001000" gives 壹仟万壹仟圆整 and "100001000" gives 壹亿零壹仟圆整.
                 if (UNITS[curIndex].equals("仟")) {
                     String reStr = chineseCurrency.toString();
                     if (!reStr.endsWith(UNITS[curIndex + 1])
                             && reStr.length() > 0 && !reStr.endsWith(UNITS[8] + DIGITS[0])) {
                         if (reStr.endsWith(DIGITS[0])) {
                             chineseCurrency.deleteCharAt(chineseCurrency
                                     .length() - 1);
                         }
                         chineseCurrency.append(UNITS[curIndex + 1]);
                     }
                 }
                 // 并且在后面补上每一位对应的单位
                 chineseCurrency.append(DIGITS[index]).append(
                         UNITS[curIndex]);
             }
         }
         // A trailing 零 becomes 圆整. For example "100" gives 壹佰零, then 壹佰圆整.
         if (chineseCurrency.toString().endsWith(DIGITS[0])) {
             chineseCurrency.deleteCharAt(chineseCurrency.length() - 1);
             chineseCurrency.append("圆整");
         } else {
             chineseCurrency.append("整");
         }
         return chineseCurrency.toString();
     } catch (Throwable e) {
         throw sneakyThrow(e);
     }
 }

 // Rethrows any throwable, including checked ones, without declaring it
 @SuppressWarnings("unchecked")
 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
     // T is inferred as an unchecked type at the call site, so checked throwables pass through
     // undeclared.
     throw (T) thrown;
 }

}
