// Stand-in for tw.com.dotmore.tools.Utils (the maker's own library, not available here): only isNull,
// the one member the app calls.
package tw.com.dotmore.tools;

public class Utils {
    private Utils() {
    }

    /** True for null, "" and text of only whitespace. */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }
}
