package chjserver;

/** Equipment lease: needs, supplies, applications, service platforms (area 6). */
public class Equipment {

	static void register(final Server s) {
	}
}
