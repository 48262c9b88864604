/*
 * Keeps two kinds of data as Gson JSON in the "gesture_config" SharedPreferences file: a list of
 * gesture-to-command mappings for each control mode, and a list of MI_HOME scenes; the mappings
 * are also mirrored in an in-memory cache. The constructor first clears the mapping keys when the
 * stored data version is not 1, then restores the current mode and the scene list, and finally
 * preloads that mode's mappings. loadMappings reads one mode's JSON, validates it, and repairs it
 * or rebuilds it from defaults, saving any rebuilt list. saveMappings drops invalid entries,
 * refreshes the cache and commits synchronously. Both methods pick the same key per mode, and NONE
 * shares MOBILE's key.
 */
package com.quadalor.gesture;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 手势配置管理器
 */
public final class GestureConfigManager {
    /**
     * Set by the first getInstance call and reused afterwards. The constructor is also public, so
     * direct construction builds a separate manager over the same preferences.
     */
    public static GestureConfigManager instance;
    public final Context context;
    public final Gson gson = new Gson();

    // 内存缓存
    public final HashMap<ControlType, List<GestureMapping>> mappingCache = new HashMap<>();
    public List<MiHomeScene> miHomeScenes;
    /**
     * Overwritten in the constructor from the stored code. A missing key reads as 1 and gives
     * MOBILE, and an unmatched code gives NONE.
     */
    public ControlType currentControlType = ControlType.MOBILE;
    public final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so that concurrent first calls construct only one instance. Once it exists, the
     * ctx passed to later calls is ignored.
     */
    public static synchronized GestureConfigManager getInstance(ContextWrapper ctx) {
        if (instance == null) {
            instance = new GestureConfigManager(ctx);
        }
        return instance;
    }

    /**
     * The steps run in a fixed order: version check, mode restore, scene restore, then preload.
     * Because of this order, the preload sees mapping keys already cleared by the version check.
     */
    public GestureConfigManager(ContextWrapper ctx) {
        // 使用 ApplicationContext 避免内存泄漏
        this.context = ctx.getApplicationContext();
        this.miHomeScenes = new ArrayList<>();

        // 数据版本不一致时清除旧的映射数据
        SharedPreferences prefs = context.getSharedPreferences("gesture_config", Context.MODE_PRIVATE);
        // A missing version reads as 0, so a fresh install also takes this branch. It removes the
        // three mapping keys, which are not there yet, and records version 1 so later launches
        // skip it.
        int dataVersion = prefs.getInt("gesture_data_version", 0);
        if (dataVersion != 1) {
            Log.w("GestureConfigManager", "数据版本不匹配，清除旧数据. 旧版本: " + dataVersion + ", 新版本: 1");
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("gesture_mappings_mobile");
            editor.remove("gesture_mappings_mihome");
            editor.remove("gesture_mappings_tv");
            editor.putInt("gesture_data_version", 1);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the preload below already sees the removed keys and rebuilds defaults.
            editor.apply();
        }

        mappingCache.clear();

        // 读取当前控制类型，未知编号时为 NONE
        int typeCode = context.getSharedPreferences("gesture_config", Context.MODE_PRIVATE)
                .getInt("current_control_type", 1);
        ControlType savedType = ControlType.NONE;
        // Searches by code rather than by ordinal. With the declared codes 0 to 3, a stored 2
        // selects MI_HOME.
        for (ControlType candidate : ControlType.values()) {
            if (candidate.code == typeCode) {
                savedType = candidate;
                break;
            }
        }
        currentControlType = savedType;

        // 读取保存的米家场景
        String scenesJson = context.getSharedPreferences("gesture_config", Context.MODE_PRIVATE)
                .getString("mihome_scenes", null);
        if (scenesJson != null) {
            Type sceneListType = new TypeToken<List<MiHomeScene>>(){}.getType();
            try {
                miHomeScenes = gson.fromJson(scenesJson, sceneListType);
                // Gson returns null for empty input or for the JSON literal null. Using an empty
                // list instead keeps later code free of null checks.
                if (miHomeScenes == null) {
                    miHomeScenes = new ArrayList<>();
                }
            } catch (Exception e) {
                Log.e("GestureConfigManager", "加载场景失败", e);
                miHomeScenes = new ArrayList<>();
            }
        }

        // 预加载当前模式的映射
        loadMappings(currentControlType);
    }

