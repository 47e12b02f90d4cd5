/*
 * Exercises MemCacheManager and MemLogic against a local memcached server through the localhost
 * pool, which setup initialises once and teardown shuts down. Other tests build their own managers
 * to show an uninitialised client, and an update that moves a manager to the pool's servers.
 */
package com.evreno.memcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evreno.core.commons.tuple.TwoTuple;
import com.evreno.memcache.util.IMemKey;
import com.evreno.memcache.util.MemInfo;
import com.evreno.memcache.util.MemLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MemCacheManager and MemLogic on the local memcached server (pool localhost).
 */
public class MemCacheManagerTest {

	private static MemCacheManager mgr;

	@BeforeClass
	public static void open() {
		mgr = new MemCacheManager(MemCacheKeys.pool_localhost.getPoolName());
		mgr.checkPoolInit();
	}

	@AfterClass
	public static void close() {
		mgr.shutdown();
	}

	@Test
	public void operations() {
		assertTrue(mgr.set("mt_a", "one"));
		assertEquals("one", mgr.get("mt_a"));
		// add only stores a missing key, so it fails on the existing one.
		assertFalse(mgr.add("mt_a", "again", 0));
		assertTrue(mgr.replace("mt_a", "two"));
		assertEquals("two", mgr.gets("mt_a").getValue());
		assertTrue(mgr.set("mt_b", "three", 60));

		Map<String, Object> bulk = mgr.getBulk("mt_a", "mt_b");
		assertEquals(2, bulk.size());
		assertEquals("three", bulk.get("mt_b"));

		assertTrue(mgr.delete("mt_a"));
		assertNull(mgr.get("mt_a"));

		// The delete clears any counter left by an earlier run, so incr starts from its default 0.
		mgr.delete("mt_n");
		assertEquals(0, mgr.incr("mt_n", 0, 0));
		// 4294967297 is 2^32 + 1, and the decrement gives 2^32, so the counter is held beyond 32
		// bits.
		assertEquals(4294967297L, mgr.incr("mt_n", 4294967297L));
		assertEquals(4294967296L, mgr.decr("mt_n", 1));
	}

	@Test
	public void notInitialised() {
		try {
			// A manager whose pool was never initialised throws on get instead of returning null.
			new MemCacheManager("localhost").get("mt_a");
			fail();
		} catch (RuntimeException e) {
			assertEquals("client not init", e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void updateMovesToPoolServers() {
		MemCacheManager moved = new MemCacheManager("localhost");
		// Starts on port 11299 under version localhost-0.
		moved.initPoolByHostPort(false, new TwoTuple<String, Integer>("127.0.0.1", 11299));
		assertEquals("localhost-0", moved.getPoolVersion());
		moved.update("now");
		// Update bumps the version to localhost-1 and moves the client to the pool's servers,
		// where set and get then succeed.
		assertEquals("localhost-1", moved.getPoolVersion());
		assertTrue(moved.set("mt_moved", "here"));
		assertEquals("here", moved.get("mt_moved"));
		moved.shutdown();

		// Servers given to the constructor are not the pool name's, and update keeps them.
		MemCacheManager fixed = new MemCacheManager("default", new TwoTuple<String, Integer>("127.0.0.1", 11211));
		fixed.checkPoolInit();
		fixed.update("now");
		assertEquals("default-0", fixed.getPoolVersion());
		// This manager on port 11211 reads the value moved wrote after its update, so the update
		// took moved off 11299.
		assertEquals("here", fixed.get("mt_moved"));
		fixed.shutdown();
	}

	enum TestKey implements IMemKey {
		user("mt_user_", 60);

		private final String key;
		private final int time;

		TestKey(String key, int time) {
			this.key = key;
			this.time = time;
		}

		public String getKey() {
			return key;
		}

		public int getTime() {
			return time;
		}

		public MemInfo<TestKey> build(Object ext) {
			// The built key is the prefix plus ext, so ext 2 gives "mt_user_2".
			return MemInfo.build(this, ext);
		}
	}

	static class TestLogic extends MemLogic<TestKey> {
		final MemCacheManager manager;
		final List<String> deleted = new ArrayList<String>();

		TestLogic(MemCacheManager manager) {
			this.manager = manager;
		}

		public MemCacheManager getMgr() {
			return manager;
		}

		/**
		 * Records each key MemLogic reports as deleted.
		 */
		public void afterDelete(String key) {
			deleted.add(key);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void memLogic() {
		TestLogic logic = new TestLogic(mgr);
		MemInfo<TestKey> one = TestKey.user.build(1);
		MemInfo<TestKey> two = TestKey.user.build(2);
		logic.setToCache(one, "a");
		logic.setToCache(two, "b");
		assertEquals("a", logic.getFromCache(one));
		assertEquals("b", logic.getBulk(one, two).get("mt_user_2"));
		logic.delFromCache(one);
		// delFromCache passes the full key to afterDelete.
		assertEquals("[mt_user_1]", logic.deleted.toString());
		assertNull(logic.getFromCache(one));

		// A manager that is never initialised: MemLogic gives null and an empty map here, while a
		// direct get throws.
		TestLogic down = new TestLogic(new MemCacheManager("localhost"));
		assertNull(down.getFromCache(two));
		assertTrue(down.getBulk(one, two).isEmpty());
	}
}
