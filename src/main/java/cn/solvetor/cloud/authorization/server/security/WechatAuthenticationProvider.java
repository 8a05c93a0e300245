/*
 * Authenticates WeChat login tokens by looking up the user bound to the token's openId and then
 * loading that user's details. authenticate finds the binding through UserWechatService and loads
 * the user by id through UserDetailsService. It returns an authenticated WechatAuthenticationToken
 * with a WechatLoginUser as principal, the openId as credentials and the loaded details attached.
 */
package cn.solvetor.cloud.authorization.server.security;

import cn.solvetor.cloud.authorization.server.security.wechat.WechatAuthenticationToken;
import cn.solvetor.core.security.domain.WechatLoginUser;
import cn.solvetor.security.spring.security.filter.FantUserDetails;
import cn.solvetor.simple.sysman.user.model.UserWechat;
import cn.solvetor.simple.sysman.user.service.UserWechatService;

import com.google.common.collect.Sets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * 微信登录认证提供者
 */
public class WechatAuthenticationProvider implements AuthenticationProvider, InitializingBean {
	
	   private final Logger logger = LoggerFactory.getLogger(getClass());
	   
	   private UserDetailsService userDetailsService;
	   private UserWechatService userWechatService;
	

	@Override
	public void afterPropertiesSet() throws Exception {
		
	}

	@Override
	public Authentication authenticate(Authentication authentication)
			throws AuthenticationException {

		// The principal is expected to be the openId string; any other type causes a
		// ClassCastException.
		String openId = (String) authentication.getPrincipal();

        
        logger.debug("开始微信用户认证处理，openId:{}", openId);

		// Whether the binding is missing or the bound user is missing, the result is the same
		// "phone number not bound" exception.
		UserWechat userWechat = this.userWechatService.findBingingUser(openId);
		if (userWechat == null) {
			throw new UsernameNotFoundException("用户尚未绑定手机号码");
		}
		FantUserDetails userDetails = this.userDetailsService.loadUserById(userWechat.getUserId());
		if (userDetails == null) {
			throw new UsernameNotFoundException("用户尚未绑定手机号码");
		}

		WechatLoginUser loginUser = new WechatLoginUser(userDetails.getUserId(), userDetails.getUsername(),
				userDetails.getStaffId(), userDetails.getFirmId(), openId);
		
		// The token is created with an empty authority set.
		WechatAuthenticationToken result = new WechatAuthenticationToken(loginUser,openId, Sets.newHashSet());
		
		result.setAuthenticated(true);
		result.setDetails(userDetails);
		return result;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		// Only WechatAuthenticationToken and its subclasses reach authenticate.
		return WechatAuthenticationToken.class.isAssignableFrom(authentication);
	}
	
	
	/**
	 * Both collaborators must be non-null, or the first call to authenticate throws a
	 * NullPointerException.
	 */
	public WechatAuthenticationProvider(UserDetailsService userDetailsService,UserWechatService userWechatService) {
		this.userDetailsService = userDetailsService;
		this.userWechatService = userWechatService;
	}

}
