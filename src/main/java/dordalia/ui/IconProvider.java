package dordalia.ui;

import java.awt.Image;
import java.io.InputStream;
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

	private static String getResourceName(final IconKey key) {
		return "icons/" + key.name().toLowerCase() + ".png";
	}
}
