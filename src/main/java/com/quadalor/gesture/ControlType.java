/*
 * Control modes that a gesture mapping can drive, each with a label and the numeric code that
 * preferences store for the current mode.
 */
package com.quadalor.gesture;

/**
 * 控制类型枚举
 */
public enum ControlType {
    NONE("无操作", 0),              // 无操作
    MOBILE("手机控制", 1),          // 手机控制
    MI_HOME("米家控制", 2),         // 米家设备控制
    TV("电视控制", 3);              // 电视控制

    public final int code;
    public final String label;

    ControlType(String label, int code) {
        this.code = code;  // 赋值code
        this.label = label;  // 赋值label
    }
}
