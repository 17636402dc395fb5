package chjserver;

/** Agencies, platforms, ratings, experts, consulting forms, association pages (area 4). */
public class Agencies {

	static void register(final Server s) {
	}
}
