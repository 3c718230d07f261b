/**
 * Parses signed decimal text to an int, throwing NumberFormatException otherwise.
 */
public class StringUtil {

	public static int parseInt(String text) {
		return Integer.parseInt(text);
	}
}
