/*
 * Runs CommonMapper's insert, update, replace and delete statements against MariaDB through a
 * MyBatis session built from mybatis-config.xml. Three entity types cover int, long and string
 * ids, each on its own table, which setup drops and recreates empty. Every test sets fields on an
 * entity, calls buildFields, then runs a mapper call and reads the table back with row to compare
 * whole rows.
 */
package com.evreno.db.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.evreno.core.commons.model.BaseVO;
import com.evreno.core.commons.model.BaseVOLong;
import com.evreno.core.commons.model.BaseVOString;
import com.evreno.core.commons.model.KeyValuePair;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CommonMapper's statements, loaded through mybatis-config.xml, on the local MariaDB server.
 */
public class CommonMapperTest {

	public static class Item extends BaseVO {
		private String name;
		private Integer amount;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getAmount() {
			return amount;
		}

		public void setAmount(Integer amount) {
			this.amount = amount;
		}

		/**
		 * Returns the base class's defaultEscape; ItemString overrides no escape.
		 */
		protected String[] escape() {
			return defaultEscape;
		}

		protected String table() {
			return "t_item";
		}
	}

	public static class ItemLong extends BaseVOLong {
		private String name;
		private Long amount;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Long getAmount() {
			return amount;
		}

		public void setAmount(Long amount) {
			this.amount = amount;
		}

		protected String[] escape() {
			return defaultEscape;
		}

		protected String table() {
			return "t_item_long";
		}
	}

	public static class ItemString extends BaseVOString {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		protected String table() {
			return "t_item_string";
		}
	}

	private static SqlSession session;
	private static CommonMapper mapper;

	@BeforeClass
	public static void open() throws Exception {
		InputStream in = Resources.getResourceAsStream("mybatis-config.xml");
		// openSession(true) autocommits, so each mapper call is visible to row's plain statements
		// without a commit.
		session = new SqlSessionFactoryBuilder().build(in).openSession(true);
		mapper = session.getMapper(CommonMapper.class);
		Statement st = session.getConnection().createStatement();
		st.execute("DROP TABLE IF EXISTS t_item, t_item_long, t_item_string");
		st.execute("CREATE TABLE t_item (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32), amount INT)");
		// Starting ids at 5000000000, above Integer.MAX_VALUE of 2147483647, means the first id
		// can only pass through the long path.
		st.execute("CREATE TABLE t_item_long (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32), amount BIGINT) AUTO_INCREMENT = 5000000000");
		st.execute("CREATE TABLE t_item_string (id VARCHAR(32) PRIMARY KEY, name VARCHAR(32))");
		st.close();
	}

	@AfterClass
	public static void close() {
		session.close();
	}

	/**
	 * Joins the first row's columns with commas, an SQL NULL showing as "null"; returns null when
	 * there is no row.
	 */
	private static String row(String sql) throws Exception {
		Statement st = session.getConnection().createStatement();
		ResultSet rs = st.executeQuery(sql);
		String found = null;
		if (rs.next()) {
			found = "";
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				found += (i > 1 ? "," : "") + rs.getString(i);
			}
		}
		st.close();
		return found;
	}

	@Test
	public void insertUpdateReplaceDelete() throws Exception {
		Item item = new Item();
		item.setName("first");
		item.setAmount(10);
		// buildFields is called again before each mapper call because the statements read the
		// field list it builds, not the setters.
		item.buildFields(false);
		assertEquals(1, mapper.insert(item));
		item.setId(mapper.lastInsertIntId());
		assertEquals(item.getId() + ",first,10", row("SELECT * FROM t_item"));

		item.setName("second");
		// addCal makes the update add 5 to the stored 10, giving 15, while name is set outright.
		item.addCal("amount", 5);
		item.buildFields(false);
		assertEquals(1, mapper.updateById(item));
		assertEquals(item.getId() + ",second,15", row("SELECT * FROM t_item"));

		Item other = new Item();
		other.setId(item.getId());
		other.setName("third");
		other.buildFields(false);
		mapper.replace(other);
		// Replace writes the whole row, so the amount not set on other becomes NULL.
		assertEquals(item.getId() + ",third,null", row("SELECT * FROM t_item"));

		assertEquals(1, mapper.deleteById(item));
		assertEquals(null, row("SELECT * FROM t_item"));
	}

	@Test
	public void longAndStringKeys() throws Exception {
		ItemLong big = new ItemLong();
		big.setName("big");
		big.setAmount(1L);
		big.buildFields(false);
		assertEquals(1, mapper.insertLong(big));
		big.setId(mapper.lastInsertLongId());
		// 5000000000 is the table's first AUTO_INCREMENT value.
		assertEquals(5000000000L, big.getId().longValue());
		big.addCal("amount", 4000000000L);
		big.buildFields(false);
		assertEquals(1, mapper.updateByIdLong(big));
		// 1 plus the 4000000000 delta gives 4000000001, also beyond int range.
		assertEquals("5000000000,big,4000000001", row("SELECT * FROM t_item_long"));
		assertEquals(1, mapper.deleteByIdLong(big));
		assertEquals(null, row("SELECT * FROM t_item_long"));

		ItemString text = new ItemString();
		// A string id comes from the caller, so no last-insert id is read.
		text.setId("k1");
		text.setName("one");
		text.buildFields(false);
		assertEquals(1, mapper.insertString(text));
		text.setName("two");
		text.buildFields(false);
		assertEquals(1, mapper.updateByIdString(text));
		assertEquals("k1,two", row("SELECT * FROM t_item_string"));
		assertEquals(1, mapper.deleteByIdString(text));
		assertEquals(null, row("SELECT * FROM t_item_string"));
	}

	@Test
	public void buildFieldsRules() {
		Item item = new Item();
		try {
			// An entity with no field set is expected to be refused with this message.
			item.buildFields(false);
			fail();
		} catch (RuntimeException e) {
			assertEquals("you can not insert or update without fields", e.getMessage());
		}

		item.setAmount(3);
		item.addCal("amount", 2);
		// With true, null fields are listed too; the addCal delta 2 replaces the set amount 3 and
		// is flagged with "+".
		item.buildFields(true);
		List<String> keys = new ArrayList<String>();
		for (KeyValuePair pair : item.getAllFields()) {
			keys.add(pair.getKey() + "=" + pair.getValue() + (pair.isAddCal() ? "+" : ""));
		}
		assertEquals("[amount=2+, name=null]", keys.toString());
		assertFalse(item.getAllFields().get(0).isLast());
	}
}
