package com.quadalor.gesture;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/**
 * Two roles, chosen by the constructor. Built with a context it is the gesture dispatcher: it runs
 * a recognised gesture through the mapping and the executor registered for the control type.
 * Built with the assets it is the standardiser: per-axis means and scales read from
 * gesture_scaler.txt (line 1 the three means, line 2 the three scales).
 */
public final class GestureDispatcher {
    public static final String SCALER_FILE = "gesture_scaler.txt";

    public static GestureDispatcher instance;

    public final HashMap<ControlType, GestureExecutor> componentMap = new HashMap<>();
    public GestureConfigManager configManager;

    public float[] means;
    public float[] scales;

    public GestureDispatcher(ContextWrapper context) {
        this.configManager = GestureConfigManager.getInstance(context);
        // Added to the shared manager's listeners here, so the manager keeps a reference to it.
        this.configManager.listeners.add(this);
    }

    public GestureDispatcher(AssetManager assets) {
        float[] m = {0f, 0f, 0f};
        float[] s = {1f, 1f, 1f};
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(SCALER_FILE), StandardCharsets.UTF_8))) {
            // Values are split on any run of whitespace; trim drops leading spaces that would
            // otherwise give an empty first field.
            String[] meanValues = reader.readLine().trim().split("\\s+");
            String[] scaleValues = reader.readLine().trim().split("\\s+");
            for (int axis = 0; axis < 3; axis++) {
                m[axis] = Float.parseFloat(meanValues[axis]);
                s[axis] = Float.parseFloat(scaleValues[axis]);
            }
        } catch (Exception e) {
            // Without the file the samples pass unscaled.
            Log.e("GestureExecutor", "加载标准化参数失败", e);
            // Any failure, including a missing line or fewer than three values, resets all six
            // values rather than keeping partly parsed ones.
            m = new float[]{0f, 0f, 0f};
            s = new float[]{1f, 1f, 1f};
        }
        this.means = m;
        this.scales = s;
    }

    public final void register(ControlType type, GestureExecutor executor) {
        // Guarded by the same lock as the lookup in execute.
        synchronized (componentMap) {
            componentMap.put(type, executor);
        }
    }

    /**
     * Runs the mapping of gestureId for the control type; false when no executor is registered
     * for the type, no mapping has the id, or the executor fails.
     */
    public final boolean execute(int gestureId, ControlType type) {
        GestureExecutor executor;
        synchronized (componentMap) {
            executor = componentMap.get(type);
        }
        if (executor == null) {
            Log.d("GestureExecutor", "没有注册的执行器: " + type);
            return false;
        }
        List<GestureMapping> mappings = configManager.mappingCache.get(type);
        if (mappings == null) {
            mappings = configManager.loadMappings(type);
        }
        // The first mapping with this id wins; later duplicates are ignored.
        for (GestureMapping mapping : mappings) {
            if (mapping.gestureId == gestureId) {
                // The executor runs outside the lock, so a slow executor does not block register.
                return executor.execute(mapping);
            }
        }
        Log.d("GestureExecutor", "没有找到手势映射: " + gestureId);
        return false;
    }
}
