/*
 * Sets up Spring Security login for this server. It builds one provider manager with
 * username/password, QR-code, WeChat and IcbcQhb providers, and wires custom login filters that
 * each call it. configure(HttpSecurity) always adds the QR-code and username/password filters, and
 * adds the WeChat and IcbcQhb filters only when their properties are enabled; all go before
 * UsernamePasswordAuthenticationFilter. Configured anonymous URLs are open and every other request
 * needs full authentication. Unauthenticated requests go to a custom entry point, and the CORS
 * rules from buildConfig are shared by the CorsFilter bean and the WeChat and IcbcQhb filters.
 */
package cn.solvetor.cloud.authorization.server.security;

import cn.solvetor.cloud.authorization.server.security.icbc.IcbcQhbAuthenticationFilter;
import cn.solvetor.cloud.authorization.server.security.icbc.IcbcQhbAuthenticationProvider;
import cn.solvetor.cloud.authorization.server.security.icbc.IcbcQhbLoginProperties;
import cn.solvetor.cloud.authorization.server.security.icbc.IcbcQhbUserHandler;
import cn.solvetor.cloud.authorization.server.security.qrcode.QrCodeAuthenticationFilter;
import cn.solvetor.cloud.authorization.server.security.qrcode.QrCodeAuthenticationProvider;
import cn.solvetor.cloud.authorization.server.security.qrcode.QrCodeLoginProperties;
import cn.solvetor.cloud.authorization.server.security.qrcode.QrCodeStore;
import cn.solvetor.cloud.authorization.server.security.wechat.FantWechatAccountProperties;
import cn.solvetor.cloud.authorization.server.security.wechat.WechatAuthenticationFilter;
import cn.solvetor.cloud.authorization.server.security.wechat.WechatAuthenticationProvider;
import cn.solvetor.cloud.authorization.server.security.wechat.WechatManager;
import cn.solvetor.simple.sysman.user.service.UserService;
import cn.solvetor.simple.sysman.user.service.UserWechatService;
import cn.solvetor.spring.web.autoconfigure.FantWebMvcProperties;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

/**
 * 登录安全配置
 */
@Configuration
@EnableConfigurationProperties({FantSecurityJwtTokenProperties.class, FantSecurityDefinitionProperties.class,
		QrCodeLoginProperties.class,FantWebMvcProperties.class,IcbcQhbLoginProperties.class})
@Order(2)
public class WebSecurityConfigurer extends WebSecurityConfigurerAdapter {

	// Passed to the username/password filter, the login entry point and the logout success
	// handler.
	@Value("${fant.security.useHttps}")
	Boolean useHttps;

	// Login page given to the entry point for requests that are not authenticated.
	@Value("${fant.security.loginPage}")
	String loginPage;
	
	// Put into the entry point's scope map under the key "wechat", but only when WeChat login is
	// enabled.
	@Value("${fant.security.wechatLoginPage}")
	String wechatLoginPage;
	
	@Value("${fant.security.logoutUrl}")
	String logoutUrl;
	
	// Name of the session cookie; on logout it is deleted together with JSESSIONID and SESSIONID.
	@Value("${server.servlet.session.cookie.name}")
	String sessionKey;

	// Falls back to false when the property is absent; handed to the username/password filter.
	@Value("${fant.security.enableCaptcha:false}")
	Boolean enableCaptcha;
	
	@Autowired
	private FantSecurityDefinitionProperties securityDefinition;
	
	@Autowired
	private QrCodeStore qrCodeStore;
	@Autowired
	private QrCodeLoginProperties qrCodeLoginProperties;
	@Autowired
	private IcbcQhbLoginProperties icbcQhbLoginProperties;
	@Autowired
	private IcbcQhbUserHandler icbcQhbUserHandler;
	@Autowired
	private FantWechatAccountProperties fantWechatAccountProperties;
	@Autowired
	private RedisTemplate<String, Object> redisTemplate;
	@Autowired
	private FantWebMvcProperties webMvcProperties;
	@Autowired
	private WechatManager wechatManager;
	@Autowired
	private UserWechatService userWechatService;
	@Autowired
	private UserService userService;
	
