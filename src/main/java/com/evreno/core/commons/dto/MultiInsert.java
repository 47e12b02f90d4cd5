/*
 * Carries a target table name and the records for it, given either as an array or as a list.
 */
package com.evreno.core.commons.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MultiInsert<T> {

	private String tableName;

	private T[] recordsArray;
	private List<T> recordsList;

	public void setVoArray(T[] recordsArray) {
		this.recordsArray = recordsArray;
	}

	/**
	 * Returns a list set with setVoList as is. Otherwise it wraps the array once and caches the
	 * result, so later setVoArray calls are ignored. With neither set, it returns an empty
	 * immutable list.
	 */
	public Iterable<T> getVos() {
		if (recordsList == null) {
			if (recordsArray != null) {
				recordsList = Arrays.asList(recordsArray);
			} else {
				recordsList = Collections.emptyList();
			}
		}
		return recordsList;
	}

	public void setVoList(List<T> list) {
		this.recordsList = list;
	}

	public String getTableName() {
		return tableName;
	}

	public String getTablename() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String toString() {
		return "tableName:" + tableName + ",array:" + Arrays.toString(recordsArray) + ",list:" + recordsList;
	}

}
