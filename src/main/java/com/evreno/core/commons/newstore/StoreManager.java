/*
 * Singleton that owns the registered Stores, reloads each on its own fixed-delay schedule, and
 * passes reload notices between processes over a Redis pub/sub channel. add inits and schedules a
 * store once per key, and remove cancels its schedule. notify can reload locally and publishes
 * "className:key:millis". The subscriber skips a message stamped like this process's own last
 * publish for that key and hands any other message to the store found by key. Construction starts
 * a subscription, and it is rechecked every five minutes.
 */
package com.evreno.core.commons.newstore;

import com.evreno.core.commons.util.CommonUtil;
import com.evreno.core.commons.util.TimeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class StoreManager {

    public static final String PROJECT_NAME = "PROJECT_NAME";

    /**
     * The property naming the Redis host of the store channel.
     */
    public static final String STORE_REDIS_HOST = "STORE_REDIS_HOST";

    /**
     * Thread count for the reload scheduler and also for the subscription executor.
     */
    private static final int corePoolSize = 5;

    // 定时检查redis订阅状态的间隔
    private static final long autoCheckSubscribeTime = TimeUtil.MINUTE * 5;

    /**
     * Registered stores by config key; whether an entry is present decides if add proceeds, if
     * remove cancels, and if notices are delivered.
     */
    private final ConcurrentMap<String, Store<?>> stores = new ConcurrentHashMap<String, Store<?>>();

    /**
     * Reload futures by key, kept so that remove can cancel a store's schedule.
     */
    private final ConcurrentMap<String, ScheduledFuture<?>> tasks = new ConcurrentHashMap<String, ScheduledFuture<?>>();

    /**
     * Time of this process's latest publish for each "className:key", compared with incoming
     * messages to drop its own echoes.
     */
    private final ConcurrentMap<String, Long> checkReload = new ConcurrentHashMap<String, Long>();

    //定时任务调度器，保存每个定时任务的 Future，以便取消任务。
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(corePoolSize);

    //线程池, 用于redis订阅，失败后再次重新订阅
    private final ExecutorService executor = Executors.newFixedThreadPool(corePoolSize);

    /**
     * The class name followed by the PROJECT_NAME property. With PROJECT_NAME "shop" this is
     * "com.evreno.core.commons.newstore.StoreManagershop", so only processes with the same project
     * name hear each other.
     */
    private String getStoreChannel() {
        return default_channel+CommonUtil.getProperty(PROJECT_NAME, "");
    }
    
    /**
     * Hands the subscribe call to the executor because Jedis subscribe blocks its thread for as
     * long as the subscription lasts; when it ends, the connection is closed and the next
     * five-minute check subscribes again.
     */
    private void subscribeStore(){
        if (!storePubSub.isSubscribed()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Jedis jedis = jedisPool.getResource();
                    try {
                        if (jedis.isConnected()) {
                            jedis.subscribe(storePubSub, getStoreChannel());
                            System.out.println("subscribeStore: "+getStoreChannel()+" subscribe!!!");
                        } else {
                            System.out.println("subscribeStore: "+jedis_host+" server not connected!!!");
                        }
                    } finally {
                        jedis.close();
                    }
                }
            });
        }
    }
    
    private void init() throws Exception {
        subscribeStore();
        // The first recheck comes five minutes after start, and each later one five minutes after
        // the previous check ends.
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                subscribeStore();
            }
        }, autoCheckSubscribeTime, autoCheckSubscribeTime, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Created eagerly when the class loads, so getInstance needs no locking; if init fails, the
     * failure is printed and the instance still exists.
     */
    private static final StoreManager sm = new StoreManager();

    /**
     * Runs after all instance field initializers, so jedisPool and storePubSub, though declared
     * further down, are ready when init subscribes.
     */
    private StoreManager() {
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();// 一般不会出现
        }
    }

    public static StoreManager getInstance() {

        return sm;
    }

    /**
     * 添加一个缓存：马上调用{@link Store#init()}加载数据，然后按reloadPeriod周期定时刷新缓存。
     * 同一个key只会添加一次。
     *
     * @param store        缓存实现接口
     * @param reloadPeriod 缓存刷新周期（毫秒）
     */
    public void add(final Store<?> store, long reloadPeriod) {
        String key = store.getConfig().getKey();
        // putIfAbsent makes registration atomic per key; a later add with the same key returns
        // without init or scheduling, even for a different store.
        boolean found = stores.putIfAbsent(key, store) != null;

        if (found) {
            return;
        }
        Runnable storeRun = new Runnable() {
            @Override
            public void run() {
                try {
                    //如果有异常抛出，则定时任务会停止，所以这里务必要捕捉异常
                    store.reload();
                    System.out.println("store|autoReload|" + key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // init runs on the caller's thread before scheduling, so add blocks until it returns, and
        // the first reload follows one reloadPeriod later; three failing CopyOnWriteStore attempts
        // add about three seconds of sleep.
        store.init();

        // The delay runs from the end of one reload to the start of the next, and a period of zero
        // or less makes scheduleWithFixedDelay throw IllegalArgumentException.
        ScheduledFuture<?> storeHandler = scheduler.scheduleWithFixedDelay(storeRun, reloadPeriod, reloadPeriod, TimeUnit.MILLISECONDS);
        tasks.put(key, storeHandler);
        // A remove that ran while init did found no task to cancel.
        if (stores.get(key) != store) {
            tasks.remove(key, storeHandler);
            storeHandler.cancel(true);
        }
        System.out.println("store|add|" + key);
    }

    public void remove(String key) {
        // Only the call that actually removes the entry cancels; cancel(true) also interrupts a
        // reload that is running.
        boolean found = stores.remove(key) != null;
        if (found) {
            ScheduledFuture<?> storeHandler = tasks.remove(key);
            if (storeHandler != null) {
                storeHandler.cancel(true);
            }
            System.out.println("store|remove|" + key);
        }
    }

    /**
     * Reloads only this process's store; nothing is published.
     */
    public void notify(String key, Map<String, String> props) {
        Store<?> store = stores.get(key);
        if (store != null) {
            System.out.println("store|notify|" + key);
            store.handle(props);
        }
    }

    public void notify(String key, Map<String, String> props, Class<?> clazz) {
        // By default the store reloads locally as well as being published.
        notify(key, props, clazz, true);
    }

    public void notify(String key, Map<String, String> props, Class<?> clazz, boolean notifyAll) {
        // With notifyAll false, this process skips its own store and only other subscribers
        // reload; a publish failure is printed and does not undo a local reload.
        if (notifyAll) {
            Store<?> store = stores.get(key);
            if (store != null) {
                System.out.println("store|notify|" + key);
                store.handle(props);
            }
        }
        try {
            publishNotify(key, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void publishNotify(String key,Class<?> clazz) throws Exception {
        // The message is "className:key:millis". The receiver takes the class name up to the first
        // ':' and the millis after the last, so only the class name may not contain ':'.
        String checkReloadKey=clazz.getName()+":"+key;
        Long time=System.currentTimeMillis();
        // Recorded before publishing so that this process recognises and skips the copy its own
        // subscription receives.
        checkReload.put(checkReloadKey, time);
        
        Jedis jedis = jedisPool.getResource();
        try {
            String message=checkReloadKey+":"+time;
            if (jedis.isConnected()) {
                jedis.publish(getStoreChannel(), message);
            } else {
                System.out.println("publishNotify: "+jedis_host+" server not connected!!!");
            }
        } finally {
            jedis.close();
        }
    }
    
    /**
     * Read once when the instance is built; the fallback host applies when the property is absent.
     */
    private final String jedis_host=CommonUtil.getProperty(STORE_REDIS_HOST, "store-master.example");
    private final String default_channel=StoreManager.class.getName();
    
    private final JedisPool jedisPool=new JedisPool(jedis_host);
    
    private final StorePubSub storePubSub = new StorePubSub() {
        /**
         * 处理接收到的信息，忽略本实例自己发布的通知
         */
        @Override
        public void onMessage(String channel, String message) {
            System.out.println("StorePubSub:" + channel + "|" + message);
            // For "Foo:USER:123", the last ':' splits key "Foo:USER" from time 123, and the store
            // key is "USER", taken after the first ':'. A message with no ':' or with a
            // non-numeric tail throws here.
            int last=message.lastIndexOf(':');
            String key=message.substring(0, last);
            Long time=Long.valueOf(message.substring(last+1));
            Long publishedTime=checkReload.get(key);
            if(publishedTime!=null&&time.equals(publishedTime)){
                return ;
            }
            Store<?> store = stores.get(key.substring(key.indexOf(':')+1));
            if (store != null) {
                System.out.println("StorePubSub:store|notify|" + message);
                // Notices from other processes carry no properties, so handle receives null.
                store.handle(null);
            }
        }
    };

    /**
     * Store that only prints on each call and holds no data, which lets main exercise
     * registration, scheduling and notices.
     */
    private static class StoreE<T> implements Store<T> {

        StoreConfig<T> config;

        public StoreE(StoreConfig<T> config) {
            this.config = config;
        }

        public void init() {
            System.out.println("StoreE|init|" + config.getKey());
        }

        public void reload() {
            System.out.println("StoreE|reload" + config.getKey());
        }

        @Override
        public void handle(Map<String, String> props) {
            System.out.println("StoreE|handleNotify|" + props);
        }

        @Override
        public T cache() {
            return null;
        }

        @Override
        public StoreConfig<T> getConfig() {
            return config;
        }

        @Override
        public String printCache() {
            return null;
        }
    }

    public static void main(String[] args) throws Exception {

        // Both builders return null, and StoreE never calls them.
        final Store<Object> store = new StoreE<Object>(new AbstractStoreConfig<Object>("test") {

            @Override
            public Object buildCache() throws Exception {
                return null;
            }
            @Override
            public Object defaultCache() {
                return null;
            }

        });

        // Every ten seconds, asks the StoreKey for the config key "test" to flushAll, with the
        // current time as a property.
        new Thread() {

            public void run() {
                while (true) {
                    Map<String, String> props = new HashMap<String, String>();
                    props.put("time", new Date().toString());
                    StoreKey.valueOfEx(store.getConfig().getKey()).flushAll(props);

                    try {
                        Thread.sleep(10000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
        }.start();

        // Prints StoreE's init at once, then a reload every 30 seconds.
        getInstance().add(store, 30000);
        Thread.sleep(2500);

        Map<String, String> map = new HashMap<String, String>();
        // No store is registered as "aaa", so nothing reloads locally; only
        // "com.evreno.core.commons.newstore.StoreKey:aaa:" followed by the millis is published.
        getInstance().notify("aaa", map, StoreKey.class);
        Thread.sleep(250000);
    }
}
