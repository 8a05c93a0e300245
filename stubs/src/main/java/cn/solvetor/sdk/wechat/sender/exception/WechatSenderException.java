package cn.solvetor.sdk.wechat.sender.exception;

/**
 * 替身（stand-in）：微信 SDK 的发送异常，code 为微信的错误码。
 */
public class WechatSenderException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	public WechatSenderException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
