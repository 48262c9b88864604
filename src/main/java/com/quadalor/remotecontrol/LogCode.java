/*
 * Names the events the app can report: health and band app state, wearable connection, message
 * listener registration, service lifecycle, screen-control capability, command flow, Mi Home
 * results, and a fallback UNKNOWN.
 */
package com.quadalor.remotecontrol;

// --- 核心日志码 ---
public enum LogCode {
    /**
     * Declaration order fixes each ordinal, so inserting a constant shifts the ordinals of all
     * later ones.
     */
    HEALTH_APP_STARTED,          // 健康应用已启动
    HEALTH_APP_NOT_STARTED,      // 健康应用未启动
    BAND_APP_NOT_INSTALLED,
    DEVICE_CONNECTED,            // 设备已连接
    DEVICE_DISCONNECTED,         // 设备已断开
    DEVICE_NOT_AVAILABLE,
    DEVICE_OBTAIN_FAILED,

    MESSAGE_API_REG_SUCCESS,
    MESSAGE_API_REG_FAILURE,
    MESSAGE_API_UNREG_SUCCESS,
    MESSAGE_API_UNREG_FAILURE,
    MESSAGE_API_WAITING_FOR_MSG,

    // --- 服务生命周期日志码 ---
    SERVICE_CREATED,             // 服务创建
    SERVICE_STARTED,             // 服务启动
    SERVICE_DESTROYED,           // 服务销毁
    CONTROL_SERVICE_SUCCESS,     // 获取屏控权限成功
    CONTROL_SERVICE_FAILURE,     // 获取屏控权限失败
    COMMAND_RECEIVED,
    COMMAND_EXECUTED,
    MI_HOME_EXECUTE_FAILURE,     // 米家执行失败
    MI_HOME_LOGIN_SUCCESS,       // 米家登录成功
    MI_HOME_SCENES_SYNCED,         // 米家场景同步成功
    MI_HOME_SCENES_NOT_CONFIG,          // 米家未配置
    UNKNOWN                      // 未知错误
}
