/*
 * Holds one lazily created Redis client for the whole process and exposes string, hash and
 * byte-array commands on it. The first getInstance call decides how it is set up: with a
 * JedisBootConfig it is built from that object, otherwise from redis.properties through
 * RedisProperties. Later calls return the same instance and ignore any config passed in. Either
 * constructor chooses a cluster client when cluster nodes are given, and otherwise a single-node
 * JedisPool wrapped in JedisClient, stored in egovJedisClient. Every command method gets a client
 * from egovJedisClient.getInstance() and closes it in a finally block, while the static helpers
 * convert objects to and from Java-serialized bytes for the byte[] hash methods.
 */
package com.alnerex.cluster.redis;

import com.alibaba.fastjson.JSONObject;
import com.alnerex.cluster.redis.client.EgovJedisClient;
import com.alnerex.cluster.redis.client.JedisBootConfig;
import com.alnerex.cluster.redis.client.JedisClient;
import com.alnerex.cluster.redis.client.JedisClusterClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

public class RedisClient {
    private static Logger LOGGER = LoggerFactory.getLogger(RedisClient.class);

    //use to singleton
    private static volatile RedisClient instance = null;

    /**
     * Fallback pool settings, used when a JedisBootConfig leaves a value null and always used by
     * the properties-based constructor; MAX_WAIT and TIMEOUT are milliseconds, so both mean 5
     * seconds.
     */
    private int MAX_ACTIVE = 100;
    private int MAX_IDLE = 8;
    private int MAX_WAIT = 5 * 1000;
    private int TIMEOUT = 5 * 1000;
    private boolean TEST_ON_BORROW = true;

    /**
     * The one client that every command method delegates to; it is set by whichever constructor
     * branch matches, and stays null when neither cluster nodes nor a host are configured.
     */
    private EgovJedisClient egovJedisClient;
    private RedisProperties redisProperties;
    /**
     * Copies of the connection settings taken at construction; changing them through the setters
     * does not rebuild egovJedisClient, which only the constructors create.
     */
    private String host;
    private int port;
    private String pass;

