package com.quadalor.remotecontrol;

/**
 * Order matters if ordinals are stored or compared; add new platforms before OTHER only with that
 * in mind.
 */
public enum OrderPlatform {
    BILIBILI, //B站
    TAOBAO, //淘宝
    PDD, //拼多多
    DOUYIN, //抖音
    KUAISHOU, //快手
    XIAOHONGSHU, //小红书
    JINGDONG, //京东
    ONESIX88, //1688
    XIANYU, //闲鱼
    TMALL, //天猫
    WEIXIN, //微信小店
    OTHER, // 其他平台
}
