/*
 * Base for records keyed by a String id that turn their properties into an ordered list of
 * name/value pairs for a table write. Increments from addCal and property values read through
 * ModelUtil are merged by buildFields and kept for getAllFields until destroyAllFields. Only
 * table() must be supplied, since escape() has a default. Equality, hashing and ordering go by id.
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

public abstract class BaseVOString implements Serializable, Comparable<BaseVOString> {

	private static final long serialVersionUID = -4733300632712818361L;

	private static final transient Map<String, String> tableMap = new ConcurrentHashMap<String, String>();
	/**
	 * Caches one leave-out set per concrete class name, shared by every instance.
	 */
	private static final transient Map<String, Set<String>> propertyEscapeMap = new ConcurrentHashMap<String, Set<String>>();
	private static final String[] escapeFields = new String[] { "class", "moduleTable", "escapeFields",
			"allFields", "allKeys", "allValues" };

	protected static final String[] defaultEscape = new String[] { "id" };

	private transient List<KeyValuePair> allFields;

	private transient String moduleTable;
	private transient String className;
	private transient Map<String, Object> calMap;

	protected String id;

	protected String className() {
		if (className == null) {
			className = this.getClass().getName();
		}
		return className;
	}

	/**
	 * The default leaves nothing extra out, so the ban set is escapeFields alone and id is not in
	 * it.
	 */
	protected String[] escape() {
		return null;
	}

	protected abstract String table();

	/**
	 * Built on the first call for a class from escapeFields plus escape(), then cached. The
	 * returned set is that shared cached object.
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

	/**
	 * Adds to the int total for key, so 7 then -2 leaves 5. Sums wrap on int overflow, and a key
	 * first queued as long or double makes this cast throw.
	 */
	public void addCal(final String key, final int value) {
		checkCalMap();
		Integer o = (Integer) calMap.get(key);
		if (o == null) {
			o = 0;
		}
		calMap.put(key, o.intValue() + value);
	}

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
	 * Increments come first, then named properties in order. A property is left out when it is
	 * null without allowNull, or when an increment already covers its name. An empty result
	 * throws; otherwise the final pair is marked with setLast(true).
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

		// Runs before the empty check, so pending increments are gone even if the call throws.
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
		// Prefers the value from setModuleTable, then the tableMap entry for the class name, then
		// table(), and caches the result here.
		if (moduleTable == null) {
			moduleTable = tableMap.get(className());
			if (moduleTable == null) {
				moduleTable = table();
			}
		}
		return moduleTable;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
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
			// describe runs every readable getter; the escapeFields names are then dropped. On
			// failure the text null is returned.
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
		// Id-less instances share hash 31; otherwise the hash is 31 plus the String hash of id.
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
		// Any BaseVOString subclass passes, so two different subclasses sharing an id are equal.
		if (!(obj instanceof BaseVOString)) {
			return false;
		}
		final BaseVOString other = (BaseVOString) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
			// Both ids are null here, so compareFieldsWithoutId decides, and its default of 0
			// makes them equal.
			return compareFieldsWithoutId(other) == 0;
		}
		return id.equals(other.id);
	}

	protected int compareFieldsWithoutId(final BaseVOString o) {
		return 0;
	}

	@Override
	public int compareTo(final BaseVOString o) {
		if (id != null && o.id != null) {
			// Lexicographic order, so id "10" sorts before "9".
			return id.compareTo(o.getId());
		}
		// Only one has an id: equals holds them unequal, so the id-less one sorts first.
		if (id != null || o.id != null) {
			return id == null ? -1 : 1;
		}
		return compareFieldsWithoutId(o);
	}

}
