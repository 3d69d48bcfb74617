package com.priviro.my_talritix_mobile.models;

/**
 * A row of the version table.
 */
public class Version {
	private final String name;

	public Version(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
