/*
 * Caches WeChat account records, access tokens and JS-API tickets in Redis, each under its own key
 * prefix followed by the account id. getAccessToken and getJsapiTicket each take a per-account
 * distributed lock and return the cached value if one exists. Otherwise they call WeChat through
 * WechatManager and cache the result with a TTL three minutes shorter than WeChat's.
 * refreshAccessToken always fetches a new token and deletes any cached ticket, so the next
 * getJsapiTicket fetches a ticket that matches the new token. Each token or ticket method returns
 * null when no account is stored for the id.
 */
package cn.solvetor.cloud.authorization.server.security.wechat;

import cn.solvetor.common.util.FantAssert;
import cn.solvetor.core.lock.FantLocker;
import cn.solvetor.core.lock.FantLockerFactory;
import cn.solvetor.exception.FantException;
import cn.solvetor.sdk.wechat.account.WechatAccountManager;
import cn.solvetor.sdk.wechat.model.WechatAccount;
import cn.solvetor.sdk.wechat.sender.WechatSender;
import cn.solvetor.sdk.wechat.sender.WechatSenderParam;
import cn.solvetor.sdk.wechat.sender.request.basic.GetAccessTokenRequest;
import cn.solvetor.sdk.wechat.sender.request.basic.GetJsapiTicketRequest;
import cn.solvetor.sdk.wechat.sender.response.basic.GetAccessTokenResponse;
import cn.solvetor.sdk.wechat.sender.response.basic.GetJsapiTicketResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class RedisWechatAccountManager implements WechatAccountManager{

	private Logger  logger    = LoggerFactory.getLogger(this.getClass());
	/**
	 * 微信账户前缀
	 */
	private static final String ACCOUNT_PREFIX = "wechat:account:";
	/**
	 * 微信账户accessToken前缀
	 */
	private static final String ACCESS_TOKEN_PREFIX = "wechat:accessToken:";
	/**
	 * 微信账户jsapiTicket前缀
	 */
	private static final String JSAPI_TICKET_PREFIX = "wechat:jsapiTicket:";
	/**
	 * 微信账户accessToken锁前缀
	 */
	private static final String LOCK_ACCESS_TOKEN_PREFIX = "lock:wechat:accessToken:";
	/**
	 * 微信账户jsapiTicket锁前缀
	 */
	private static final String LOCK_JSAPI_TICKET_PREFIX = "lock:wechat:jsapiTicket:";

	/**
	 * Values are stored as Objects, so each read below checks the runtime type before casting.
	 */
	@Autowired
	@Qualifier("stringObjectRedisTemplate")
	RedisTemplate<String, Object> stringObjectRedisTemplate;
	
	@Autowired
	FantLockerFactory fantLockerFactory;

	/**
	 * Not injected: it stays null until setWechatSender is called, and only getWechatSender reads
	 * it.
	 */
	private WechatSender wechatSender;
	
	@Autowired
	private WechatManager wechatManager;

	@Override
	public WechatSender getWechatSender() {
		return wechatSender;
	}

	public void setWechatSender(WechatSender wechatSender) {
		this.wechatSender = wechatSender;
	}

	@Override
	public WechatAccount get(String id) {
		// Returns null for an unknown id, while a key holding anything other than a WechatAccount
		// fails the assertion.
		Object account = stringObjectRedisTemplate.opsForValue().get(ACCOUNT_PREFIX+id);
		if(account == null)
		{
			return null;
		}
		FantAssert.isTrue(account instanceof WechatAccount,"微信平台信息错误");
		
		return (WechatAccount)account;
	}

	@Override
	public void set(WechatAccount account) {
		// The id forms the Redis key, so it must be non-null. An entry with the same id is
		// overwritten and gets no expiry.
		FantAssert.notNull(account);
		FantAssert.notNull(account.getId());
		
		stringObjectRedisTemplate.opsForValue().set(ACCOUNT_PREFIX+account.getId(), account);
	}

	@Override
	public String getAccessToken(String id) {
		WechatAccount wechatAccount=this.get(id);
		if(wechatAccount == null)
		{
			return null;
		}
		String accessToken;
		// 获取分布式锁
		FantLocker locker = fantLockerFactory.locker();
		String lockKey = LOCK_ACCESS_TOKEN_PREFIX+id;
		try {
			// Failing to get the lock throws. That FantException, like any failure in this try
			// block including a failed type assertion, is caught below, logged and rethrown as a
			// new FantException.
			if (!locker.lock(lockKey, 5000, 6, 500L)) {
				logger.error("【刷新令牌】：生成新微信accessToken获取锁失败，微信账号：{}", id);
				throw new FantException("微信平台信息错误");
			}
			//从缓存中取AccessToken
			Object accessTokenObj = stringObjectRedisTemplate.opsForValue().get(ACCESS_TOKEN_PREFIX + id);
			// The cache is read while the lock is held, so concurrent callers for one account wait
			// while the first caller refreshes and then find the fresh token.
			if (accessTokenObj != null) {
				FantAssert.isTrue(accessTokenObj instanceof String, "微信平台信息错误");
				accessToken =(String)accessTokenObj;
				return accessToken;
			} else {
				//重新获取accessToken
				accessToken = refreshAccessToken(id);
				return accessToken;
			}
		}catch (Exception e) {
			logger.error("【刷新令牌】：生成新微信accessToken失败，微信账号：{}", id);
			throw new FantException("微信平台信息错误");
		} finally {
			// 释放锁
			locker.release(lockKey);
		}
	}

	@Override
	public String refreshAccessToken(String id) {
		WechatAccount wechatAccount=this.get(id);
		if(wechatAccount == null)
		{
			return null;
		}
		
		GetAccessTokenRequest req=new GetAccessTokenRequest();
		req.setAppid(wechatAccount.getAppId());
		req.setSecret(wechatAccount.getAppSecret());
		
		WechatSenderParam param=new WechatSenderParam();
		param.setWechatAccount(wechatAccount);
		
		GetAccessTokenResponse res=wechatManager.send(req);
		
		if(!res.isSuccessed()){
			logger.error("微信AccessToken刷新异常,错误编号：{},错误信息:{}", res.getErrcode(), res.getErrmsg());
			return null;
		}

		String accessToken = res.getAccess_token();
		// The logged expiry and the TTL both subtract 180 seconds from expires_in. For expires_in
		// of 7200 the token is cached for 7020 seconds. A non-numeric expires_in makes parseLong
		// throw.
		long   accessTokenExpireTime = System.currentTimeMillis() + (Long.parseLong(res.getExpires_in())*1000) - (60 * 3 *1000);
		stringObjectRedisTemplate.opsForValue().set(ACCESS_TOKEN_PREFIX+id, accessToken, Long.parseLong(res.getExpires_in())-(60*3), TimeUnit.SECONDS);
		logger.debug("["+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"]重新获取access_token，过期时间"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(accessTokenExpireTime)));
		//因为access_token变了，因此jsapi_ticket就过期了必须刷新
		Boolean hasJsApi = stringObjectRedisTemplate.hasKey(JSAPI_TICKET_PREFIX+id);
		if (hasJsApi !=null && hasJsApi) {
			stringObjectRedisTemplate.delete(JSAPI_TICKET_PREFIX+id);
		}
		
		return accessToken;
	}

	@Override
	public String getJsapiTicket(String id) {
		
		WechatAccount wechatAccount=this.get(id);
		if(wechatAccount == null)
		{
			return null;
		}
		String jsapiTicket;
		// 获取分布式锁
		FantLocker locker = fantLockerFactory.locker();
		String lockKey = LOCK_JSAPI_TICKET_PREFIX + id;
		try {
			// This lock uses a different key from the access-token lock, so the nested
			// getAccessToken call below can take its own lock.
			if (!locker.lock(lockKey, 5000, 6, 500L)) {
				logger.error("【刷新令牌】：生成新微信JsapiTicket获取锁失败，微信账号：{}", id);
				throw new FantException("微信平台信息错误");
			}
			//从缓存中取jsapiTicket
			Object jsapiTicketObj = stringObjectRedisTemplate.opsForValue().get(JSAPI_TICKET_PREFIX + id);
			if (jsapiTicketObj != null) {
				FantAssert.isTrue(jsapiTicketObj instanceof String, "微信平台信息错误");
				jsapiTicket =(String)jsapiTicketObj;
				return jsapiTicket;
			} else {
				GetJsapiTicketRequest req=new GetJsapiTicketRequest();
				WechatSenderParam param=new WechatSenderParam();
				param.setWechatAccount(wechatAccount);
				// Goes through the cached, locked token path, and any exception it throws is
				// caught by this method's handler.
				param.setAccessToken(getAccessToken(id));
				GetJsapiTicketResponse res = wechatManager.send(req);
				if(!res.isSuccessed()){
					logger.error("微信JsapiTicket刷新异常,错误编号：{},错误信息:{}", res.getErrcode(), res.getErrmsg());
					return null;
				}
				
				jsapiTicket = res.getTicket();
				long     jsapiTicketExpireTime = System.currentTimeMillis() + (Long.parseLong(res.getExpires_in())*1000) - (60 * 3 *1000);
				// Uses the same 180-second margin as the access token. An error response returns
				// null and caches nothing, so the next call tries again.
				stringObjectRedisTemplate.opsForValue().set(JSAPI_TICKET_PREFIX+id, jsapiTicket, Long.parseLong(res.getExpires_in())-(60*3), TimeUnit.SECONDS);
				logger.debug("["+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())+"]重新获取jspapi_ticket，过期时间"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(jsapiTicketExpireTime)));
				
				return jsapiTicket;
			}
		} catch (Exception e) {
			logger.error("【刷新令牌】：生成新微信JsapiTicket失败，微信账号：{}", id);
			throw new FantException("微信平台信息错误");
		} finally {
			// 释放锁
			locker.release(lockKey);
		}
		
	}

	/**
	 * Replaces the template that get, set and every cache call use.
	 */
	public void setStringObjectRedisTemplate(RedisTemplate<String, Object> stringObjectRedisTemplate) {
		this.stringObjectRedisTemplate = stringObjectRedisTemplate;
	}
}
