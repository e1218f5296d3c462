// Stand-in for Capacitor's BridgeActivity (the host that loads plugins; it has no WebView here):
// creates each registered plugin in onCreate, routes a web-side call by plugin name and method
// name to its @PluginMethod, and runs each plugin's handleOnDestroy in onDestroy.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends Activity {

    private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        pluginClasses.add(pluginClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
                plugin.activity = this;
                plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // What the web side's `Plugins[pluginName][methodName](options)` reaches.
    public PluginCall callPlugin(String pluginName, String methodName, JSObject options) {
        // Runs the plugin method at once on the calling thread; in Capacitor, a web-side call
        // crosses the bridge and the method runs on a separate plugin thread.
        PluginCall call = new PluginCall(options);
        Plugin plugin = plugins.get(pluginName);
        for (Method method : plugin == null ? new Method[0] : plugin.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
                try {
                    method.invoke(plugin, call);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return call;
            }
        }
        call.reject(pluginName + "." + methodName + " is not implemented", "UNIMPLEMENTED");
        return call;
    }

    @Override
    protected void onDestroy() {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnDestroy();
        }
        super.onDestroy();
    }
}
