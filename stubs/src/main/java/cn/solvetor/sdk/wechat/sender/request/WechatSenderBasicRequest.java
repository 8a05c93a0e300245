package cn.solvetor.sdk.wechat.sender.request;

import cn.solvetor.sdk.wechat.sender.response.WechatSenderResponse;

/**
 * 替身（stand-in）：微信 SDK 中需要带 access_token 的请求。
 */
public abstract class WechatSenderBasicRequest<R extends WechatSenderResponse> extends WechatSenderRequest<R> {
}
