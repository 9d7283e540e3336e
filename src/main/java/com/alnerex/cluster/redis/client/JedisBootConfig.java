/*
 * A plain holder of connection and pool settings that a caller fills through setters and hands to
 * RedisClient.getInstance(JedisBootConfig). The tests fill it in two ways: host, port and
 * maxActive for one server, or clusters and password for a cluster.
 */
package com.alnerex.cluster.redis.client;

/**
 * 直接赋值的连接参数: host and port of one server, or clusters as "host:port,host:port".
 * A null value keeps RedisClient's default.
 */
public class JedisBootConfig {

    private String host;
    /**
     * A primitive, so it is never null: a config whose port is never set reads 0, not the null
     * that the other settings use for "unset".
     */
    private int port;
    private String password;
    private String clusters;
    /**
     * The remaining settings are boxed types, so each can stay null when its setter is never
     * called.
     */
    private Integer timeout;
    private Integer maxActive;
    private Integer maxIdle;
    private Integer maxWait;
    private Boolean testOnBorrow;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClusters() {
        return clusters;
    }

    public void setClusters(String clusters) {
        this.clusters = clusters;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public Integer getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(Integer maxActive) {
        this.maxActive = maxActive;
    }

    public Integer getMaxIdle() {
        return maxIdle;
    }

    public void setMaxIdle(Integer maxIdle) {
        this.maxIdle = maxIdle;
    }

    public Integer getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(Integer maxWait) {
        this.maxWait = maxWait;
    }

    public Boolean getTestOnBorrow() {
        return testOnBorrow;
    }

    public void setTestOnBorrow(Boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }
}
