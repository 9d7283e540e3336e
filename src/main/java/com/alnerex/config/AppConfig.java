package com.alnerex.config;

/**
 * 应用配置: the settings given to the JVM, such as -Degov.conf=file:/some/folder.
 */
public class AppConfig {

    /**
     * Returns the JVM system property of that name, or null when it is not set.
     */
    public static String getProperty(String key) {
        return System.getProperty(key);
    }
}
