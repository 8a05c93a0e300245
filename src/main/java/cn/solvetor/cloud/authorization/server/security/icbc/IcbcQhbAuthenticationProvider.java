/*
 * Completes the login begun by the filter and only accepts IcbcQhbAuthenticationToken. It loads
 * user details by the local user id kept in the token's credentials slot. It returns a new
 * authenticated IcbcQhbPreAuthenticationToken whose principal is those details and whose
 * credentials are the external key.
 */
package cn.solvetor.cloud.authorization.server.security.icbc;

import cn.solvetor.security.spring.security.filter.FantUserDetails;
import cn.solvetor.simple.sysman.user.service.FantUserDetailsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

public class IcbcQhbAuthenticationProvider implements AuthenticationProvider {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private FantUserDetailsService fantUserDetailsService;
    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {

        // The names follow the token's slot layout, not their usual meaning; toString throws if
        // either slot is null.
        String userId = authentication.getCredentials().toString();
        String openId = authentication.getPrincipal().toString();
        FantUserDetails userDetails = fantUserDetailsService.loadUserById(userId);

        // An unknown user id becomes BadCredentialsException, which the filter's failure handler
        // receives.
        if(userDetails == null){
            throw new BadCredentialsException("用户未绑定企业");
        }

        authentication.setAuthenticated(true);
        IcbcQhbPreAuthenticationToken icbcQhbPreAuthenticationToken = new IcbcQhbPreAuthenticationToken(userDetails, openId);
        icbcQhbPreAuthenticationToken.setAuthenticated(true);

        // The external key is stored on the details, and that same object serves as both principal
        // and details of the result.
        userDetails.setApp(openId);
        icbcQhbPreAuthenticationToken.setDetails(userDetails);

        return icbcQhbPreAuthenticationToken;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // The manager routes only this token type and its subclasses here.
        return (IcbcQhbAuthenticationToken.class.isAssignableFrom(authentication));
    }

    public IcbcQhbAuthenticationProvider(FantUserDetailsService fantUserDetailsService) {
        this.fantUserDetailsService = fantUserDetailsService;
    }

}
