/*
 * Holds a mobile-number check; the argument must be non-null because matches is called on it.
 */
package plb.qdlcz.com.qmplb.tools;

public class Tools {

    /**
     * 验证手机号: 11位, 以13-19开头
     */
    public static boolean isMobileNO(String mobile) {
        return mobile.matches("^1[3-9]\\d{9}$");
    }
}