    // 创建未配置命令的空白映射
    public static ArrayList<GestureMapping> createBlankMappings() {
        // IDs come from array position plus one, so the order of these names fixes each gesture's
        // ID: index 0 gives ID 1 "向上挥手", and index 9 gives ID 10 "捏手指". Blanks use NONE and an
        // empty command, unlike the "none" command used by defaults and repairs.
        ArrayList<GestureMapping> mappings = new ArrayList<>();
        String[] names = {
                "向上挥手",      // ID: 1
                "向下挥手",      // ID: 2
                "向左挥手",      // ID: 3
                "向右挥手",      // ID: 4
                "顺时针转手",    // ID: 5
                "逆时针转手",    // ID: 6
                "向前推手",      // ID: 7
                "向后拉手",      // ID: 8
                "攥拳",          // ID: 9
                "捏手指"         // ID: 10
        };
        
        for (int i = 0; i < names.length; i++) {
            int gestureId = i + 1;
            String name = names[i];
            GestureMapping blank = new GestureMapping();
            blank.gestureId = gestureId;
            blank.gestureName = name != null ? name : "";
            blank.controlType = ControlType.NONE;
            blank.controlCommand = "";
            blank.commandLabel = "无操作";
            mappings.add(blank);
        }
        return mappings;
    }

    // 根据控制类型构建默认映射
    public static ArrayList<GestureMapping> buildDefaultMappings(ControlType type) {
        // Starts from the blanks so that every mode gets all ten IDs and names, then fills in a
        // command and label per ID. Only MOBILE and TV have tables, so MI_HOME and NONE get "none"
        // with "无操作". Example: type TV with ID 5 gives "volumeup" labelled "音量加".
        ArrayList<GestureMapping> defaults = new ArrayList<>();
        ArrayList<GestureMapping> list = createBlankMappings();
        String label = null;
        for (GestureMapping blank : list) {
            String command = "none";
            if (type == ControlType.MOBILE) {
                switch (blank.gestureId) {
                    case 1:  command = "slide_up"; label = "屏幕上滑"; break;      // 向上挥手
                    case 2:  command = "slide_down"; label = "屏幕下滑"; break;    // 向下挥手
                    case 3:  command = "slide_left"; label = "屏幕左滑"; break;    // 向左挥手
                    case 4:  command = "slide_right"; label = "屏幕右滑"; break;   // 向右挥手
                    // In MOBILE mode the gestures pair up: both rotations go back, push and pull
                    // tap once, and fist and pinch tap twice. The ten gestures therefore drive
                    // seven distinct commands.
                    case 5:  command = "backward"; label = "侧滑返回"; break;     // 顺时针转手
                    case 6:  command = "backward"; label = "侧滑返回"; break;     // 逆时针转手
                    case 7:  command = "single_tap"; label = "屏幕中间单击"; break; // 向前推手
                    case 8:  command = "single_tap"; label = "屏幕中间单击"; break; // 向后拉手
                    case 9: command = "double_tap"; label = "屏幕中间双击"; break; // 攥拳
                    case 10:  command = "double_tap"; label = "屏幕中间双击"; break; // 捏手指
                    default: command = "none"; label = "无操作"; break;
                }
            } else if (type == ControlType.TV) {
                switch (blank.gestureId) {
                    case 1:  command = "up"; label = "上键"; break;       // 向上挥手
                    case 2:  command = "down"; label = "下键"; break;     // 向下挥手
                    case 3:  command = "left"; label = "左键"; break;     // 向左挥手
                    case 4:  command = "right"; label = "右键"; break;    // 向右挥手
                    case 5:  command = "volumeup"; label = "音量加"; break; // 顺时针转手
                    case 6:  command = "volumedown"; label = "音量减"; break; // 逆时针转手
                    case 7:  command = "enter"; label = "确定"; break;    // 向前推手
                    case 8:  command = "back"; label = "返回"; break;     // 向后拉手
                    case 9: command = "home"; label = "主页"; break;     // 攥拳
                    case 10:  command = "menu"; label = "菜单"; break;     // 捏
                    default: command = "none"; label = "无操作"; break;
                }
            } else {
                label = "无操作";
            }
            String name = blank.gestureName;
            // The filled mapping takes the requested type in place of the blank's NONE.
            GestureMapping filled = new GestureMapping(blank.gestureId, name != null ? name : "", type, command, label);
            defaults.add(filled);
        }
        return defaults;
    }

