package chjserver;

/** Policies, patents, IP trust, corridor policies, training courses (area 3). */
public class Policy {

	static void register(final Server s) {
	}
}
