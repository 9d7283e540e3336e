package com.alnerex.cluster.redis.client;

import java.util.List;
import java.util.Map;

/**
 * The Redis commands that RedisClient runs, with Jedis' own signatures, on one server or a cluster.
 */
public interface EgovJedisClient {

    /**
     * A client to run commands on; RedisClient closes it after each command.
     */
    EgovJedisClient getInstance();

    void close();

    String get(String key);

    String set(String key, String value);

    Long del(String key);

    String hmset(String key, Map<String, String> hash);

    Long hset(String key, String field, String value);

    Long hset(byte[] key, byte[] field, byte[] value);

    String hget(String key, String field);

    byte[] hget(byte[] key, byte[] field);

    Map<String, String> hgetAll(String key);

    Map<byte[], byte[]> hgetAll(byte[] key);

    List<String> hmget(String key, String... fields);

    Long hdel(String key, String... field);
}
