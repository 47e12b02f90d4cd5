/*
 * Base for records keyed by a Long id that build an ordered list of name/value pairs for a table
 * write. addCal queues numeric increments. buildFields merges them with property values read
 * through ModelUtil and keeps the result for getAllFields until destroyAllFields clears it.
 * Subclasses supply the table name and extra properties to leave out, and equals, hashCode and
 * compareTo go by id.
 */
package com.evreno.core.commons.model;

import com.evreno.core.commons.util.reflect.ModelUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * id is long
 */
public abstract class BaseVOLong implements Serializable, Comparable<BaseVOLong> {

	private static final long serialVersionUID = 1272147874420863444L;

	private static final transient Map<String, String> tableMap = new ConcurrentHashMap<String, String>();
	/**
	 * Holds the leave-out sets per concrete class name, filled lazily by banFields and shared
	 * across all instances.
	 */
	private static final transient Map<String, Set<String>> propertyEscapeMap = new ConcurrentHashMap<String, Set<String>>();
	private static final String[] escapeFields = new String[] { "class", "moduleTable", "escapeFields",
			"allFields", "allKeys", "allValues" };

	protected static final String[] defaultEscape = new String[] { "id" };

	private transient List<KeyValuePair> allFields;

	private transient String moduleTable;
	private transient String className;
	private transient Map<String, Object> calMap;

	protected Long id;

	protected String className() {
		if (className == null) {
			className = this.getClass().getName();
		}
		return className;
	}

	protected abstract String[] escape();

	protected abstract String table();

	/**
	 * The first call for a class unions escapeFields with escape(), ignoring a null result, and
	 * caches the set. The same set object is returned afterwards, so edits to it reach every
	 * instance of that class.
	 */
	public Set<String> banFields() {
		final String key = className();

		Set<String> ban = propertyEscapeMap.get(key);
		if (ban == null) {
			ban = new HashSet<String>();

			String[] es = escapeFields;
			if (es != null) {
				for (final String element : es) {
					ban.add(element);
				}
			}
			es = escape();
			if (es != null) {
				for (final String element : es) {
					ban.add(element);
				}
			}
			propertyEscapeMap.put(key, ban);
		}
		return ban;
	}

	public String[] fieldsList() {
		return ModelUtil.fieldsList(this.getClass(), banFields());
	}

	public Object propertyValue(final String name) {
		return ModelUtil.readValue(this, name);
	}

	private void checkCalMap() {
		if (calMap == null) {
			calMap = new HashMap<String, Object>();
		}
	}

	public void addCal(final String key, final int value) {
		checkCalMap();
		Integer o = (Integer) calMap.get(key);
		if (o == null) {
			o = 0;
		}
		calMap.put(key, o.intValue() + value);
	}

	/**
	 * Keeps a running total per key, e.g. 10L plus 5L gives 15L. The key must have been queued as
	 * long before, or the cast throws ClassCastException.
	 */
	public void addCal(final String key, final long value) {
		checkCalMap();
		Long o = (Long) calMap.get(key);
		if (o == null) {
			o = 0L;
		}
		calMap.put(key, o.longValue() + value);
	}

	public void addCal(final String key, final double value) {
		checkCalMap();
		Double o = (Double) calMap.get(key);
		if (o == null) {
			o = 0D;
		}
		calMap.put(key, o.doubleValue() + value);
	}

	/**
	 * Builds the pair list afresh: queued increments first, in HashMap order, then the named
	 * properties in the given order. Nulls are dropped unless allowNull is set, and so is any name
	 * that already has an increment. The list must end non-empty, and its final pair gets
	 * setLast(true).
	 */
	public void buildFields(final boolean allowNull, final String... keys) {
		allFields = new ArrayList<KeyValuePair>();
		if (calMap != null) {
			for (Map.Entry<String, Object> entry : calMap.entrySet()) {
				allFields.add(new KeyValuePair(entry.getKey(), entry.getValue(), true));
			}
		}

		for (String key : keys) {
			Object o = propertyValue(key);
			if ((allowNull || o != null) && (calMap == null || !calMap.containsKey(key))) {
				allFields.add(new KeyValuePair(key, o));
			}
		}

		// Increments are discarded here, before the empty check, so they do not survive the
		// exception below.
		calMap = null;
		if (allFields.isEmpty()) {
			throw new RuntimeException("you can not insert or update without fields");
		}
		allFields.get(allFields.size() - 1).setLast(true);
	}

	public void buildFields(final boolean allowNull) {
		buildFields(allowNull, fieldsList());
	}

	public void setModuleTable(String moduleTable) {
		this.moduleTable = moduleTable;
	}

	@EscapeInsert
	public String getModuleTable() {
		// Resolved once per instance: a value from setModuleTable wins, else the tableMap entry
		// for the class name, else table().
		if (moduleTable == null) {
			moduleTable = tableMap.get(className());
			if (moduleTable == null) {
				moduleTable = table();
			}
		}
		return moduleTable;
	}

	public Long getId() {
		return id;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	@EscapeInsert
	public List<KeyValuePair> getAllFields() {
		return allFields;
	}

	public void destroyAllFields() {
		allFields = null;
	}

	@Override
	public String toString() {
		try {
			// describe invokes all readable getters, and the escapeFields names are removed before
			// printing. Any failure gives the text null.
			final Map<?, ?> map = PropertyUtils.describe(this);
			for (final String s : escapeFields) {
				map.remove(s);
			}
			return map.toString();
		} catch (final Exception e) {
			e.printStackTrace();
			return "null";
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Id-less instances all hash to 31; otherwise the hash is 31 plus the Long hash of id.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Any BaseVOLong subclass passes, so two different subclasses sharing an id are equal.
		if (!(obj instanceof BaseVOLong)) {
			return false;
		}
		final BaseVOLong other = (BaseVOLong) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
			// Two id-less objects are equal only when compareFieldsWithoutId returns 0, which the
			// default always does.
			return compareFieldsWithoutId(other) == 0;
		}
		return id.equals(other.id);
	}

	protected int compareFieldsWithoutId(final BaseVOLong o) {
		return 0;
	}

	@Override
	public int compareTo(final BaseVOLong o) {
		// Yields only -1, 0 or 1; e.g. ids 5 and 9 give -1.
		if (id != null && o.id != null) {
			if (id > o.id) {
				return 1;
			} else if (id < o.id) {
				return -1;
			}
			return 0;
		}
		// Only one has an id: equals holds them unequal, so the id-less one sorts first.
		if (id != null || o.id != null) {
			return id == null ? -1 : 1;
		}
		return compareFieldsWithoutId(o);
	}

}
