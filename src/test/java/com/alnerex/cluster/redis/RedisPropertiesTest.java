/*
 * Checks that RedisProperties reads redis settings from the folder named by egov.conf. The checks
 * cover placeholders, nested groups, lists and typed values, plus the defaults kept when no file
 * is found.
 */
package com.alnerex.cluster.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class RedisPropertiesTest {

    /**
     * egov.conf must be set before the constructor runs, since the file is read at construction.
     */
    private static RedisProperties read(String folder) {
        System.setProperty("egov.conf", "file:" + new File(folder).getAbsolutePath());
        return new RedisProperties();
    }

    @Test
    public void readsPlaceholdersPrefixesListsAndTypes() {
        RedisProperties props = read("src/test/resources/properties");
        assertEquals("localhost", props.getHost());
        assertEquals(Integer.valueOf(6380), props.getPort());
        assertEquals("secret", props.getPassword());
        // A placeholder with no matching property stays in the value exactly as written.
        assertEquals("${redis.unknown}", props.getUrl());
        assertTrue(props.isSsl());
        // The nodes come back as a list in file order.
        assertEquals(Arrays.asList("127.0.0.1:7000", "127.0.0.1:7001"), props.getCluster().getNodes());
        assertEquals(Integer.valueOf(3), props.getCluster().getMaxRedirects());
        assertEquals("m1", props.getSentinel().getMaster());
        assertEquals(Integer.valueOf(5), props.getJedis().getPool().getMaxIdle());
        assertEquals(Integer.valueOf(8), props.getJedis().getPool().getMaxActive());
    }

    @Test
    public void missingFileOrFolderKeepsDefaults() {
        // This folder holds no redis.properties, so every setting keeps its default.
        RedisProperties missingFile = read("src/test/resources");
        // Cleared so that the second RedisProperties in the loop is built with no egov.conf at
        // all, and so that later tests do not inherit a folder.
        System.clearProperty("egov.conf");
        for (RedisProperties props : Arrays.asList(missingFile, new RedisProperties())) {
            assertEquals("localhost", props.getHost());
            assertEquals(Integer.valueOf(6379), props.getPort());
            assertEquals(Integer.valueOf(0), props.getDatabase());
            assertNull(props.getPassword());
            assertFalse(props.isSsl());
            // The cluster group stays null when nothing configures it.
            assertNull(props.getCluster());
        }
    }
}
