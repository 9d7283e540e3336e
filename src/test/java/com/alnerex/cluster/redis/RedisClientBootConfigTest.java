/*
 * Runs ten commands, five sets and five gets, on a pool capped at two connections. The later
 * commands can run only if every command hands its connection back.
 */
package com.alnerex.cluster.redis;

import static org.junit.Assert.assertEquals;

import com.alnerex.cluster.redis.client.JedisBootConfig;

import org.junit.Test;

/**
 * getInstance(JedisBootConfig) with the no-password server and a pool of two connections.
 */
public class RedisClientBootConfigTest {

    @Test
    public void moreCommandsThanThePoolHoldsAllRun() {
        JedisBootConfig config = new JedisBootConfig();
        config.setHost("127.0.0.1");
        config.setPort(16379);
        // With two connections, the third command would find the pool empty if the first two kept
        // theirs.
        config.setMaxActive(2);
        RedisClient client = RedisClient.getInstance(config);
        for (int i = 0; i < 5; i++) {
            client.set("boot", "v" + i);
            assertEquals("v" + i, client.get("boot"));
        }
    }
}
