package chjserver;

/** Home tab, banners, news and announcements, site-wide search (area 1). */
public class Home {

	static void register(final Server s) {
	}
}
