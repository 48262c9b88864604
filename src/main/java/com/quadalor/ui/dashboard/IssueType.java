/*
 * Lists the problems the dashboard can report, each constant carrying the Chinese text shown to
 * the user; NONE marks the state with no problem.
 */
package com.quadalor.ui.dashboard;

public enum IssueType {
  HEALTH_APP_NOT_STARTED("检测到「小米运动健康」APP未运行。\n请启动小米运动健康，并连接设备。如无法解决，请重启手机"),
  DEVICE_NOT_AVAILABLE("请在「小米运动健康」APP「设备」页，点击“连接”或“同步”手环或手表，成功后再尝试"),
  MESSAGE_API_REG_FAILURE("数据接口注册失败，请尝试重启手机\n或按照此 指引，依次结束运行「小米运动健康」和「万能遥控」后，再启动应用\n仍有问题请参考【设置】-【常见问题以及解决方案】"),
  OBTAIN_CONTROL_SERVICE_FAILURE("无障碍权限未开启，请按照此「指引」授权。\n仍有问题请参考【设置】-【常见问题以及解决方案】"),
  BAND_APP_NOT_INSTALLED("检测到未安装「万能遥控」手环端。\n请前往「应用管理」安装应用。如已安装，请尝试重启手环和手机"),
  ORDER_NOT_VERIFIED("未验证订单/卡券，点此 进入验证。\n验证通过前，手环控制功能暂不可用，可以先试用「应用管理」功能"),
  ORDER_FORMAL_VERIFY_ISSUE("订单验证/卡券核验有问题，点此 重新验证或核验。"),
  MI_HOME_NOT_CONFIGURED("未登录米家账号或登录过期。\n点击【设置】-【手势自定义】，选择【米家设备】后【同步米家控制选项】。"),
  NONE("没有问题");

  /**
   * Set once from the constant's argument; some texts contain newline characters to split them
   * across lines.
   */
  public final String message;

  IssueType(String message) {
    this.message = message;
  }
}
