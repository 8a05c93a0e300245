package cn.solvetor.sdk.wechat.receiver;

/**
 * 替身（stand-in）：微信 SDK 的消息接收器。本项目只创建它，不接收微信推送。
 */
public class DefaultWechatReceiver {
}
