/**
 * Mutable color channels, each zero until set or copied.
 */
public class RgbColor {
	public int r=0;
	public int g=0;
	public int b=0;

	/**
	 * Overwrites all channels from source, returning this for chaining.
	 */
	public RgbColor Copy(final RgbColor source) {
		this.r = source.r;
		this.g = source.g;
		this.b = source.b;
		return this;
	}

}
