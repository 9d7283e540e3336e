/*
 * Runs the commands on one Redis server through a JedisPool, in two roles. The instance made by
 * the public constructor holds only the pool and serves as a factory. Each getInstance() call
 * borrows a Jedis connection and wraps it in a new JedisClient. Every command goes to that
 * connection, and close() hands it back to the pool. Commands must therefore be called only on an
 * instance returned by getInstance().
 */
package com.alnerex.cluster.redis.client;

import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * 单机模式: getInstance() borrows a connection from the pool, and close() gives it back.
 */
public class JedisClient implements EgovJedisClient {

    /**
     * The same pool is passed to every client that getInstance() creates.
     */
    private final JedisPool jedisPool;
    /**
     * Null on the factory instance, and one borrowed connection on each client from getInstance().
     */
    private final Jedis jedis;

    public JedisClient(JedisPool jedisPool) {
        this(jedisPool, null);
    }

    /**
     * Private, so a connection can be attached only through getInstance().
     */
    private JedisClient(JedisPool jedisPool, Jedis jedis) {
        this.jedisPool = jedisPool;
        this.jedis = jedis;
    }

    @Override
    public EgovJedisClient getInstance() {
        // Each call borrows another connection, and the caller must close the client. Otherwise
        // the pool runs dry once its maximum number of connections is out.
        return new JedisClient(jedisPool, jedisPool.getResource());
    }

    @Override
    public void close() {
        // The check lets close() on the factory instance, which holds no connection, do nothing.
        if (jedis != null) {
            jedis.close();
        }
    }

    @Override
    public String get(String key) {
        return jedis.get(key);
    }

    @Override
    public String set(String key, String value) {
        return jedis.set(key, value);
    }

    @Override
    public Long del(String key) {
        return jedis.del(key);
    }

    @Override
    public String hmset(String key, Map<String, String> hash) {
        return jedis.hmset(key, hash);
    }

    @Override
    public Long hset(String key, String field, String value) {
        return jedis.hset(key, field, value);
    }

    @Override
    public Long hset(byte[] key, byte[] field, byte[] value) {
        return jedis.hset(key, field, value);
    }

    @Override
    public String hget(String key, String field) {
        return jedis.hget(key, field);
    }

    @Override
    public byte[] hget(byte[] key, byte[] field) {
        return jedis.hget(key, field);
    }

    @Override
    public Map<String, String> hgetAll(String key) {
        return jedis.hgetAll(key);
    }

    @Override
    public Map<byte[], byte[]> hgetAll(byte[] key) {
        return jedis.hgetAll(key);
    }

    @Override
    public List<String> hmget(String key, String... fields) {
        return jedis.hmget(key, fields);
    }

    @Override
    public Long hdel(String key, String... field) {
        return jedis.hdel(key, field);
    }
}
