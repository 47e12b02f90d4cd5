/*
 * Base for records keyed by an Integer id that turn themselves into an ordered list of name/value
 * pairs for writing to a table. buildFields merges increments queued with addCal with property
 * values read through ModelUtil. The result stays available from getAllFields until
 * destroyAllFields clears it. Subclasses give the table name and the properties to leave out, and
 * equality, hashing and ordering go by id.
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

public abstract class BaseVO implements Serializable, Comparable<BaseVO> {

	private static final long serialVersionUID = 1455666993440580978L;

	private static final transient Map<String, String> tableMap = new ConcurrentHashMap<String, String>();
	private static final transient Map<String, Set<String>> propertyEscapeMap = new ConcurrentHashMap<String, Set<String>>();
	/**
	 * These names are always in the leave-out set, whatever escape() returns, and they are
	 * stripped from toString output.
	 */
	private static final String[] escapeFields = new String[] { "class", "moduleTable", "escapeFields",
			"allFields", "allKeys", "allValues" };

	protected static final String[] defaultEscape = new String[] { "id" };

	private transient List<KeyValuePair> allFields;

	private transient String moduleTable;
	private transient String className;
	private transient Map<String, Object> calMap;

	protected Integer id;

	protected String className() {
		if (className == null) {
			className = this.getClass().getName();
		}
		return className;
	}

	protected abstract String[] escape();

	protected abstract String table();

	/**
	 * Joins escapeFields and escape() into one set the first time a class asks. Later calls return
	 * that cached set, which every instance of the class shares, so changing it changes later
	 * results for all of them.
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
	 * Adds to any total already queued under key: addCal("n", 2) then addCal("n", 3) stores 5. A
	 * key must keep one numeric type, since a value first queued as long or double fails this
	 * cast.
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
	 * Queued increments come first, then each named property in order. A property is skipped when
	 * it is null and allowNull is false, or when an increment has its name, so the increment wins.
	 * With increments {count=1}, keys (name, count) and name "a", the pairs are count then name,
	 * and name is marked last.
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

		// Cleared before the empty check, so queued increments are lost even when the exception is
		// thrown.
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
		// Lookup order is the value set by setModuleTable, then the tableMap entry for the class
		// name, then table(). The result is cached on this instance.
		if (moduleTable == null) {
			moduleTable = tableMap.get(className());
			if (moduleTable == null) {
				moduleTable = table();
			}
		}
		return moduleTable;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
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
			// describe calls every readable getter, so getModuleTable and getAllFields run here
			// too. A failure prints the trace and yields the text null.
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
		// Only id counts, so every id-less instance hashes to 31.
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
		// Any BaseVO subclass passes this check, so objects of different subclasses with the same
		// id are equal.
		if (!(obj instanceof BaseVO)) {
			return false;
		}
		final BaseVO other = (BaseVO) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
			// When both ids are null, equality rests on compareFieldsWithoutId, whose default of 0
			// makes any two id-less instances equal.
			return compareFieldsWithoutId(other) == 0;
		}
		return id.equals(other.id);
	}

	protected int compareFieldsWithoutId(final BaseVO o) {
		return 0;
	}

	@Override
	public int compareTo(final BaseVO o) {
		// Ids decide the order only when both are present. When neither is, the id-less comparison
		// is used.
		if (id != null && o.id != null) {
			return id - o.id;
		}
		// Only one has an id: equals holds them unequal, so the id-less one sorts first.
		if (id != null || o.id != null) {
			return id == null ? -1 : 1;
		}
		return compareFieldsWithoutId(o);
	}

}
