package cn.solvetor.sdk.wechat.sender.request.message;

import cn.solvetor.sdk.wechat.sender.request.WechatSenderBasicRequest;
import cn.solvetor.sdk.wechat.sender.response.message.TemplateMessageResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 替身（stand-in）：发送模板消息的请求。
 */
public class TemplateMessageRequest extends WechatSenderBasicRequest<TemplateMessageResponse> {

	private String touser;
	private String template_id;
	private String url;
	private final Map<String, String> data = new LinkedHashMap<>();

	@Override
	public String getApiUrl() {
		return "/cgi-bin/message/template/send";
	}

	public void addData(String key, String value) {
		data.put(key, value);
	}

	public String getTouser() {
		return touser;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getData() {
		return data;
	}
}
