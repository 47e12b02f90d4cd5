package com.evreno.core.commons.model;

/**
 * One column of an insert or update: its name, its value, whether the value is an addCal delta,
 * and whether it is the last of the list.
 */
public class KeyValuePair {

	private String key;

	private Object value;

	private boolean addCal;

	private boolean last;

	public KeyValuePair(String key, Object value) {
		this(key, value, false);
	}

	public KeyValuePair(String key, Object value, boolean addCal) {
		this.key = key;
		this.value = value;
		this.addCal = addCal;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public boolean isAddCal() {
		return addCal;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}
}
