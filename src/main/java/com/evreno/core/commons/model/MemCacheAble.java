/*
 * Declares three callbacks: after an insert, an update and a delete.
 */
package com.evreno.core.commons.model;

public interface MemCacheAble {

	void afterInsert();

	void afterUpdate();

	void afterDelete();

}
