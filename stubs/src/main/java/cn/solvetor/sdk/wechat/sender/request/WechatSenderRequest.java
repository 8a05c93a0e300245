package cn.solvetor.sdk.wechat.sender.request;

import cn.solvetor.sdk.wechat.sender.response.WechatSenderResponse;

/**
 * 替身（stand-in）：微信 SDK 的请求，R 为它的应答类型。
 */
public abstract class WechatSenderRequest<R extends WechatSenderResponse> {

	public abstract String getApiUrl();
}