    public static RedisClient getInstance() {
        return getInstance(null);
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built object, and the second check inside the lock stops two threads from both constructing.
     * The argument only matters on the first call; once instance exists, a different or null
     * JedisBootConfig is ignored.
     */
    public static RedisClient getInstance(JedisBootConfig jedisBootConfig) {
        if (instance == null) {
            synchronized (RedisClient.class) {
                if (instance == null) {
                    if (jedisBootConfig != null) {
                        instance = new RedisClient(jedisBootConfig);
                    } else {
                        instance = new RedisClient();
                    }
                }
            }
        }
        return instance;
    }

    //直接赋值连接参数,共egovredisClient使用
    private RedisClient(JedisBootConfig jedisBootConfig) {
        this.port = jedisBootConfig.getPort();
        this.host = jedisBootConfig.getHost();
        this.pass = jedisBootConfig.getPassword();

        // Each pool setting takes the boot config value when it is non-null and the class default
        // otherwise, e.g. a null maxActive gives setMaxTotal(100).
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxTotal(jedisBootConfig.getMaxActive() != null ? jedisBootConfig.getMaxActive() : MAX_ACTIVE);
        config.setMaxIdle(jedisBootConfig.getMaxIdle() != null ? jedisBootConfig.getMaxIdle() : MAX_IDLE);
        config.setMaxWaitMillis(jedisBootConfig.getMaxWait() != null ? jedisBootConfig.getMaxWait() : MAX_WAIT);
        config.setTestOnBorrow(jedisBootConfig.getTestOnBorrow() != null ? jedisBootConfig.getTestOnBorrow() : TEST_ON_BORROW);

        //集群模式
        if (StringUtils.isNotBlank(jedisBootConfig.getClusters())) {
            Set<HostAndPort> set = new HashSet<HostAndPort>();
            // clusters is a comma-separated host:port list, so "h1:7000,h2:7001" yields two
            // HostAndPort entries and the HashSet drops repeated pairs; nothing is trimmed, so a
            // space next to a port makes Integer.valueOf throw NumberFormatException.
            List<String> nodes = Arrays.asList(jedisBootConfig.getClusters().split(","));
            if (nodes != null && nodes.size() > 0) {
                for (int i = 0; i < nodes.size(); i++) {
                    String[] hostPort = nodes.get(i).split(":");
                    if (hostPort != null && hostPort.length > 0) {
                        set.add(new HostAndPort(hostPort[0], Integer.valueOf(hostPort[1])));
                    }
                }
            }
            // The configured timeout (or TIMEOUT) is passed twice, followed by maxActive (or
            // MAX_ACTIVE); the password overload is chosen only when pass is non-blank.
            if (StringUtils.isNotBlank(pass)) {
                egovJedisClient = new JedisClusterClient(set, jedisBootConfig.getTimeout() != null ? jedisBootConfig.getTimeout() : TIMEOUT,
                        jedisBootConfig.getTimeout() != null ? jedisBootConfig.getTimeout() : TIMEOUT, jedisBootConfig.getMaxActive() != null ? jedisBootConfig.getMaxActive() : MAX_ACTIVE, pass, config);
            } else {
                egovJedisClient = new JedisClusterClient(set, jedisBootConfig.getTimeout() != null ? jedisBootConfig.getTimeout() : TIMEOUT,
                        jedisBootConfig.getTimeout() != null ? jedisBootConfig.getTimeout() : TIMEOUT, jedisBootConfig.getMaxActive() != null ? jedisBootConfig.getMaxActive() : MAX_ACTIVE, config);
            }
        }
        //非集群模式
        else if (StringUtils.isNotBlank(host)) {
            // Single-node mode uses the fixed TIMEOUT rather than the boot config timeout, and
            // with a password it selects Protocol.DEFAULT_DATABASE explicitly.
            JedisPool jedisPool;
            if (StringUtils.isNotBlank(pass)) {
                jedisPool = new JedisPool(config, host, port, TIMEOUT, pass, Protocol.DEFAULT_DATABASE);
            } else {
                jedisPool = new JedisPool(config, host, port, TIMEOUT);
            }
            egovJedisClient = new JedisClient(jedisPool);
        }
    }

    //读取配置文件参数,用于jedisClient使用
    private RedisClient() {
        // RedisProperties reads redis.properties in its constructor, so from here host, port and
        // password hold file values or their defaults (localhost, 6379).
        this.redisProperties = new RedisProperties();
        this.port = redisProperties.getPort();
        this.host = redisProperties.getHost();
        this.pass = redisProperties.getPassword();
        // Create jedis pool
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxTotal(MAX_ACTIVE);
        config.setMaxIdle(MAX_IDLE);
        config.setMaxWaitMillis(MAX_WAIT);
        config.setTestOnBorrow(TEST_ON_BORROW);

        // Once a non-empty file is loaded, RedisProperties always instantiates the nested cluster
        // object, so in practice the emptiness of the node list is what selects cluster mode.
        if (redisProperties.getCluster() != null && CollectionUtils.isNotEmpty(redisProperties.getCluster().getNodes())) {
            Set<HostAndPort> jedisClusterNodes = new HashSet<HostAndPort>();
            List<String> nodeList = redisProperties.getCluster().getNodes();
            LOGGER.error("new JedisClient cluster mode {}", JSONObject.toJSONString(nodeList));
            for (String node : nodeList) {
                String[] ipPort = node.split(":");
                jedisClusterNodes.add(new HostAndPort(ipPort[0], Integer.parseInt(ipPort[1])));
            }
            // This cluster client is built from the node set alone; the pool config above applies
            // only to the standalone branch.
            egovJedisClient = new JedisClusterClient(jedisClusterNodes);
        }else if (StringUtils.isNotBlank(this.host)) {
            JedisPool jedisPool;
            if (StringUtils.isNotBlank(pass)) {
                // Standalone connections use the database index from the properties (default 0); a
                // blank password is passed as null.
                jedisPool = new JedisPool(config, this.host, port, TIMEOUT, pass, redisProperties.getDatabase());
            } else {
                jedisPool = new JedisPool(config, this.host, port, TIMEOUT, null, redisProperties.getDatabase());
            }
            egovJedisClient = new JedisClient(jedisPool);
        }
    }


    /**
     * Each command takes a client from egovJedisClient.getInstance() and calls close() in finally,
     * so close runs whether the command returns or throws; every method below repeats this
     * pattern.
     */
    public String get(String key) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            return jedisClient.get(key);
        } finally {
            jedisClient.close();
        }
    }

    public void set(String key, String value) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            jedisClient.set(key, value);
        } finally {
            jedisClient.close();
        }

    }


    public void del(String key) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            jedisClient.del(key);
        } finally {
            jedisClient.close();
        }

    }

    public void hmset(String key, Map map) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            jedisClient.hmset(key, map);
        } finally {
            jedisClient.close();
        }

    }

    public void hset(String key, String hKey, String value) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            jedisClient.hset(key, hKey, value);
        } finally {
            jedisClient.close();
        }

    }

    /**
     * Key and field are encoded with String.getBytes(), i.e. the platform default charset, so
     * readers must encode names the same way; this pairs with hmgetByte and ObjToByte.
     */
    public void hset(String key, String hKey, byte[] value) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            jedisClient.hset(key.getBytes(), hKey.getBytes(), value);
        } finally {
            jedisClient.close();
        }

    }


    /**
     * Reads one hash field as raw bytes through the byte[] hget, with names encoded as in the
     * byte[] hset; the result can be passed to byteToObject.
     */
    public byte[] hmgetByte(String key, String hkey) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            return jedisClient.hget(key.getBytes(), hkey.getBytes());
        } finally {
            jedisClient.close();
        }

    }

    public Map<String, String> hgetAll(String key) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            return jedisClient.hgetAll(key);
        } finally {
            jedisClient.close();
        }

    }

    /**
     * Returns byte[] keys, which use identity equals and hashCode, so looking up a freshly encoded
     * key will not match and the map has to be iterated.
     */
    public Map<byte[], byte[]> hgetAllByte(String key) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            return jedisClient.hgetAll(key.getBytes());
        } finally {
            jedisClient.close();
        }

    }

    public List<String> hmget(String key, String... hkey) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            return jedisClient.hmget(key, hkey);
        } finally {
            jedisClient.close();
        }

    }

    public void hdel(String key, String... hkey) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            jedisClient.hdel(key, hkey);
        } finally {
            jedisClient.close();
        }

    }

    public String hget(String key, String field) {
        EgovJedisClient jedisClient = egovJedisClient.getInstance();
        try {
            return jedisClient.hget(key, field);
        } finally {
            jedisClient.close();
        }

    }


    /**
     * 对象转换为字节数组
     *
     * @param obj 传入对象
     * @return 字节数组
     */
    public static byte[] ObjToByte(Object obj) {
        // Uses standard Java serialization, so obj and everything it references must be
        // Serializable; a failure is logged and rethrown as IllegalArgumentException, while an
        // error on close is swallowed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        byte[] bt = {};
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            bt = bos.toByteArray();
        } catch (Exception e) {
            LOGGER.error("", e);
            throw new IllegalArgumentException("object cannot be serialized", e);
        } finally {
            try {
                if (null != oos) {
                    oos.close();
                }
            } catch (Exception e) {
            }
        }

        return bt;

    }

    /**
     * 字节数组转换为对象
     *
     * @param clazz 需要转换的对象类型
     * @param bytes 需要转换的字节数组
     * @param <T>   需要转换的对象类型
     * @return 转换完成后的对象
     */
    public static <T> T byteToObject(Class clazz, byte[] bytes) {
        // T is inferred at the call site and the cast to it is unchecked, so a wrong type fails
        // with ClassCastException only where the caller uses the result.
        T obj = null;
        // A null or empty array gives null.
        if (bytes == null || bytes.length < 1) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = null;
        try {
            // IO and class-resolution failures are printed and swallowed, leaving obj null, so
            // callers see the same null as for empty input.
            ois = new ObjectInputStream(bais);
            obj = (T) ois.readObject();
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        } finally {
            try {
                if (null != ois) {
                    ois.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public Integer getPort() {
        return port;
    }

    /**
     * Unboxes into the int field, so a null argument throws NullPointerException.
     */
    public void setPort(Integer port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
