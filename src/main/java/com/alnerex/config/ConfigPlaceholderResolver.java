package com.alnerex.config;

import java.util.Properties;

import org.springframework.util.PropertyPlaceholderHelper.PlaceholderResolver;

/**
 * Resolves a placeholder's name from the properties it was given.
 */
public class ConfigPlaceholderResolver implements PlaceholderResolver {

    private final Properties props;

    public ConfigPlaceholderResolver(Properties props) {
        this.props = props;
    }

    @Override
    public String resolvePlaceholder(String placeholderName) {
        return props.getProperty(placeholderName);
    }
}
