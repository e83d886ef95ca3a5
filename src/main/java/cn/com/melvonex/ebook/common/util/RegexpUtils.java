package cn.com.melvonex.ebook.common.util;

import java.util.regex.Pattern;

/**
 * Checks of typed text.
 */
public class RegexpUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * An 11-digit mainland mobile number starting 13-19.
     */
    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    /**
     * A dotted IPv4 address, each number 0-255.
     */
    public static boolean isIP(String text) {
        return text != null && IP.matcher(text).matches();
    }
}
