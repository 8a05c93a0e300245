package cn.solvetor.security.spring.security.filter;

import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * 替身（stand-in）：平台安全库的认证过滤器基类，按 RequestMatcher 匹配登录请求。
 */
public abstract class FantBaseAuthenticationFilter extends AbstractAuthenticationProcessingFilter {

	protected FantBaseAuthenticationFilter(RequestMatcher requiresAuthenticationRequestMatcher) {
		super(requiresAuthenticationRequestMatcher);
	}
}
