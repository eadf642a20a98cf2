/*
 * Serves a "device_id" method channel whose one method, getID, returns the
 * Settings.Secure.ANDROID_ID string, read through the content resolver of the registering
 * activity. Any other method is reported as not implemented. The handler keeps the activity given
 * at registration and uses it on each later call.
 */
package com.dalreto.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.provider.Settings;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

/**
 * DeviceId Plugin
 */
public class DeviceIdPlugin implements MethodCallHandler {
  private final Activity activity;

  private DeviceIdPlugin(Activity activity) {
    this.activity = activity;
  }

  /**
   * Plugin registration.
   */
  public static void register(Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "device_id");
    channel.setMethodCallHandler(new DeviceIdPlugin(registrar.activity()));
  }

  @SuppressLint("HardwareIds")
  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if (call.method.equals("getID")) {
        String id = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
        result.success(id);
    } else {
      result.notImplemented();
    }
  }
}
