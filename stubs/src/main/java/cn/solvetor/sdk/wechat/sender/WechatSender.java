package cn.solvetor.sdk.wechat.sender;

import cn.solvetor.sdk.wechat.sender.request.WechatSenderRequest;
import cn.solvetor.sdk.wechat.sender.response.WechatSenderResponse;

/**
 * 替身（stand-in）：微信 SDK 的请求发送接口。
 */
public interface WechatSender {

	<R extends WechatSenderResponse> R send(WechatSenderParam param, WechatSenderRequest<R> req);
}
