package dordalia.ui;

import java.awt.Image;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads the program's icons from the resources beside this class and scales them to the asked
 * size. Icons are cached per key and size.
 */
public class IconProvider {

	private static final IconProvider instance = new IconProvider();

	private final Map<String, ImageIcon> cache = new HashMap<>();

	public static IconProvider getInstance() {
		return instance;
	}

	public synchronized ImageIcon getIcon(final IconKey key, final IconSize size) {
		return cache.computeIfAbsent(key + "/" + size, k -> {
			final URL url = IconProvider.class.getResource(getResourceName(key));
			final Image image = new ImageIcon(url).getImage();
			return new ImageIcon(image.getScaledInstance(size.getPixels(), size.getPixels(), Image.SCALE_SMOOTH));
		});
	}

	public ImageIcon createIcon(final IconKey key, final IconSize size) {
		return getIcon(key, size);
	}

	/**
	 * The icon's PNG data, as it is stored.
	 */
	public InputStream getIconStream(final IconKey key, final IconSize size) {
		return IconProvider.class.getResourceAsStream(getResourceName(key));
	}

	/**
	 * The icon's address: its resource, with the edge length in pixels as the fragment.
	 */
	public String getIconUrl(final IconKey key, final IconSize size) {
		return IconProvider.class.getResource(getResourceName(key)) + "#" + size.getPixels();
	}

	/**
	 * The icon at an address given by getIconUrl, scaled to the size it names.
	 */
	public synchronized ImageIcon getIcon(final String url) {
		return cache.computeIfAbsent(url, k -> {
			try {
				final URL address = new URL(url);
				final int pixels = Integer.parseInt(address.getRef());
				final Image image = new ImageIcon(address).getImage();
				return new ImageIcon(image.getScaledInstance(pixels, pixels, Image.SCALE_SMOOTH));
			} catch (final MalformedURLException e) {
				throw new IllegalArgumentException(url, e);
			}
		});
	}

	public Image getImage(final String url) {
		return getIcon(url).getImage();
	}

	private static String getResourceName(final IconKey key) {
		return "icons/" + key.name().toLowerCase() + ".png";
	}
}
