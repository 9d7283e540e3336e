package com.alnerex.config;

/**
 * Replaces ${name} and ${name:default} placeholders; Spring's helper does the work.
 */
public class PropertyPlaceholderHelper extends org.springframework.util.PropertyPlaceholderHelper {

    public PropertyPlaceholderHelper(String placeholderPrefix, String placeholderSuffix,
                                     String valueSeparator, boolean ignoreUnresolvablePlaceholders) {
        super(placeholderPrefix, placeholderSuffix, valueSeparator, ignoreUnresolvablePlaceholders);
    }
}
