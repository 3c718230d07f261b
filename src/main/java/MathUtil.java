public class MathUtil {

	public static float toFloat(int value) {
		return (float) value;
	}

	/**
	 * Truncates toward zero.
	 */
	public static int toInt(float value) {
		return (int) value;
	}
}
