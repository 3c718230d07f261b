public class StringUtil {

	public static int parseInt(String text) {
		return Integer.parseInt(text);
	}

	/**
	 * Returns the character's code; callers cast it back to char.
	 */
	public static int charAt(String text, int index) {
		return text.charAt(index);
	}
}