    /**
     * 保存米家场景
     */
    public final void saveMiHomeScenes(List<Map<String, Object>> scenes) {
        if (scenes.isEmpty()) {
            Log.w("GestureConfigManager", "传入的场景列表为空");
            return;
        }

        if (miHomeScenes == null) {
            miHomeScenes = new ArrayList<>();
        }
        // Cleared before parsing, so if every entry is skipped or fails, an empty list is saved
        // over the old scenes.
        miHomeScenes.clear();

        for (Map<String, Object> sceneMap : scenes) {
            try {
                // 安全提取字段
                Object sceneIdObj = sceneMap.get("scene_id");
                String sceneId = (sceneIdObj == null) ? null :
                        (sceneIdObj instanceof String) ? (String) sceneIdObj : sceneIdObj.toString();

                Object nameObj = sceneMap.get("name");
                String name = (nameObj == null) ? null :
                        (nameObj instanceof String) ? (String) nameObj : nameObj.toString();

                Object homeIdObj = sceneMap.get("home_id");
                String homeId = (homeIdObj == null) ? null :
                        (homeIdObj instanceof String) ? (String) homeIdObj : homeIdObj.toString();

                // 数据校验
                if (sceneId == null || sceneId.isEmpty()) {
                    Log.w("GestureConfigManager", "场景ID为空，跳过此场景");
                    continue;
                }
                if (name == null || name.isEmpty()) {
                    name = "未命名场景";
                }
                if (homeId == null || homeId.isEmpty()) {
                    homeId = "default_home";
                }

                // 创建场景对象
                MiHomeScene scene = new MiHomeScene();
                scene.sceneId = sceneId;
                scene.homeId = homeId;
                scene.name = name;

                miHomeScenes.add(scene);
                Log.d("GestureConfigManager", "添加米家场景: " + name);

            } catch (Exception e) {
                Log.e("GestureConfigManager", "处理场景时发生错误", e);
            }
        }

        // 确保列表不为null
        if (miHomeScenes == null) {
            miHomeScenes = new ArrayList<>();
        }

        // The whole list, placeholders included, is written as one JSON array under
        // "mihome_scenes", which the constructor reads back.
        String json = gson.toJson(miHomeScenes);
        SharedPreferences prefs = context.getSharedPreferences("gesture_config", Context.MODE_PRIVATE);

        // 使用commit()确保立即写入
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("mihome_scenes", json);
        boolean success = editor.commit();  // 同步保存

        Log.i("GestureConfigManager", "成功保存 " + miHomeScenes.size() + " 个米家场景");
    }

