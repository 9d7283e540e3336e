package com.alnerex.cluster.redis;

import com.alnerex.cluster.redis.client.JedisBootConfig;

import org.junit.Test;

/**
 * getInstance(JedisBootConfig) with the clusters and the password of the password cluster.
 */
public class RedisClientClusterBootConfigTest {

    @Test
    public void commandsRunOnEveryMaster() {
        JedisBootConfig config = new JedisBootConfig();
        config.setClusters("127.0.0.1:17010,127.0.0.1:17011,127.0.0.1:17012");
        config.setPassword("redispass");
        RedisClientClusterTest.runOnCluster(RedisClient.getInstance(config));
    }
}
