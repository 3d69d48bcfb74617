/*
 * Validates a dotted numeric version at construction and orders versions numerically part by part,
 * treating absent trailing parts as 0.
 */
package com.priviro.my_talritix_mobile.widget;

/**
 * A dotted version number such as "1.2.10", compared part by part as numbers; missing parts count as 0.
 */
public class Version implements Comparable<Version> {

	private final String version;

	public Version(String version) {
		if (version == null || !version.trim().matches("[0-9]+(\\.[0-9]+)*")) {
			throw new IllegalArgumentException("Invalid version format: " + version);
		}
		this.version = version.trim();
	}

	@Override
	public int compareTo(Version that) {
		String[] thisParts = version.split("\\.");
		String[] thatParts = that.version.split("\\.");
		// Example: 1.10 against 1.9 compares 10 to 9 and returns 1; 1.2 against 1.2.0 pads the
		// shorter with 0 and returns 0.
		for (int i = 0; i < Math.max(thisParts.length, thatParts.length); i++) {
			int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
			int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
			if (thisPart != thatPart) {
				return thisPart < thatPart ? -1 : 1;
			}
		}
		return 0;
	}
}
