package com.evreno.core.commons.newstore;

import redis.clients.jedis.JedisPubSub;

/**
 * The Redis subscriber of the store channel: each message is a reload notice.
 */
public abstract class StorePubSub extends JedisPubSub {

	@Override
	public abstract void onMessage(String channel, String message);
}
