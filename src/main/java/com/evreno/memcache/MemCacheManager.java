/*
 * Wraps a spymemcached client for one named pool and turns each asynchronous call into a blocking
 * one that waits at most the factory's operation timeout. The constructor picks one of three
 * server sources: plain IPs on port 11211, explicit host/port pairs, or a host derived from the
 * pool name. The client is built by checkPoolInit or an initPool method, and update rebuilds it
 * when a fresh lookup differs from the stored server list. Most cache methods call initCheck
 * first, so they fail until a build succeeds; timeouts cancel the pending future and throw
 * OperationTimeoutException, and other failures are wrapped in RuntimeException.
 */
package com.evreno.memcache;

import com.evreno.core.commons.tuple.TwoTuple;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.spy.memcached.CASValue;
import net.spy.memcached.ConnectionFactory;
import net.spy.memcached.MemcachedClient;
import net.spy.memcached.MemcachedNode;
import net.spy.memcached.NodeLocator;
import net.spy.memcached.OperationTimeoutException;

/**
 * Memcached连接池封装. 同步方法的等待时间取自MemCacheConnectionFactory, Default:5000毫秒
 * */
public class MemCacheManager {

	/**
	 * Volatile so that a client swapped in by update or initPool is seen by other threads. It is
	 * null until a build succeeds and again after a build fails.
	 */
	private volatile MemcachedClient client;

	/**
	 * Created by each constructor; timeout is read from it once.
	 */
	private ConnectionFactory connFactory;

	private String poolName;

	/**
	 * Counts rebuilds made by update, or by an init call with incVersion true. For example, pool
	 * "default" after two such rebuilds reports "default-2".
	 */
	private volatile int version;

	/**
	 * Every blocking method waits this many milliseconds at most, 5000 with the factory used here.
	 */
	private long timeout; // operation timeout in milliseconds

	/**
	 * The last list handed to initPool; update compares each new lookup against it element by
	 * element.
	 */
	private List<InetSocketAddress> servers;

	/**
	 * Each constructor sets at most one of isIps and isHostPorts; with neither set, servers are
	 * resolved from poolName.
	 */
	private boolean isIps = false;

	private String[] ips;

	private boolean isHostPorts = false;

	private TwoTuple<String, Integer>[] hostPorts;

	/**
	 * 最普通的环境用这个
	 * 
	 * @param poolName
	 */
	public MemCacheManager(String poolName) {
		// Servers are resolved later from poolName, not here.
		this.connFactory = new MemCacheConnectionFactory();
		this.poolName = poolName;
		this.timeout = this.connFactory.getOperationTimeout();
	}

	/**
	 * 特殊的环境用这个, 按IP连接, 端口11211
	 * 
	 * @param poolName
	 * @param ips
	 */
	public MemCacheManager(String poolName, String... ips) {
		this.connFactory = new MemCacheConnectionFactory();
		this.poolName = poolName;
		// Kept so that checkPoolInit and update can resolve the same IPs again, each on port
		// 11211.
		this.ips = ips;
		this.isIps = true;
		this.timeout = this.connFactory.getOperationTimeout();
	}

	/**
	 * 特殊的环境用这个
	 * 
	 * @param poolName
	 * @param hostPorts
	 */
	public MemCacheManager(String poolName, TwoTuple<String, Integer>... hostPorts) {
		this.connFactory = new MemCacheConnectionFactory();
		this.poolName = poolName;
		this.isHostPorts = true;
		this.hostPorts = hostPorts;
		this.timeout = this.connFactory.getOperationTimeout();
	}

	public String getPoolVersion() {
		return poolName + "-" + version;
	}

	/**
	 * Throws while client is null, for example before checkPoolInit or after a build whose
	 * IOException was swallowed.
	 */
	private void initCheck() {
		if (this.client == null) {
			throw new RuntimeException("client not init");
		}
	}