	@Bean
	public PasswordEncoder passwordEncoder() {
		// A delegating encoder picks the algorithm from the {id} prefix on each stored hash; the
		// username/password provider and the WeChat filter both use it.
		return PasswordEncoderFactories.createDelegatingPasswordEncoder();
	}
	
	@Bean
	public UserDetailsService userDetailService() {
		// Called several times in this class; because this is a @Configuration class, each call
		// returns the same singleton bean.
		return new UserDetailsService();
	}
	
	@Bean
	public UserWechatService userWechatService() {
		return new UserWechatService();
	}

	@Override
	protected void configure(HttpSecurity http) throws Exception {
		//构建二维码登录认证过滤器
		QrCodeAuthenticationFilter qrCodeAuthenticationFilter = new QrCodeAuthenticationFilter(qrCodeStore,qrCodeLoginProperties);
		// authenticationManagerBean() is overridden here without @Bean, so every call builds a new
		// ProviderManager with the same provider list.
		qrCodeAuthenticationFilter.setAuthenticationManager(authenticationManagerBean());

		// Handed to the entry point; it stays empty when WeChat login is disabled.
		Map<String, String> scopeMap = Maps.newHashMap();
		//构建微信认证过滤器
		if(fantWechatAccountProperties.getEnabled()) {
			scopeMap.put("wechat", wechatLoginPage);
			WechatAuthenticationFilter wechatAuthenticationFilter=new WechatAuthenticationFilter(fantWechatAccountProperties,wechatManager,redisTemplate,webMvcProperties,userWechatService,userService,passwordEncoder());
			wechatAuthenticationFilter.setAuthenticationManager(authenticationManagerBean());
			wechatAuthenticationFilter.setCorsConfiguration(buildConfig());
			http.addFilterBefore(wechatAuthenticationFilter, UsernamePasswordAuthenticationFilter.class); 
		}
		if(icbcQhbLoginProperties.getEnabled()) {
			IcbcQhbAuthenticationFilter icbcQhbAuthenticationFilter=new IcbcQhbAuthenticationFilter(icbcQhbUserHandler,icbcQhbLoginProperties);
			icbcQhbAuthenticationFilter.setAuthenticationManager(authenticationManagerBean());
			icbcQhbAuthenticationFilter.setCorsConfiguration(buildConfig());
			http.addFilterBefore(icbcQhbAuthenticationFilter, UsernamePasswordAuthenticationFilter.class);
		}

		// Stops the X-Frame-Options header from being sent, so these pages can be shown inside
		// frames.
		http.headers().frameOptions().disable();

		 //无需验证Url
		String[] arrAnons=new String[securityDefinition.getAnons() == null ? 0 : securityDefinition.getAnons().size()];
		if(securityDefinition.getAnons() != null) {
			arrAnons = securityDefinition.getAnons().toArray(arrAnons);
		}
		
		// HTTP Basic and form login are disabled, so the custom filters added here handle every
		// login. CSRF is turned off, and logout at logoutUrl clears the listed cookies.
		http.authorizeRequests().mvcMatchers(arrAnons)
			.permitAll().anyRequest().fullyAuthenticated()
			.and().cors()
			.and().httpBasic().disable().formLogin().disable()
			.addFilterBefore(getUsernamePasswordAuthenticationFilter(), UsernamePasswordAuthenticationFilter.class)
			.addFilterBefore(qrCodeAuthenticationFilter, UsernamePasswordAuthenticationFilter.class).csrf().disable()
			.exceptionHandling()
			.authenticationEntryPoint(new FantLoginUrlAuthenticationEntryPoint(useHttps,loginPage,scopeMap,fantWechatAccountProperties)) // 未登录时的请求处理
			.accessDeniedHandler(new FantAccessDeniedHandler())
			.and()
			.logout().logoutUrl(logoutUrl) // 登出
			.logoutSuccessHandler(new FantLogoutSuccessHandler(useHttps))
			.deleteCookies(sessionKey,"JSESSIONID","SESSIONID");
		// Lets the logout URL be reached without being authenticated.
		http.logout().permitAll();				

	}


