/*
 * Checks every command against a password-protected server, with the client built once from the
 * configuration folder. The direct Jedis connection confirms that the client's password and
 * database 1 were applied. Values that the client writes must turn up in database 1 when read
 * through a separate login.
 */
package com.alnerex.cluster.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * getInstance() with redis.properties naming the password server and database 1: every command, through JedisClient.
 */
public class RedisClientPasswordServerTest {

    private static RedisClient client;

    @BeforeClass
    public static void connect() {
        System.setProperty("egov.conf", "file:" + new File("src/test/resources/password-server").getAbsolutePath());
        client = RedisClient.getInstance();
    }

    @Test
    public void stringAndHashCommands() {
        client.set("s", "v");
        assertEquals("v", client.get("s"));
        // A separate connection that authenticates and selects database 1 itself. Finding "v"
        // there shows the client wrote to that database.
        try (Jedis jedis = new Jedis("127.0.0.1", 16380)) {
            jedis.auth("redispass");
            jedis.select(1);
            assertEquals("v", jedis.get("s"));
        }
        client.del("s");
        assertNull(client.get("s"));

        Map<String, String> map = new HashMap<String, String>();
        map.put("a", "1");
        map.put("b", "2");
        client.hmset("h", map);
        client.hset("h", "c", "3");
        assertEquals("3", client.hget("h", "c"));
        // The result follows the order of the requested fields: a, then x, which is missing and
        // gives null, then b.
        assertEquals(Arrays.asList("1", null, "2"), client.hmget("h", "a", "x", "b"));
        // hdel takes several fields at once. Removing a and c leaves only b, which hmset wrote.
        client.hdel("h", "a", "c");
        assertEquals(Collections.singletonMap("b", "2"), client.hgetAll("h"));

        client.hset("hb", "f", new byte[]{1, 2});
        assertArrayEquals(new byte[]{1, 2}, client.hmgetByte("hb", "f"));
        // The hash holds one field, so the first key and first value from each iterator are that
        // field and its bytes.
        Map<byte[], byte[]> all = client.hgetAllByte("hb");
        // "f".getBytes() uses the platform charset. This matches because the field name is plain
        // ASCII.
        assertArrayEquals("f".getBytes(), all.keySet().iterator().next());
        assertArrayEquals(new byte[]{1, 2}, all.values().iterator().next());
    }

    @Test
    public void objectRoundTrip() {
        // ObjToByte turns the list into bytes, and byteToObject rebuilds an equal list from the
        // bytes read back.
        client.hset("ho", "list", RedisClient.ObjToByte(Arrays.asList("x", 2)));
        assertEquals(Arrays.asList("x", 2), RedisClient.byteToObject(Object.class, client.hmgetByte("ho", "list")));
        // A missing field gives null from byteToObject, and so does an empty array on the next
        // line.
        assertNull(RedisClient.byteToObject(Object.class, client.hmgetByte("ho", "missing")));
        assertNull(RedisClient.byteToObject(Object.class, new byte[0]));
    }
}
