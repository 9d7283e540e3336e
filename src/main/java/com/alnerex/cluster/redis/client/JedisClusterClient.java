package com.alnerex.cluster.redis.client;

import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;

/**
 * 集群模式: a JedisCluster, whose commands are those of EgovJedisClient.
 */
public class JedisClusterClient extends JedisCluster implements EgovJedisClient {

    public JedisClusterClient(Set<HostAndPort> nodes) {
        super(nodes);
    }

    public JedisClusterClient(Set<HostAndPort> nodes, int connectionTimeout, int soTimeout, int maxAttempts,
                              GenericObjectPoolConfig<Jedis> poolConfig) {
        super(nodes, connectionTimeout, soTimeout, maxAttempts, poolConfig);
    }

    public JedisClusterClient(Set<HostAndPort> nodes, int connectionTimeout, int soTimeout, int maxAttempts,
                              String password, GenericObjectPoolConfig<Jedis> poolConfig) {
        super(nodes, connectionTimeout, soTimeout, maxAttempts, password, poolConfig);
    }

    /**
     * The cluster is shared by every command, so it is its own client.
     */
    @Override
    public EgovJedisClient getInstance() {
        return this;
    }

    /**
     * RedisClient closes the client after each command; the cluster's connections stay open for the next.
     */
    @Override
    public void close() {
    }
}
