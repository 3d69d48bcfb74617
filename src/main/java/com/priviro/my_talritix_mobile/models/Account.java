/*
 * Plain holder of one account's fields with no logic; every value is a string except the numeric
 * id.
 */
package com.priviro.my_talritix_mobile.models;

/**
 * The user's account: one row of the accounts table. dateOfBirth is ddMMyyyy; agree is the promotion consent.
 */
public class Account {
	/**
	 * Has a setter but no getter here, so the id can be stored but not read back through this
	 * class.
	 */
	private long id;
	private String name;
	private String handphone;
	private String email;
	private String dateOfBirth;
	private String lastUsed;
	private String agree;
	/**
	 * No setter exists for gcmid or token, so on a new Account their getters return null.
	 */
	private String gcmid;
	private String token;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHandphone() {
		return handphone;
	}

	public void setHandphone(String handphone) {
		this.handphone = handphone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getLastUsed() {
		return lastUsed;
	}

	public void setLastUsed(String lastUsed) {
		this.lastUsed = lastUsed;
	}

	public String getAgree() {
		return agree;
	}

	public void setAgree(String agree) {
		this.agree = agree;
	}

	public String getGcmid() {
		return gcmid;
	}

	public String getToken() {
		return token;
	}
}
