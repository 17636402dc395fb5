package chjserver;

/** Finance: loans, credit products, applications, alliance (area 7). */
public class Finance {

	static void register(final Server s) {
	}
}
