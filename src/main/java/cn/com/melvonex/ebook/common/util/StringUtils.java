package cn.com.melvonex.ebook.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * String checks and the option-set arithmetic of the multiple-choice marking.
 */
public class StringUtils {

    private static final Pattern URL = Pattern.compile("^https?://[\\w.-]+(:\\d{1,5})?(/\\S*)?$", Pattern.CASE_INSENSITIVE);

    /**
     * An http or https address with a host, an optional port and an optional path, e.g.
     * "http://192.168.1.10:80/wkt".
     */
    public static boolean isURL(String text) {
        return text != null && URL.matcher(text).matches();
    }

    /**
     * A question link packed as "path;URL-encoded name;size in bytes", e.g.
     * "http://h/a.pdf;a.pdf;47091"; any other link is an ordinary web address.
     */
    public static boolean isResourceLink(String url) {
        String[] parts = url.split(";");
        return parts.length >= 3 && parts[2].matches("\\d+");
    }

    /**
     * The entries of a that are also in b, each once, in a's order. Entries are compared as they
     * are (no trimming). Never null.
     */
    public static String[] intersect(String[] a, String[] b) {
        Set<String> inB = toSet(b);
        Set<String> result = new LinkedHashSet<>();
        if (a != null) {
            for (String s : a) {
                if (inB.contains(s)) {
                    result.add(s);
                }
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * The entries of a that are not in b, each once, in a's order. Never null.
     */
    public static String[] minus(String[] a, String[] b) {
        Set<String> inB = toSet(b);
        List<String> result = new ArrayList<>();
        if (a != null) {
            for (String s : a) {
                if (!inB.contains(s) && !result.contains(s)) {
                    result.add(s);
                }
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * Whether two comma-separated option lists hold the same picks in any order, e.g. "3,1" and
     * "1,3".
     */
    public static boolean sameSelects(String first, String second) {
        String[] a = first.split(",");
        String[] b = second.split(",");
        Arrays.sort(a);
        Arrays.sort(b);
        return Arrays.equals(a, b);
    }

    private static Set<String> toSet(String[] array) {
        Set<String> set = new LinkedHashSet<>();
        if (array != null) {
            for (String s : array) {
                set.add(s);
            }
        }
        return set;
    }
}
