/*
 * Runs string and hash commands against a cluster, checking the result after each one.
 * runOnCluster is shared with RedisClientClusterBootConfigTest, which builds its client from a
 * JedisBootConfig instead.
 */
package com.alnerex.cluster.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * getInstance() with redis.cluster.nodes naming the no-password cluster.
 */
public class RedisClientClusterTest {

    /**
     * Keys k0, k1, k2 and h0, h1, h2 fall on the three different masters.
     */
    static void runOnCluster(RedisClient client) {
        for (int i = 0; i < 3; i++) {
            client.set("k" + i, "v" + i);
            assertEquals("v" + i, client.get("k" + i));
            client.del("k" + i);
            // After del, get gives null, because the key no longer exists.
            assertNull(client.get("k" + i));

            client.hmset("h" + i, Collections.singletonMap("a", "1"));
            client.hset("h" + i, "b", "2");
            // hmget returns one entry per requested field, in order, with null for field x, which
            // was never set.
            assertEquals(Arrays.asList("1", null), client.hmget("h" + i, "a", "x"));
            client.hdel("h" + i, "a");
            // hmset wrote a and hset wrote b, so removing a leaves only b.
            assertEquals(Collections.singletonMap("b", "2"), client.hgetAll("h" + i));
            // The value is the single byte i: 0, 1 or 2 across the three rounds.
            client.hset("h" + i, "c", new byte[]{(byte) i});
            assertArrayEquals(new byte[]{(byte) i}, client.hmgetByte("h" + i, "c"));
        }
    }

    @Test
    public void commandsRunOnEveryMaster() {
        // Must be set before getInstance() so that the configuration is read from this folder.
        System.setProperty("egov.conf", "file:" + new File("src/test/resources/cluster").getAbsolutePath());
        runOnCluster(RedisClient.getInstance());
    }
}
