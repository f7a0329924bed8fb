/*
 * Serializable value holding a bypass's initiation time, expiration time and hardware address, as
 * sealed inside the encrypted file.
 */
package com.fenvetec.library.util;

import java.io.Serializable;
import java.util.GregorianCalendar;

public class BypassObject implements Serializable {

	/**
	 * Files are deserialized against this value, so changing it makes existing bypass files
	 * unreadable.
	 */
	private static final long serialVersionUID = 0L;

	private GregorianCalendar bypassExpiration;
	private GregorianCalendar bypassInitiation;

	private String bypassHardware;

	public BypassObject(GregorianCalendar bypassInitiation, GregorianCalendar bypassExpiration, String bypassHardware) {

		this.bypassInitiation = bypassInitiation;
		this.bypassExpiration = bypassExpiration;
		this.bypassHardware = bypassHardware;
	}

	public GregorianCalendar getBypassExpiration() {

		return bypassExpiration;
	}

	public String getBypassHardware() {

		return bypassHardware;
	}

	public GregorianCalendar getBypassInitiation() {

		return bypassInitiation;
	}

	/**
	 * Calls getTime on both calendars, so it throws NullPointerException if either one is null.
	 */
	@Override
	public String toString() {

		String string = "BypassObject(";
		string += "bypassInitiation=";
		string += bypassInitiation.getTime();
		string += ", bypassExpiration=";
		string += bypassExpiration.getTime();
		string += ", bypassHardware=";
		string += bypassHardware;
		string += ")";
		return string;
	}
}
