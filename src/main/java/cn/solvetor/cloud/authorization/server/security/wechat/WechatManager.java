/*
 * Holds one WeChat account under the id "default-wechat-account" and sends API calls for it. When
 * the context refreshes, onApplicationEvent builds that account from the configured properties. It
 * stores the account in RedisWechatAccountManager and installs one DefaultWechatSender. send then
 * reads the account, plus an access token for basic requests, from that manager and calls the
 * sender. sendTemplateMessage and sign both depend on that setup, so they need the refresh event
 * to have run first.
 */
package cn.solvetor.cloud.authorization.server.security.wechat;

import cn.solvetor.sdk.wechat.DefaultWechatManager;
import cn.solvetor.sdk.wechat.model.WechatAccount;
import cn.solvetor.sdk.wechat.receiver.DefaultWechatReceiver;
import cn.solvetor.sdk.wechat.sender.DefaultWechatSender;
import cn.solvetor.sdk.wechat.sender.WechatSender;
import cn.solvetor.sdk.wechat.sender.WechatSenderParam;
import cn.solvetor.sdk.wechat.sender.exception.WechatSenderException;
import cn.solvetor.sdk.wechat.sender.request.WechatSenderBasicRequest;
import cn.solvetor.sdk.wechat.sender.request.WechatSenderRequest;
import cn.solvetor.sdk.wechat.sender.request.message.TemplateMessageRequest;
import cn.solvetor.sdk.wechat.sender.response.WechatSenderResponse;
import cn.solvetor.sdk.wechat.sender.response.message.TemplateMessageResponse;
import cn.solvetor.sdk.wechat.util.WechatJsapiSign;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@EnableConfigurationProperties(FantWechatAccountProperties.class)
@Component
public class WechatManager extends DefaultWechatManager implements ApplicationListener<ContextRefreshedEvent>{
	
    private Logger logger = LoggerFactory.getLogger(getClass());
	
	@Autowired
	FantWechatAccountProperties fantWechatAccountProperties;
	
	@Autowired
	RedisWechatAccountManager redisWechatAccountManager;

	private WechatSender wechatSender;
	
	public TemplateMessageResponse sendTemplateMessage(String templateId,String openid,String url,Map<String,String> params) {
		
        TemplateMessageRequest req = new TemplateMessageRequest();  
        req.setTouser(openid);//用户openid  
        req.setTemplate_id(templateId);//模板id  
        req.setUrl(url);
        // With null or empty params, the request is sent with no data entries.
        if(params != null && !params.isEmpty()) {
        	for(String key:params.keySet()) {
        		req.addData(key, params.get(key));
        	}
        }
        return send(req);
	}
	
	/**
	 * 发送请求
	 * @Title: send
	 */
	public <R extends WechatSenderResponse> R send(WechatSenderRequest<R> req) {
		
		// This id must equal the one set in onApplicationEvent and used in sign, or the lookups
		// find a different account.
		String wechatId = "default-wechat-account";
		
		WechatSenderParam param = new WechatSenderParam();
		param.setWechatAccount(redisWechatAccountManager.get(wechatId));
		// Only WechatSenderBasicRequest types get an access token; other requests are sent with
		// just the account.
		if(req instanceof WechatSenderBasicRequest) {
			String accessToken = redisWechatAccountManager.getAccessToken(wechatId);
			param.setAccessToken(accessToken);
		}
		
		R r = null;
		
		try {
			r = wechatSender.send(param, req);
		} catch (WechatSenderException e) {
			logger.error("请求"+req.getApiUrl()+"出现"+e.getCode()+"异常！",e);
			//40001,42001 access_token过期
			if("40001".equals(e.getCode())|| "42001".equals(e.getCode())){
				// The token is refreshed and the request is retried once. The retry is outside the
				// try, so a second failure propagates to the caller.
				String accessToken = redisWechatAccountManager.refreshAccessToken(wechatId);
				if(req instanceof WechatSenderBasicRequest) {
					param.setAccessToken(accessToken);
				}
				r = wechatSender.send(param, req);
			}
		}
		return r;
	}

    /**
     * SDK签名
     */
    public Map<String, String> sign(String url) {
        // Reads the default account and uses its id to get the jsapi ticket. The returned map
        // holds the signed fields plus appId.
        WechatAccount wechatAccount = redisWechatAccountManager.get("default-wechat-account");
    	
        String jsapiTicket = redisWechatAccountManager.getJsapiTicket(wechatAccount.getId());
        Map<String,String> data = WechatJsapiSign.sign(jsapiTicket,url);
        data.put("appId",wechatAccount.getAppId());
        return data;
    }

	public WechatSender getWechatSender() {
		return wechatSender;
	}

	public void setWechatSender(WechatSender wechatSender) {
		this.wechatSender = wechatSender;
	}
	
	/**
	 * Runs on every context refresh. Each run rebuilds the account from the properties and
	 * replaces the sender and receiver.
	 */
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		
		WechatAccount wechatAccount = new WechatAccount();
		wechatAccount.setAccount(fantWechatAccountProperties.getAccount());
		wechatAccount.setAppId(fantWechatAccountProperties.getAppId());
		wechatAccount.setAppSecret(fantWechatAccountProperties.getAppSecret());
        wechatAccount.setEncodingAESKey(fantWechatAccountProperties.getEncodingAESKey());
        wechatAccount.setId("default-wechat-account");
        wechatAccount.setToken(fantWechatAccountProperties.getToken());
        
        // The same sender instance goes to the account manager and to this manager.
        DefaultWechatSender defaultWechatSender = new DefaultWechatSender();
        redisWechatAccountManager.set(wechatAccount);
        redisWechatAccountManager.setWechatSender(defaultWechatSender);
        this.setWechatAccountManager(redisWechatAccountManager);
        this.setWechatSender(defaultWechatSender);
        this.setWechatReceiver(new DefaultWechatReceiver());
        
	}
	
}
