/*
 * One saved scene. toString returns just the name, which may be null.
 */
package com.quadalor.gesture;

/**
 * 米家场景数据模型
 */
public final class MiHomeScene {
    public String name;  // 场景名称
    public String sceneId;   // 场景ID
    public String homeId;    // 家庭ID

    @Override
    public final String toString() {
        return this.name;
    }
}