	/**
	 * 允许配置的来源跨域访问
	 */
	private CorsConfiguration buildConfig() {
		// Builds a new instance on each call. Credentials are allowed only for the configured
		// origins, while all headers and methods are accepted.
		CorsConfiguration corsConfiguration = new CorsConfiguration();
		corsConfiguration.setAllowedOrigins(securityDefinition.getAllowedOrigins());
		corsConfiguration.addAllowedHeader("*");
		corsConfiguration.setAllowCredentials(true);
		corsConfiguration.addAllowedMethod("*");
		return corsConfiguration;
	}

	/**
	 * 跨域过滤器
	 */
	@Bean
	public CorsFilter corsFilter() {
		UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
		CorsConfiguration config = buildConfig();
		source.registerCorsConfiguration(logoutUrl, config);
		source.registerCorsConfiguration("/qrcode/auth/*", config);
		return new CorsFilter(source);
	}
	
	@Override
	public void configure(AuthenticationManagerBuilder auth) throws Exception {
		// Registers the user-details service with the builder's own manager, which is separate
		// from the manager returned by authenticationManagerBean.
		auth.userDetailsService(userDetailService());
	}
	
	@Override
	public AuthenticationManager authenticationManagerBean() {
		// ProviderManager tries the providers in this order and uses the first one whose
		// supports() accepts the token type.
		ProviderManager authenticationManager = new ProviderManager(Arrays.<AuthenticationProvider>asList(
				new FantUsernamePasswordAuthenticationProvider(userDetailService(),passwordEncoder(),redisTemplate),
				new QrCodeAuthenticationProvider(qrCodeStore),
				new WechatAuthenticationProvider(fantWechatAccountProperties, userWechatService(), userDetailService()),
				new IcbcQhbAuthenticationProvider(userDetailService())));
		// Keeps the credentials on the successful Authentication, so later code can still read
		// them.
		authenticationManager.setEraseCredentialsAfterAuthentication(false);
		return authenticationManager;
	}
	
	public FantUsernamePasswordAuthenticationFilter getUsernamePasswordAuthenticationFilter() {
		FantUsernamePasswordAuthenticationFilter fantUsernamePasswordAuthenticationFilter = 
				new FantUsernamePasswordAuthenticationFilter(useHttps,enableCaptcha,redisTemplate);
		// Also accepts GET requests, not only POST, on the login URL.
		fantUsernamePasswordAuthenticationFilter.setPostOnly(false);
		// The filter acts only on this path; other requests pass straight through it.
		fantUsernamePasswordAuthenticationFilter.setFilterProcessesUrl("/authorization/login");
		fantUsernamePasswordAuthenticationFilter.setAuthenticationManager(authenticationManagerBean());
		return fantUsernamePasswordAuthenticationFilter;
	}
	
	// Builds the IcbcQhb filter the same way configure does when that login is enabled.
	public IcbcQhbAuthenticationFilter getIcbcQhbAuthenticationFilter() {
		IcbcQhbAuthenticationFilter icbcQhbAuthenticationFilter=new IcbcQhbAuthenticationFilter(icbcQhbUserHandler,icbcQhbLoginProperties);
		icbcQhbAuthenticationFilter.setAuthenticationManager(authenticationManagerBean());
		icbcQhbAuthenticationFilter.setCorsConfiguration(buildConfig());
		return icbcQhbAuthenticationFilter;
	}

}
