/*
 * Registers DeviceIdPlugin through the registrar that the registry gives for its class name as the
 * key.
 */
package io.flutter.plugins;

import com.dalreto.plugin.DeviceIdPlugin;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the app's Flutter plugins. Flutter's tool writes this file from the app's plugins.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
        DeviceIdPlugin.register(registry.registrarFor("com.dalreto.plugin.DeviceIdPlugin"));
    }
}
