/*
 * Converts chat text between bracketed face tags and HTML img tags that carry a code attribute,
 * using the emoji map held by ImApp as the shared lookup table. formatFaceTags turns a known tag
 * such as [a,f12] into <img code="12"/>. restoreFaceTags reverses this by putting f in front of
 * the code and searching the map keys for a matching suffix. hasAttribute and getAttribute inspect
 * img tags for any named attribute.
 */
package app.network;

import com.calderio.tax.ImApp;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmojiParser {
    /**
     * Matches the shortest run of non-whitespace between square brackets; group 0 keeps the
     * brackets, which is the form looked up as a map key.
     */
    public static final Pattern FACE_TAG_PATTERN = Pattern
            .compile("\\[(\\S+?)\\]");
    public static String IMG_CODE_REGEX = "<img[^>]+code\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
    /**
     * Captures the attribute value lazily up to the first quote, closing angle bracket or
     * whitespace, so code="12"/> yields 12.
     */
    public static String CODE_ATTR_REGEX = "code\\s*=\\s*\"?(.*?)(\"|>|\\s+)";

    public static String restoreFaceTags(String msg) {
        Pattern imgPattern = Pattern.compile(IMG_CODE_REGEX,
                Pattern.CASE_INSENSITIVE);
        Matcher imgMatcher = imgPattern.matcher(msg);

        while (imgMatcher.find()) {
            String imgTag = imgMatcher.group(0);

            Pattern codePattern = Pattern.compile(CODE_ATTR_REGEX);
            Matcher codeMatcher = codePattern.matcher(imgTag);

            // Each map key is compared by the text between its first comma and its last character.
            // For key [a,f12] and code 12, the candidate f12 equals that part of the key, and the
            // whole img tag is replaced by [a,f12].
            while (codeMatcher.find()) {
                String code = "f" + codeMatcher.group(1);
                if (!code.equals("")) {
                    Set<java.util.Map.Entry<String, String>> set = ImApp
                            .getInstance().getEmojiMap().entrySet();
                    for (java.util.Map.Entry<String, String> entry : set) {
                        String key = entry.getKey();
                        if (key.contains(",")) {
                            String keyCode = key.substring(key.indexOf(",") + 1,
                                    key.length() - 1);
                            if (code.equals(keyCode)) {
                                msg = msg.replaceAll(imgMatcher.group(0), key);
                            }
                        }
                    }
                }
            }
        }
        return msg;
    }

    /**
     * Formats messages with HTML strings for smileys.
     * 
     * @return formated message
     */
    public static String formatFaceTags(String msg, boolean isImage) {
        if (msg == null)
            return "";

        if (msg.startsWith("[") && msg.endsWith("]")) {
            // A message that is exactly one tag gets a trailing space before matching.
            msg += " ";
        }

        Matcher m = FACE_TAG_PATTERN.matcher(msg);
        // The matcher keeps scanning the original text while msg is rebuilt, and each tag it finds
        // is replaced in the latest string.
        while (m.find()) {
            String replacement = null;
            String code = m.group(0);
            Map<String, String> map = ImApp.getInstance().getEmojiMap();

            if (map.containsKey(code)) {
                if (isImage) {
                    // Skips the comma and the character after it, so [a,f12] becomes <img
                    // code="12"/>.
                    replacement = "<img code=\""
                            + code.substring(code.indexOf(",") + 2,
                                    code.length() - 1) + "\"/>";
                    msg = msg.replace(code, replacement);
                } else {
                    // Without images, the part from the comma onward is removed, so [a,f12]
                    // becomes [a].
                    msg = msg.replaceAll(code.substring(code.indexOf(","),
                            code.length() - 1), "");
                }
            }
        }

        return msg;
    }

    public static boolean hasAttribute(String msg, String attribute) {
        // The attribute name is spliced into both patterns as regex text. The outer pattern only
        // matches img tags whose attribute has a quoted, non-empty value.
        Pattern imgPattern = Pattern.compile(
                "<img[^>]+" + attribute + "\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>",
                Pattern.CASE_INSENSITIVE);
        Matcher imgMatcher = imgPattern.matcher(msg);

        while (imgMatcher.find()) {
            String imgTag = imgMatcher.group(0);

            Pattern codePattern = Pattern.compile(attribute + "\\s*=\\s*\"?(.*?)(\"|>|\\s+)");
            Matcher codeMatcher = codePattern.matcher(imgTag);

            while (codeMatcher.find()) {
                return true;
            }
        }
        
        return false;
    }
    
    public static String getAttribute(String msg, String attribute) {
        Pattern imgPattern = Pattern.compile(
                "<img[^>]+" + attribute + "\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>",
                Pattern.CASE_INSENSITIVE);
        Matcher imgMatcher = imgPattern.matcher(msg);

        String result = "";
        // When several img tags match, the value from the last one wins, and the result stays
        // empty if none match. A code value gets the same f prefix that restoreFaceTags uses.
        while (imgMatcher.find()) {
            String imgTag = imgMatcher.group(0);

            Pattern codePattern = Pattern.compile(attribute
                    + "\\s*=\\s*\"?(.*?)(\"|>|\\s+)");
            Matcher codeMatcher = codePattern.matcher(imgTag);

            while (codeMatcher.find()) {
                String code;
                if (attribute.equals("code")) {
                    code = "f" + codeMatcher.group(1);
                } else {
                    code = codeMatcher.group(1);
                }
                result = code;
            }
        }
        
        return result;
    }
}
