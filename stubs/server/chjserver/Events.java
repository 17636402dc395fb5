package chjserver;

/** Activities, enrolment, courses, maker school, workstations (area 5). */
public class Events {

	static void register(final Server s) {
	}
}
