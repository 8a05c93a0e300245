/*
 * Authenticates a WeChat user from an openId. authenticate reads the openId from the incoming
 * token's principal, finds the user bound to it, and loads that user's details. From those it
 * builds an authenticated WechatAuthenticationToken whose principal is a WechatLoginUser. supports
 * means only WechatAuthenticationToken and its subclasses are sent here. afterPropertiesSet checks
 * the account settings once at startup, and checks appId and appSecret only when the account is
 * enabled.
 */
package cn.solvetor.cloud.authorization.server.security.wechat;

import cn.solvetor.common.util.FantAssert;
import cn.solvetor.core.security.domain.WechatLoginUser;
import cn.solvetor.security.spring.security.filter.FantUserDetails;
import cn.solvetor.simple.sysman.user.model.UserWechat;
import cn.solvetor.simple.sysman.user.service.FantUserDetailsService;
import cn.solvetor.simple.sysman.user.service.UserWechatService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public class WechatAuthenticationProvider implements AuthenticationProvider, InitializingBean {
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	private FantWechatAccountProperties fantWechatAccountProperties;
	
	private UserWechatService userWechatService;
	
	private FantUserDetailsService fantUserDetailsService;

	@Override
	public void afterPropertiesSet() throws Exception {
		FantAssert.notNull(fantWechatAccountProperties, "微信公众号尚未配置");
		// When the account is disabled, missing appId and appSecret do not stop startup.
		if(!fantWechatAccountProperties.getEnabled()) 	return;
		FantAssert.notNull(fantWechatAccountProperties.getAppId(), "微信公众号appid未配置");
		FantAssert.notNull(fantWechatAccountProperties.getAppSecret(), "微信公众号密钥未配置");
		
	}

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException{
        // The principal must be the openId as a String; any other type fails here with a
        // ClassCastException.
        String openId = (String) authentication.getPrincipal();  
        logger.debug("开始微信用户认证处理，openId:{}",openId);
        
		UserWechat userWechat = userWechatService.findBingingUser(openId);

		// A null binding means this openId has never been linked to a user, so authentication is
		// refused.
		if (userWechat == null)		throw new UsernameNotFoundException("用户尚未绑定手机号码");

		FantUserDetails userDetails = fantUserDetailsService.loadUserById(userWechat.getUserId());
		
		// The binding points at a user that can no longer be loaded. The stale binding is deleted
		// so later attempts fail at the earlier null check, and the same not-bound error is
		// reported either way.
		if(userDetails == null) {
			userWechatService.delete(userWechat.getId());
			throw new UsernameNotFoundException("用户尚未绑定手机号码");
		}
		
		WechatLoginUser loginUser = new WechatLoginUser(userDetails.getUserId(), userDetails.getUsername(),
				userDetails.getStaffId(), userDetails.getFirmId(), openId);

		// The openId is kept as the credentials, and the authorities come from the loaded user
		// details.
		WechatAuthenticationToken wechatAuthenticationToken = new WechatAuthenticationToken(loginUser, openId,
				userDetails.getAuthorities());
		wechatAuthenticationToken.setAuthenticated(true);
		// The full user details travel as the token's details, next to the smaller WechatLoginUser
		// principal.
		wechatAuthenticationToken.setDetails(userDetails);
		return wechatAuthenticationToken;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return WechatAuthenticationToken.class.isAssignableFrom(authentication);
	}
	
	public WechatAuthenticationProvider(FantWechatAccountProperties fantWechatAccountProperties,UserWechatService userWechatService,FantUserDetailsService fantUserDetailsService) {
		this.fantWechatAccountProperties = fantWechatAccountProperties;
		this.userWechatService = userWechatService;
		this.fantUserDetailsService = fantUserDetailsService;
	}

}
