package chjserver;

/** Personal centre: profiles, enterprise statistics, mail, the "my ..." lists (area 2). */
public class MyCentre {

	static void register(final Server s) {
	}
}
