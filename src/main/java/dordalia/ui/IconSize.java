package dordalia.ui;

/**
 * Icon sizes offered by the IconProvider, each with its edge length in pixels.
 */
public enum IconSize {
	ID_ICON_SIZE_S(16), ID_ICON_SIZE_M(24), ID_ICON_SIZE_L(32), ID_ICON_SIZE_XL(48), ID_ICON_SIZE_XXL(64), ID_ICON_SIZE_128(128);

	private final int pixels;

	IconSize(int pixels) {
		this.pixels = pixels;
	}

	public int getPixels() {
		return pixels;
	}
}
