/*
 * Holds a list and an id-keyed map of BaseVO items; each has its own setter, and nothing checks
 * that the two agree. empty() returns one shared instance whose getters give immutable empty
 * collections and whose setters throw UnsupportedOperationException.
 */
package com.evreno.core.commons.newstore;

import com.evreno.core.commons.model.BaseVO;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CommonCache<T extends BaseVO> implements Serializable {

	private static final long serialVersionUID = -7004726303591185442L;
	
	/*
	 * 不可修改的空缓存
	 */
	private static final CommonCache<BaseVO> EMPTY = new CommonCache<BaseVO>() {

		private static final long serialVersionUID = 4189283617511789991L;

		@Override
		public List<BaseVO> getAll() {
			return Collections.emptyList();
		}

		@Override
		public Map<Integer, BaseVO> getIdMap() {
			return Collections.emptyMap();
		}

		@Override
		public void setAll(List<BaseVO> all) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void setIdMap(Map<Integer, BaseVO> idMap) {
			throw new UnsupportedOperationException();
		}
	};
	
	@SuppressWarnings("unchecked")
	public static final <T extends BaseVO> CommonCache<T> empty() {
		
		// The unchecked cast is sound because EMPTY never holds any element and cannot be filled.
		return (CommonCache<T>) EMPTY;
	}

	/**
	 * Null until setAll is called.
	 */
	private List<T> all;

	private Map<Integer, T> idMap;

	public List<T> getAll() {
		return all;
	}

	public Map<Integer, T> getIdMap() {
		return idMap;
	}

	public void setAll(List<T> all) {
		this.all = all;
	}

	public void setIdMap(Map<Integer, T> idMap) {
		this.idMap = idMap;
	}
}