    /**
     * 加载指定模式的映射
     */
    public final List<GestureMapping> loadMappings(ControlType type) {
        SharedPreferences prefs = context.getSharedPreferences("gesture_config", Context.MODE_PRIVATE);
        String key = null;

        // NONE has no key of its own and shares MOBILE's. saveMappings picks its key with the same
        // switch, so both switches must change together.
        switch (type) {
            case MOBILE:
                key = "gesture_mappings_mobile";
                break;
            case MI_HOME:
                key = "gesture_mappings_mihome";
                break;
            case TV:
                key = "gesture_mappings_tv";
                break;
            case NONE: default:
                key = "gesture_mappings_mobile";
                break;
        }

        String json = prefs.getString(key, null);
        List<GestureMapping> result;

        if (json == null || json.isEmpty()) {
            // 首次使用时，创建默认配置
            Log.d("GestureConfigManager", "没有保存的数据，创建默认配置: " + type);
            result = buildDefaultMappings(type);
            saveMappings(type, result);
        } else {
            // 反序列化，并增加异常保护
            Type listType = new TypeToken<List<GestureMapping>>(){}.getType();
            try {
                // Gson fills each object through the no-argument constructor, so fields absent
                // from the JSON stay null or 0.
                result = gson.fromJson(json, listType);
                Log.d("GestureConfigManager", "成功加载 " + type + " 配置，共 " +
                        (result != null ? result.size() : 0) + " 条");
            } catch (Exception e) {
                Log.e("GestureConfigManager", "解析 " + type + " 配置失败: " + e.getMessage(), e);
                // Unparseable text yields an empty list, which falls into the defaults branch
                // below and overwrites the stored value.
                result = new ArrayList<>();
            }

            if (result != null && !result.isEmpty()) {
                // 完整性检查：每条数据都有效且至少有10个手势时直接使用
                boolean allValid = true;
                for (GestureMapping m : result) {
                    if (m == null || !m.isValid()) {
                        Log.w("GestureConfigManager", "发现无效数据: " +
                                (m != null ? m.toString() : "null"));
                        allValid = false;
                        break;
                    }
                }
                // This fast path must cache the list itself, because it returns before the shared
                // put at the end.
                if (allValid && result.size() >= 10) {
                    mappingCache.put(type, result);
                    return result;
                }

                Log.w("GestureConfigManager", "数据不完整或无效，执行合并/重建");
                // 首先，创建包含所有10个手势的最基础列表
                ArrayList<GestureMapping> blankMappings = createBlankMappings();
                // 然后，尝试从旧数据中找出可用的命令映射
                ArrayList<GestureMapping> mergedList = new ArrayList<>();
                // Keyed by ID, so if two valid entries share an ID, the later one wins. IDs
                // outside 1 to 10 are never looked up and are dropped. Example: nine stored
                // entries with IDs 1 to 8 plus 12 give old mappings for 1 to 8, fresh "none"
                // mappings for 9 and 10, and no 12.
                HashMap<Integer, GestureMapping> oldMap = new HashMap<>();
                for (GestureMapping old : result) {
                    if (old != null && old.isValid()) {
                        oldMap.put(old.gestureId, old);
                    }
                }
                for (GestureMapping blank : blankMappings) {
                    GestureMapping oldMapping = oldMap.get(blank.gestureId);
                    // A kept mapping retains its own controlType, even when that differs from the
                    // mode being loaded.
                    if (oldMapping != null) {
                        // 如果旧数据中有这个手势的有效映射，保留它
                        mergedList.add(oldMapping);
                    } else {
                        // 如果旧数据没有，则使用没有命令的基础映射
                        String name = blank.gestureName;
                        if (name == null) {
                            name = "";
                        }
                        mergedList.add(new GestureMapping(
                                blank.gestureId,
                                name,
                                type,
                                "none",
                                "无操作"
                        ));
                    }
                }
                // Because the repaired list is saved, the next load finds ten valid entries and
                // takes the fast path.
                saveMappings(type, mergedList);
                result = mergedList;
            } else {
                Log.d("GestureConfigManager", "数据为空，创建默认配置");
                result = buildDefaultMappings(type);
                saveMappings(type, result);
            }
        }

        // 缓存到内存
        mappingCache.put(type, result);
        // The cache now holds this same list object, replacing the copy that saveMappings stored.
        // Changes that callers make to the returned list therefore show up in the cache.
        return result;
    }

    /**
     * 保存指定模式的映射
     */
    public final boolean saveMappings(ControlType type, List<GestureMapping> mappings) {
        if (mappings == null) {
            Log.e("GestureConfigManager", "尝试保存null映射列表");
            return false;
        }

        // 数据有效性验证
        List<GestureMapping> validMappings = new ArrayList<>();
        for (GestureMapping mapping : mappings) {
            if (mapping != null && mapping.isValid()) {
                validMappings.add(mapping);
            } else {
                Log.w("GestureConfigManager", "保存时跳过无效数据: " +
                        (mapping != null ? mapping.toString() : "null"));
            }
        }

        // 更新缓存（列表的浅拷贝）
        List<GestureMapping> newMapping = new ArrayList<>(validMappings);
        // The cache is updated before writing, so it holds the new list even when the commit below
        // fails.
        mappingCache.put(type, newMapping);

        // 持久化
        String json = gson.toJson(validMappings);
        SharedPreferences prefs = context.getSharedPreferences("gesture_config", Context.MODE_PRIVATE);

        String key = null;

        switch (type) {
            case MOBILE:
                key = "gesture_mappings_mobile";
                break;
            case MI_HOME:
                key = "gesture_mappings_mihome";
                break;
            case TV:
                key = "gesture_mappings_tv";
                break;
            case NONE:
            default:
                key = "gesture_mappings_mobile";
                break;
        }

        // 使用commit()确保立即写入
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, json);
        // commit returns false when the write to storage fails, and that becomes this method's
        // result.
        boolean success = editor.commit();  // 同步保存

        if (success) {
            Log.d("GestureConfigManager", "成功保存 " + type + " 配置，共 " + validMappings.size() + " 条");
        } else {
            Log.e("GestureConfigManager", "保存 " + type + " 配置失败");
        }

        return success;
    }
}