	/**
	 * Returns the cached object, or null on a miss, blocking for at most timeout.
	 */
	public Object get(String key) {
		initCheck();
		Future<Object> f = client.asyncGet(key);
		try {
			return f.get(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted waiting for value", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("Exception waiting for value", e);
		} catch (TimeoutException e) {
			// cancel(false) drops the pending operation without interrupting any thread, then the
			// timeout is reported.
			f.cancel(false);
			throw new OperationTimeoutException("Timeout waiting for value", e);
		}
	}

	/**
	 * Same as get, but the value comes back with its CAS token for a later compare-and-set.
	 */
	public CASValue<Object> gets(String key) {
		initCheck();
		Future<CASValue<Object>> f = client.asyncGets(key);
		try {
			return f.get(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted waiting for value", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("Exception waiting for value", e);
		} catch (TimeoutException e) {
			f.cancel(false);
			throw new OperationTimeoutException("Timeout waiting for value", e);
		}
	}

	/**
	 * Returns the future without waiting; the caller chooses how long to block.
	 */
	public Future<Object> asyncGet(String key) {
		initCheck();
		return client.asyncGet(key);
	}

	/**
	 * Fetches all keys in one bulk call. Keys that miss are absent from the returned map rather
	 * than mapped to null.
	 */
	public Map<String, Object> getBulk(Collection<String> keys) {
		initCheck();
		Future<Map<String, Object>> f = client.asyncGetBulk(keys);
		try {
			return f.get(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted getting bulk values", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("Failed getting bulk values", e);
		} catch (TimeoutException e) {
			f.cancel(false);
			throw new OperationTimeoutException("Timeout waiting for bulk"
					+ "values", e);
		}
	}

	/**
	 * Varargs form of the same bulk fetch, with the same timeout and exception handling.
	 */
	public Map<String, Object> getBulk(String... keys) {
		initCheck();
		Future<Map<String, Object>> f = client.asyncGetBulk(keys);
		try {
			return f.get(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted getting bulk values", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("Failed getting bulk values", e);
		} catch (TimeoutException e) {
			f.cancel(false);
			throw new OperationTimeoutException("Timeout waiting for bulk"
					+ "values", e);
		}
	}

	public Future<Map<String, Object>> asyncGetBulk(String... keys) {
		initCheck();
		return client.asyncGetBulk(keys);
	}

	public Future<Map<String, Object>> asyncGetBulk(Collection<String> keys) {
		initCheck();
		return client.asyncGetBulk(keys);
	}

	/* for auto fresh memcached server */
	public void update(String atTime) {
		// Looks servers up from the source checkPoolInit uses (the IPs, the host/port pairs or the
		// pool name) and compares them with this.servers, so an earlier initPool call is required.
		// An empty lookup keeps the current client.
		System.out.println("Start Update " + poolName + " Pool");
		List<InetSocketAddress> nServers = isIps ? loadConfig(ips) : isHostPorts ? loadConfig(hostPorts) : loadConfig(poolName);
		if (nServers == null || nServers.size() == 0) {
			return;
		}

		// Lists are compared as arrays of InetSocketAddress using each element's equals.
		Object[] arrNew = nServers.toArray();
		Object[] arrOld = this.servers.toArray();

		// Arrays.equals is order-sensitive, so the same servers in another order count as a
		// change. The old client, if any, is shut down before the new one is built; if building
		// fails, client is left null.
		if (!Arrays.equals(arrNew, arrOld)) {
			if (client != null) {
				client.shutdown();
			}
			// Bumped before the build, so the version moves on even if building the new client
			// then fails.
			version++;
			initPool(nServers, this.poolName);
			System.out.println("End Update " + poolName + " Pool@" + atTime);
		} else {
			System.out.println("End Update " + poolName + " Pool,But No Change");
		}

	}

	/**
	 * Builds the client from the constructor's source without bumping version, and returns early
	 * once a client exists. A failed build leaves client null, so a later call tries again.
	 */
	public void checkPoolInit() {
		System.out.println(poolName + " pool version=" + getPoolVersion());
		if (client != null) {
			System.out.println("MemCached Pool " + poolName + " Is Initialized");
			return;
		}

		if (isIps) {
			this.initPoolByIp(false, ips);
		} else if (isHostPorts) {
			this.initPoolByHostPort(false, hostPorts);
		} else {
			this.initPool(poolName, false);
		}

		System.out.println("MemCached Pool " + poolName + " Is ReInit");
	}

	/**
	 * The poolName argument, not the field, drives the lookup and the error message.
	 */
	public void initPool(String poolName, boolean incVersion) {
		List<InetSocketAddress> allServers = loadConfig(poolName);
		if (incVersion) {
			version++;
		}
		initPool(allServers, poolName);
	}

	/**
	 * Uses the given ips and not the stored ones; each gets port 11211.
	 */
	public void initPoolByIp(boolean incVersion, String... ips) {
		List<InetSocketAddress> allServers = loadConfig(ips);
		if (incVersion) {
			version++;
		}
		initPool(allServers, this.poolName);
	}

	public void initPoolByHostPort(boolean incVersion,
			TwoTuple<String, Integer>... hostPorts) {
		List<InetSocketAddress> allServers = loadConfig(hostPorts);
		if (incVersion) {
			version++;
		}
		initPool(allServers, this.poolName);
	}

	/**
	 * Shared builder for every init path and for update. The list is stored before the empty
	 * check, so even a rejected list replaces this.servers.
	 */
	public void initPool(List<InetSocketAddress> servers, String poolName) {
		this.servers = servers;
		if (servers == null || servers.size() == 0) {
			throw new RuntimeException("Memcached " + poolName
					+ " pool init fail,config list is null");
		}
		try {
			// A rebuild closes the client it replaces.
			if (client != null) {
				client.shutdown();
			}
			client = new MemcachedClient(connFactory, servers);
		} catch (IOException ex) {
			client = null;
			ex.printStackTrace();
		}
	}

	public void shutdown() {
		this.client.shutdown();
	}

	/**
	 * Keeps the given order, with first as host and second as port. Order matters, because update
	 * compares lists in order.
	 */
	private List<InetSocketAddress> loadConfig(TwoTuple<String, Integer>... hostPorts) {
		List<InetSocketAddress> addrs = new LinkedList<InetSocketAddress>();
		for (TwoTuple<String, Integer> hostPort : hostPorts) {
			System.out.println("MemCacheManager by hostPort@@@@@@@  " + hostPort);
			addrs.add(new InetSocketAddress(hostPort.first, hostPort.second));
		}
		return addrs;
	}

	private List<InetSocketAddress> loadConfig(String... ips) {
		List<InetSocketAddress> addrs = new LinkedList<InetSocketAddress>();
		for (String ip : ips) {
			System.out.println("MemCacheManager by ip@@@@@@@  " + ip);
			addrs.add(new InetSocketAddress(ip, 11211));
		}
		return addrs;
	}

	/* Resolve the memcached server from the pool name */
	private List<InetSocketAddress> loadConfig(String poolName) {
		List<InetSocketAddress> addrs = new LinkedList<InetSocketAddress>();
		String host;
		if (poolName.equals(MemCacheKeys.pool_localhost.getPoolName())) {
			host = "localhost";
			System.out.println("MemCacheManager@@@@@@@  " + host);
			addrs.add(new InetSocketAddress("127.0.0.1", 11211));
		} else if (poolName.equals(MemCacheKeys.pool_default.getPoolName())) {
			host = "mem.example";
			System.out.println("MemCacheManager@@@@@@@  " + host);
			addrs.add(new InetSocketAddress(host, 11211));
		} else {
			host = poolName + ".mem.example";
			System.out.println("MemCacheManager@@@@@@@  " + host);
			addrs.add(new InetSocketAddress(host, 11211));
		}
		return addrs;
	}

	/**
	 * Asks the client's node locator which server the key hashes to and returns that node's string
	 * form, or null when there is no primary. It reads client directly, so the client must already
	 * be built.
	 */
	public String getHost(String key) {
		NodeLocator locator = this.client.getNodeLocator();
		MemcachedNode primary = locator.getPrimary(key);
		if (primary != null) {
			return primary.toString();
		}
		return null;
	}

	@Deprecated
	public boolean set(String key, Object value, Date expiry) {
		initCheck();
		// Zero means no expiry. Otherwise the Date is cut to whole epoch seconds, so 90,500 ms
		// gives 90.
		int expiryTime = 0;
		if (expiry != null) {
			expiryTime = (int) (expiry.getTime() / 1000);
		}
		Future<Boolean> f = client.set(key, expiryTime, value);
		try {
			return f.get(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted set value", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("Failed set value", e);
		} catch (TimeoutException e) {
			f.cancel(false);
			throw new OperationTimeoutException("Timeout waiting for set"
					+ " value", e);
		}
	}

	/**
	 * exp is in seconds and 0 means no expiry; the future is returned without waiting.
	 */
	public Future<Boolean> asyncSet(String key, Object value, int exp) {
		initCheck();
		return client.set(key, exp, value);
	}

	public boolean set(String key, Object value, int expiry) {
		initCheck();
		Future<Boolean> f = client.set(key, expiry, value);
		try {
			return f.get(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted set value", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("Failed set value", e);
		} catch (TimeoutException e) {
			f.cancel(false);
			throw new OperationTimeoutException("Timeout waiting for set"
					+ " value", e);
		}
	}

	/**
	 * Memcached replace stores only when the key already exists, so false means it was absent.
	 * Expiry 0 is used.
	 */
	public boolean replace(String key, Object value) {
		initCheck();
		Future<Boolean> f = client.replace(key, 0, value);
		try {
			return f.get(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted replace value", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("Failed replace value", e);
		} catch (TimeoutException e) {
			f.cancel(false);
			throw new OperationTimeoutException("Timeout waiting for"
					+ " replace value", e);
		}
	}

	public Future<Boolean> asyncReplace(String key, Object value) {
		initCheck();
		return client.replace(key, 0, value);
	}

	/**
	 * Stores with expiry 0, meaning no expiry.
	 */
	public boolean set(String key, Object value) {
		return set(key, value, 0);
	}

	@Deprecated
	public boolean add(String key, Object value, Date date) {
		// The date must not be null; its milliseconds are cut to seconds as in the Date form of
		// set.
		int exp = (int) (date.getTime() / 1000);
		return add(key, value, exp);
	}

	public Future<Boolean> asyncAdd(String key, Object o, int exp) {
		initCheck();
		return client.add(key, exp, o);
	}

	/**
	 * Add stores only when the key is absent, so false usually means the key already existed.
	 */
	public boolean add(String key, Object o, int exp) {
		initCheck();
		Future<Boolean> f = this.asyncAdd(key, o, exp);
		try {
			return f.get(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted add value", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("Failed add value", e);
		} catch (TimeoutException e) {
			f.cancel(false);
			throw new OperationTimeoutException("Timeout waiting for"
					+ " add value", e);
		}
	}

	// Delete
	public boolean delete(String key) {
		// The returned flag is false when nothing was stored under key.
		initCheck();
		Future<Boolean> f = this.client.delete(key);
		try {
			return f.get(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException("Interrupted delete value", e);
		} catch (ExecutionException e) {
			throw new RuntimeException("Failed delete value", e);
		} catch (TimeoutException e) {
			f.cancel(false);
			throw new OperationTimeoutException("Timeout waiting for"
					+ " delete value", e);
		}
	}

	public Future<Boolean> asyncDelete(String key) {
		initCheck();
		return this.client.delete(key);
	}

	public long incr(String key, long inc) {
		// inc is passed on as a long. The incr and decr methods skip initCheck.
		return client.incr(key, inc);
	}

	/**
	 * With a default of 0, a missing key is created holding 0 with expiry exp instead of failing.
	 */
	public long incr(String key, long inc, int exp) {
		return client.incr(key, inc, 0L, exp);
	}

	/**
	 * Adds 1; on a missing key spymemcached returns -1 and creates nothing.
	 */
	public long incr(String key) {
		return client.incr(key, 1);
	}

	/**
	 * Memcached stops a decrement at 0 rather than going negative.
	 */
	public long decr(String key) {
		return client.decr(key, 1);
	}

	public long decr(String key, long inc) {
		return client.decr(key, inc);
	}

	/**
	 * Relies on get, so it blocks and throws exactly as get does, and any non-null stored value
	 * counts as present.
	 */
	public boolean keyExists(String key) {
		if (this.get(key) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Can be null before a build. After update, a reference held from here points to the client
	 * that was shut down.
	 */
	public MemcachedClient getMemcachedClient() {
		return this.client;
	}
}
