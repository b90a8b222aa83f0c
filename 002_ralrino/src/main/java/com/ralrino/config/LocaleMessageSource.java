/*
 * Spring message source bean named messageSource that reads UTF-8 bundles. It adds shortcuts for
 * the default locale and for JavaFX bindings.
 */
package com.ralrino.config;

import java.util.Locale;

import javafx.beans.binding.StringExpression;
import javafx.beans.property.SimpleStringProperty;

import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Component;

/**
 * Message texts by key from messages.properties; an unknown key is its own text.
 */
@Component("messageSource")
public class LocaleMessageSource extends ResourceBundleMessageSource {

    public LocaleMessageSource() {
        setBasename("messages");
        setDefaultEncoding("UTF-8");
        setUseCodeAsDefaultMessage(true);
    }

    public String getMessage(String key) {
        // Always uses the JVM default locale and passes no arguments.
        return getMessage(key, null, Locale.getDefault());
    }

    public StringExpression messageUpperProperty(String key) {
        // The property holds a fixed upper-cased copy made now; it does not follow later changes
        // to the message or the locale.
        return new SimpleStringProperty(getMessage(key).toUpperCase());
    }
}
