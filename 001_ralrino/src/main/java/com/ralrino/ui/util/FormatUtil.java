package com.ralrino.ui.util;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FormatUtil {

    private static TreeMap<Character, String> escapeChars = new TreeMap<Character, String>();
    private static Map<String, String> acceptedTags;

    static {
        escapeChars.put('\n', "<br/>");
        escapeChars.put('<', "&lt;");
        escapeChars.put('>', "&gt;");

        acceptedTags = new HashMap<String, String>();
        acceptedTags.put("<b>", "</b>");
        acceptedTags.put("<u>", "</u>");
        acceptedTags.put("<i>", "</i>");
    }

    /**
     * Escape specials characters to HTML code
     */
    public static String escape(String text) {

        // Descending key order replaces '>' and '<' before '\n', so the "<br/>" produced for
        // newlines is not escaped again. None of these keys is special in a regex.
        for (Character key : escapeChars.descendingKeySet()) {
            text = text.replaceAll(key.toString(), escapeChars.get(key));
        }

        return text;
    }

    /**
     * Escape all but the whitelisted HTML tags<br/>
     * Note: Unaccepted tags remains visible
     */
    public static String escapeWithTags(String text) {
        text = escape(text);
        for (String openTag : acceptedTags.keySet()) {
            String closeTag = acceptedTags.get(openTag);

            String escapedOpenTag = escape(openTag);
            String escapedCloseTag = escape(closeTag);
            // Pairs the first escaped open tag with the last escaped close tag, so the outermost
            // pair is restored first. For example, "&lt;b&gt;x&lt;/b&gt;" becomes "<b>x</b>". A
            // tag without a partner stays escaped.
            while (text.contains(escapedOpenTag) && text.contains(escapedCloseTag)) {
                int lastIndex = text.lastIndexOf(escapedCloseTag);
                text = (text.substring(0, lastIndex) + closeTag + text.substring(lastIndex + escapedCloseTag.length())).replaceFirst(escapedOpenTag,
                        openTag);
            }
        }
        return text;
    }

    /**
     * Returns a string without html/xml tags
     */
    public static String removeTags(String text) {
        // Lazily removes the shortest "<...>" that holds no other '<', so "a<b>c" gives "ac".
        return text.replaceAll("<[^<]+?>", "");
    }
}
