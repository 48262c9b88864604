package com.quadalor.remotecontrol;

/**
 * Events raised by fragments to their host; constants are grouped by the fragment that raises
 * them.
 */
public enum FragmentEventType {
    // Dashboard Fragment
    DASHBOARD_BTN_MOBILE, // 按钮点击 - 移动设备
    DASHBOARD_BTN_TV, // 按钮点击 - 电视盒子
    DASHBOARD_BTN_CURSOR_OVERLAY, // 按钮点击 - 光标悬浮层
    DASHBOARD_BTN_BG_PERM, // 按钮点击 - 后台权限设置
    DASHBOARD_ORDER_VERIFY, // 按钮点击 - 订单验证
    DASHBOARD_ACCESS_PERM_GUIDE, // 按钮点击 - 开启无障碍
    DASHBOARD_MESSAGE_API_REG_GUIDE, // 按钮点击 - 消息接口注册指引
    DASHBOARD_START_BAND_APP, // 按钮点击 - 启动手环应用
    DASHBOARD_MANAGE_BAND_APP, // 按钮点击 - 管理手环应用
    // AppManagement Fragment
    APP_MANAGEMENT_NEW_START, // 新启动
    APP_MANAGEMENT_START, // 界面启动
    APP_MANAGEMENT_BACK, // 返回键
    APP_MANAGEMENT_GET_AUTH_KEY,  // 按钮点击 - 获取密钥
    APP_MANAGEMENT_SEARCH_DEVICES, // 按钮点击 - 搜索设备
    APP_MANAGEMENT_QUICK_APP_INSTALL, // 按钮点击 - 安装应用选择
    APP_MANAGEMENT_QUICK_APP_UNINSTALL, // 按钮点击 - 卸载应用选择
    APP_MANAGEMENT_DOWNLOAD_LATEST_APP, // 按钮点击 - 下载最新应用
    APP_MANAGEMENT_DEVICE_CONNECT, // 设备连接
    APP_MANAGEMENT_DEVICE_DISCONNECT, // 设备断开
    // Setting Fragment
    SETTINGS_USAGE_QRCODE, // 按钮点击 - 使用方法二维码
    SETTINGS_ORDER_VERIFY, // 按钮点击 - 订单验证
    SETTINGS_ACCESS_PERM_GUIDE, // 按钮点击 - 开启无障碍
    SETTINGS_REQUEST_BK_PERM, // 按钮点击 - 请求后台权限
    SETTINGS_RESTART_GESTURE_SERVICE, // 按钮点击 - 重启手势服务
    SETTINGS_GESTURE_TRAINING, // 按钮点击 - 手势训练
    SETTINGS_GESTURE_CUSTOMIZE, // 按钮点击 - 自定义手势
    SETTINGS_BUTTONS_MAPPING, // 按钮点击 - 物理按钮绑定
    SETTINGS_APP_UPDATE, // 按钮点击 - App 升级
    SETTINGS_FAQ, // 按钮点击 - 常见问题
    SETTINGS_TV_SETTING, // 按钮点击 - 电视盒子设置
    SETTINGS_PRIVACY_POLICY, // 按钮点击 - 隐私政策
    SETTINGS_OTHER_PERMISSIONS, // 按钮点击 - 其它权限
    // tool
    MI_HOME_LOGIN
}
