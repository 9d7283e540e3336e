/*
 * Loads redis.properties from the directory named by the egov.conf app setting and maps its keys
 * onto annotated fields by reflection. The constructor resolves the file, then loadProperties
 * reads it as UTF-8 through Spring's PropertiesLoaderSupport and expands placeholders.
 * initFromProps then walks the fields marked with CustomValue. Plain fields receive parsed values,
 * while fields flagged isEntity are nested beans whose keys extend the parent key with a dot, so
 * redis.jedis.pool.maxIdle lands in Pool.maxIdle. Keys that are absent or blank leave the field
 * initializers' defaults in place.
 */
package com.alnerex.cluster.redis;

import com.alibaba.fastjson.JSONObject;
import com.alnerex.config.AppConfig;
import com.alnerex.config.ConfigPlaceholderResolver;
import com.alnerex.config.PropertyPlaceholderHelper;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.UrlResource;
import org.springframework.core.io.support.PropertiesLoaderSupport;

/**
 * 读取配置文件,并配置redis参数
 */
public class RedisProperties extends PropertiesLoaderSupport {

    /**
     * Initialized before the constructor body runs, so the file is always read from this path;
     * setPropPath only changes the field afterwards and triggers no reload. The value goes to
     * UrlResource, so it must form a URL (for example with a file: scheme), otherwise
     * MalformedURLException is logged and all defaults stay.
     */
    private String propPath = AppConfig.getProperty("egov.conf") + "/redis.properties";
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisProperties.class);
    /**
     * Shared by all instances; loadProperties uses it to expand placeholder references in each
     * value, delimited by the ${ and } given here.
     */
    private static final PropertyPlaceholderHelper helper = new PropertyPlaceholderHelper("${", "}", ":", true);

    /**
     * Database index.
     */

    @CustomValue("redis.database")
    private Integer database = 0;

    /**
     * Connection URL.
     */
    @CustomValue("redis.url")
    private String url;

    /**
     * Redis server host.
     */
    @CustomValue("redis.host")
    private String host = "localhost";

    /**
     * Login password of the redis server.
     */
    @CustomValue("redis.password")
    private String password;

    /**
     * Redis server port.
     */
    @CustomValue("redis.port")
    private Integer port = 6379;

    /**
     * Enable SSL support.
     */
    @CustomValue("redis.ssl")
    private Boolean ssl = false;

    /**
     * After a non-empty file is loaded, recursionSetProps instantiates sentinel and cluster even
     * when no matching keys exist, so these are null only when no such file was read.
     */
    @CustomValue(value = "redis.sentinel", isEntity = true)
    private Sentinel sentinel;

    @CustomValue(value = "redis.cluster", isEntity = true)
    private Cluster cluster;

    /**
     * Created eagerly, so recursion fills this existing object and writes the same reference back.
     */
    @CustomValue(value = "redis.jedis", isEntity = true)
    private final Jedis jedis = new Jedis();

    /**
     * 读取redis.properties并初始化参数
     */
    public RedisProperties() {
        logger.error("create redisProperties ");
        UrlResource urlResource = null;
        try {
            urlResource = new UrlResource(propPath);
            // A missing file is not an error and construction finishes with every default; getFile
            // needs the URL to resolve to the file system, otherwise the IOException is logged.
            if (urlResource != null && urlResource.exists()) {
                File file = urlResource.getFile();
                Properties props = loadProperties(file);
                // loadProperties returns null after an IOException, and MapUtils.isNotEmpty treats
                // null as empty, so initFromProps is skipped.
                if (MapUtils.isNotEmpty(props)) {
                    initFromProps(props);
                }
            }
        } catch (MalformedURLException e) {
            logger.error("读取配置文件 redis.properties 异常", e);
        } catch (IOException e) {
            logger.error("读取配置文件 redis.properties 异常", e);
        }
    }

    /**
     * 参数命名需要遵循properties约定,遇到.为下一层,否则为同一层.
     */
    public void initFromProps(Properties props) {
        LOGGER.debug("init RedisProperites from props: {}", JSONObject.toJSONString(props));
        recursionSetProps(this, props, "");
    }

    /**
     * 递归的读取properties中参数的值,并将不同层的值存入不同的bean中
     */
    public void recursionSetProps(Object obj, Properties props, String propNamePrefix) {
        // getDeclaredFields returns only this class's own fields, so PropertiesLoaderSupport's
        // fields are never visited; field order is unspecified, which does not matter because each
        // field reads its own key.
        Field[] fields = obj.getClass().getDeclaredFields();
        for (Field field : fields) {
            CustomValue customValue = field.getAnnotation(CustomValue.class);
            if (customValue != null) {
                boolean isEntity = customValue.isEntity();
                // At top level the prefix is empty, so database reads redis.database; inside
                // cluster the prefix is redis.cluster., so maxRedirects reads
                // redis.cluster.maxRedirects.
                String propName = propNamePrefix + customValue.value();

                LOGGER.info("read propName:{}", propName);
                // Needed because every annotated field is private.
                field.setAccessible(true);
                if (!isEntity) {
                    try {
                        String propVal = props.getProperty(propName);
                        // Blank or missing values are skipped and the initializer default stays,
                        // e.g. port remains 6379.
                        if (StringUtils.isNotBlank(propVal)) {
                            // splitToList is checked first and splits on commas without trimming,
                            // so "h1:7000, h2:7001" gives "h1:7000" and " h2:7001". A non-numeric
                            // Integer value throws NumberFormatException, which neither this
                            // method nor the constructor catches; Boolean.valueOf is true only for
                            // "true" in any case.
                            if (customValue.splitToList()) {
                                field.set(obj, Arrays.asList(propVal.split(",")));
                            } else if (field.getType() == Integer.class) {
                                field.set(obj, Integer.parseInt(props.getProperty(propName)));
                            } else if (field.getType() == Boolean.class) {
                                field.set(obj, Boolean.valueOf(props.getProperty(propName)));
                            } else {
                                field.set(obj, props.getProperty(propName));
                            }
                        }
                    } catch (IllegalAccessException e) {
                        LOGGER.error("read redis properties error", e);
                    }
                } else {
                    try {
                        // Reuses an existing nested object such as jedis, or creates one through
                        // its no-arg constructor, fills it from keys under propName plus a dot,
                        // then stores it back; Pool inside Jedis is reached the same way one level
                        // deeper.
                        Object innerObj = field.get(obj);
                        if (innerObj == null) {
                            innerObj = field.getType().newInstance();
                        }
                        String newPre = propName + ".";
                        recursionSetProps(innerObj, props, newPre);
                        field.set(obj, innerObj);
                    } catch (IllegalAccessException e) {
                        LOGGER.error("read redis properties error", e);
                    } catch (InstantiationException e) {
                        LOGGER.error("read redis properties error", e);
                    }
                }
            }
        }
    }


    /**
     * Loads the properties file and replaces any placeholders.
     *
     * @param file the properties file
     * @return the loaded properties
     */
    private Properties loadProperties(File file) {
        Properties props = null;
        // setLocation replaces any earlier location on the inherited loader, and mergeProperties
        // then reads that single file with the encoding set here.
        setFileEncoding("UTF-8");
        setLocation(new FileSystemResource(file));
        try {
            props = mergeProperties();
            // The resolver is given the loaded props, and each value is run through the helper and
            // written back under the same key.
            ConfigPlaceholderResolver resolver = new ConfigPlaceholderResolver(props);
            Enumeration names = props.propertyNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String value = props.getProperty(name);
                value = helper.replacePlaceholders(value, resolver);
                props.setProperty(name, value);
                logger.debug("Set config property [" + name + "=" + value + "]");
            }
        } catch (IOException e) {
            // On IOException props is still null, so null is returned.
            logger.error("error to load props file:[" + file.getAbsolutePath() + "]", e);
        }
        return props;
    }

    public Integer getDatabase() {
        return this.database;
    }

    public void setDatabase(Integer database) {
        this.database = database;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getPort() {
        return this.port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Boolean isSsl() {
        return this.ssl;
    }

    public void setSsl(Boolean ssl) {
        this.ssl = ssl;
    }

    public Sentinel getSentinel() {
        return this.sentinel;
    }

    public void setSentinel(Sentinel sentinel) {
        this.sentinel = sentinel;
    }

    public Cluster getCluster() {
        return this.cluster;
    }

    public void setCluster(Cluster cluster) {
        this.cluster = cluster;
    }

    public Jedis getJedis() {
        return this.jedis;
    }

    public void setPropPath(String propPath) {
        this.propPath = propPath;
    }

    /**
     * Jedis-specific settings.
     */
    public static class Jedis {


        /**
         * Jedis pool configuration.
         */
        @CustomValue(value = "pool", isEntity = true)
        private Pool pool;

        /**
         * Null until recursionSetProps creates it whenever a non-empty file is loaded; its keys
         * are redis.jedis.pool.*.
         */
        public Pool getPool() {
            return this.pool;
        }

        public void setPool(Pool pool) {
            this.pool = pool;
        }

    }

    /**
     * Redis sentinel properties.
     */
    public static class Sentinel {


        /**
         * Name of the Redis server.
         */
        @CustomValue("master")
        private String master;

        /**
         * Comma-separated list of host:port pairs.
         */
        @CustomValue(value = "nodes", splitToList = true)
        private List<String> nodes;

        public String getMaster() {
            return this.master;
        }

        public void setMaster(String master) {
            this.master = master;
        }

        public List<String> getNodes() {
            return this.nodes;
        }

        public void setNodes(List<String> nodes) {
            this.nodes = nodes;
        }

    }

    /**
     * Redis cluster properties.
     */
    public static class Cluster {


        /**
         * Comma-separated list of "host:port" pairs to bootstrap from.
         */
        @CustomValue(value = "nodes", splitToList = true)
        private List<String> nodes;

        /**
         * Maximum number of redirects.
         */
        @CustomValue("maxRedirects")
        private Integer maxRedirects;

        /**
         * RedisClient parses each entry with split(":") and Integer.parseInt, so every entry must
         * be host:port.
         */
        public List<String> getNodes() {
            return this.nodes;
        }

        public void setNodes(List<String> nodes) {
            this.nodes = nodes;
        }

        public Integer getMaxRedirects() {
            return this.maxRedirects;
        }

        public void setMaxRedirects(Integer maxRedirects) {
            this.maxRedirects = maxRedirects;
        }

    }

    /**
     * Jedis pool configuration.
     */

    public static class Pool {

        /**
         * Maximum number of "idle" connections in the pool.
         */
        @CustomValue("maxIdle")
        private Integer maxIdle = 8;

        /**
         * Minimum number of idle connections in the pool.
         */
        @CustomValue("minIdle")
        private Integer minIdle = 0;

        /**
         * Maximum number of connections in the pool.
         */
        @CustomValue("maxActive")
        private Integer maxActive = 8;

        /**
         * Defaults 8, 0 and 8 hold unless redis.jedis.pool.maxIdle, minIdle or maxActive are set;
         * RedisClient builds its pool from its own constants, not from these values.
         */
        public Integer getMaxIdle() {
            return this.maxIdle;
        }

        public void setMaxIdle(Integer maxIdle) {
            this.maxIdle = maxIdle;
        }

        public Integer getMinIdle() {
            return this.minIdle;
        }

        public void setMinIdle(Integer minIdle) {
            this.minIdle = minIdle;
        }

        public Integer getMaxActive() {
            return this.maxActive;
        }

        public void setMaxActive(Integer maxActive) {
            this.maxActive = maxActive;
        }

    }

    /**
     * Runtime retention is required because recursionSetProps reads the annotation with
     * getAnnotation, and only fields can carry it. value is the key segment, isEntity marks a
     * nested bean, and splitToList takes precedence over the Integer and Boolean handling.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface CustomValue {

        String value() default "";

        boolean isEntity() default false;

        boolean splitToList() default false;

    }


}
