/*
 * Exercises store creation, lookup, reload and Redis notices against a Redis server on 127.0.0.1.
 * Setup points StoreManager at that server and waits until its subscription exists; each test then
 * counts how many times a CountingConfig rebuilds its cache to see which notices caused a reload.
 */
package com.evreno.core.commons.newstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Stores and their notices over the local Redis server.
 */
public class StoreManagerTest {

	/**
	 * Channel name is the class name plus the project name "storetest" that setup sets.
	 */
	private static final String CHANNEL = StoreManager.class.getName() + "storetest";

	@BeforeClass
	public static void pointAtLocalRedis() throws Exception {
		// Both properties are set before the first getInstance call.
		System.setProperty(StoreManager.STORE_REDIS_HOST, "127.0.0.1");
		System.setProperty(StoreManager.PROJECT_NAME, "storetest");
		StoreManager.getInstance();
		Jedis jedis = new Jedis("127.0.0.1");
		// Polls up to 100 times, 100 ms apart (about 10 s), until exactly one subscriber is on the
		// channel; Redis drops messages published with no subscriber, so later publishes would
		// otherwise be lost.
		for (int i = 0; i < 100 && !"1".equals(jedis.pubsubNumSub(CHANNEL).get(CHANNEL)); i++) {
			Thread.sleep(100);
		}
		jedis.close();
	}

	/**
	 * Counts its loads: the cache is the number of the load that made it.
	 */
	private static class CountingConfig extends AbstractStoreConfig<Integer> {
		/**
		 * Shared counter, so the cache value equals the number of builds: 1 after the first, 2
		 * after a reload.
		 */
		final AtomicInteger loads = new AtomicInteger();

		CountingConfig(String key) {
			super(key);
		}

		public Integer buildCache() throws Exception {
			return loads.incrementAndGet();
		}

		public Integer defaultCache() {
			// The value the failing-build test expects when no build has succeeded.
			return -1;
		}
	}

	private static void waitFor(AtomicInteger loads, int count) throws InterruptedException {
		// Waits at most 100 × 50 ms = 5 s, then asserts the exact count, so an extra load fails as
		// surely as a missing one.
		for (int i = 0; i < 100 && loads.get() < count; i++) {
			Thread.sleep(50);
		}
		assertEquals(count, loads.get());
	}

	@Test
	public void loadFindFlushAndRemove() throws Exception {
		CountingConfig config = new CountingConfig(StoreKey.test.name());
		Store<Integer> store = StoreFactory.createCopyOnWriteStore(config);
		assertEquals(Integer.valueOf(1), store.cache());
		assertSame(store, StoreFactory.getCopyOnWriteStoreByStoreKey(StoreKey.test));
		assertSame(store, StoreFactory.getCopyOnWriteStoreByStoreKey("test"));
		assertNull(StoreFactory.getCopyOnWriteStoreByStoreKey("nosuch"));

		StoreKey.test.flushAll(new HashMap<String, String>());
		// flushAll reloads before returning, so the new value is already visible without waiting.
		assertEquals(Integer.valueOf(2), store.cache());

		StoreManager.getInstance().remove(StoreKey.test.name());
		StoreManager.getInstance().notify(StoreKey.test.name(), new HashMap<String, String>());
		// After remove, a notice for the key no longer reloads this store.
		assertEquals(Integer.valueOf(2), store.cache());
	}

	@Test
	public void failedBuildServesDefault() {
		Store<Integer> store = StoreFactory.createCopyOnWriteStore(new CountingConfig("failing") {
			public Integer buildCache() throws Exception {
				throw new Exception("no data");
			}

			// Allowing one init error lets creation survive the throwing build and serve the
			// default.
			public int getAllowErrorsForInit() {
				return 1;
			}
		});
		assertEquals(Integer.valueOf(-1), store.cache());
	}

	@Test
	public void remoteNoticeReloadsAndOwnEchoDoesNot() throws Exception {
		CountingConfig config = new CountingConfig("noticed");
		Store<Integer> store = StoreFactory.createCopyOnWriteStore(config);
		store.cache();
		Map<String, String> props = new HashMap<String, String>();

		Jedis other = new Jedis("127.0.0.1");
		// Notice text is the key class name, the store key and a millisecond time, joined by
		// colons.
		other.publish(CHANNEL, StoreKey.class.getName() + ":noticed:" + System.currentTimeMillis());
		waitFor(config.loads, 2);

		// Redis delivers in order: the echo of this notify comes before the next remote notice, so
		// after that notice's reload no other may follow.
		StoreManager.getInstance().notify("noticed", props, StoreKey.class);
		// A local notify reloads at once, without waiting for the Redis echo.
		assertEquals(3, config.loads.get());
		Thread.sleep(5);
		other.publish(CHANNEL, StoreKey.class.getName() + ":noticed:" + System.currentTimeMillis());
		waitFor(config.loads, 4);
		// Waits past any late reload, so the count must still be exactly 4.
		Thread.sleep(200);
		assertEquals(4, config.loads.get());
		other.close();
	}
}
