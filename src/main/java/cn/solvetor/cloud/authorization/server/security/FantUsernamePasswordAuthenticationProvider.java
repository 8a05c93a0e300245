/*
 * Checks a username and password against the user that the user details service loads. When a
 * RedisTemplate is given, it also keeps a per-user failure counter and a timed lock in Redis.
 * authenticate first rejects locked names, then loads the user and compares passwords with the
 * PasswordEncoder. On a mismatch it bumps the counter, which locks the name once it reaches the
 * configured limit. A successful login deletes both keys, and without Redis every lock helper
 * returns at once, leaving only the password check.
 */
package cn.solvetor.cloud.authorization.server.security;

import cn.solvetor.cloud.authorization.server.constant.FantAuthConstant;
import cn.solvetor.exception.FantException;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * @Description: 登陆验证
 */
public class FantUsernamePasswordAuthenticationProvider implements AuthenticationProvider, InitializingBean {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * loadUserByUsername on this type may throw FantException, which is reported to the caller as
     * UsernameNotFoundException.
     */
    private UserDetailsService userDetailsService;

    private PasswordEncoder passwordEncoder;

    /**
     * Null when the two-argument constructor is used, and each lock and counter helper checks for
     * that first.
     */
    private RedisTemplate<String, Object> redisTemplate;

    @Override
    public void afterPropertiesSet() throws Exception {

    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        String name = authentication.getName();
        String password = authentication.getCredentials().toString();
        UserDetails user = null;
        // The lock is tested before the user is loaded or the password checked. So even the right
        // password is refused until the lock key expires, and attempts during the lock do not add
        // to the counter.
        if(isLocked(name)){
            throw new BadCredentialsException(new StringBuilder("账号已锁定，请等")
                    .append(FantAuthConstant.USER_LOGIN_LOCK_MINUTES)
                    .append("分钟后再操作。").toString());
        }
        try {
            user = this.userDetailsService.loadUserByUsername(name);
        }catch (FantException e){
            throw new UsernameNotFoundException("用户未绑定企业");
        }

        // Gives the same message as a wrong password, so the answer does not reveal whether the
        // name exists.
        if (user == null) {
            throw new BadCredentialsException("账户或密码不正确");
        }
        if (!this.passwordEncoder.matches(password, user.getPassword())) {
            //增加密码错误次数
            addPwdErrTimes(name);
            throw new BadCredentialsException("账户或密码不正确");
        }
        //解锁
        setLoginUnLock(name);
        //解锁以后清空密码错误次数
        clearPwdErrTimes(name);
        // Reached only after success, which has already lifted the lock and zeroed the counter.
        // The token is authenticated, with the user as principal and the password left out.
        return new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Accepts UsernamePasswordAuthenticationToken and any subclass of it.
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }


    public FantUsernamePasswordAuthenticationProvider(UserDetailsService userDetailsService, PasswordEncoder passwordEncoder) {
        this.userDetailsService = userDetailsService;
        this.passwordEncoder = passwordEncoder;
    }

    public FantUsernamePasswordAuthenticationProvider(UserDetailsService userDetailsService, PasswordEncoder passwordEncoder, RedisTemplate<String, Object> redisTemplate) {
        this.userDetailsService = userDetailsService;
        this.passwordEncoder = passwordEncoder;
        this.redisTemplate = redisTemplate;
    }

    /**
     * 增加密码错位的次数
     * 达到上限后锁定用户
     */
    private void addPwdErrTimes(String name){
        if(redisTemplate == null){
            return;
        }
        String key = new StringBuilder(FantAuthConstant.REDIS_KEY_LOGIN_PWD_ERR_TIMES).append(name).toString();
        // Counted atomically in Redis. The counter lapses with the lock, so after a lock the full
        // number of failures is needed again.
        int count = redisTemplate.opsForValue().increment(key).intValue();
        // The expiry is reset on each failure, so the counter clears only after
        // USER_LOGIN_LOCK_MINUTES pass with no failed attempt. Failures spaced further apart than
        // that never add up.
        redisTemplate.expire(key, FantAuthConstant.USER_LOGIN_LOCK_MINUTES, TimeUnit.MINUTES);
        //密码错误次数达到上限以后，锁定用户
        if(count >= FantAuthConstant.USER_LOGIN_LOCK_PWD_ERR_TIMES){
            // With a limit of 3, the first and second failures only raise the count, and the third
            // sets the lock.
            setLoginLocked(name);
        }
    }

    /**
     * 清空密码错误次数
     */
    private void clearPwdErrTimes(String name){
        if(redisTemplate == null){
            return;
        }
        String key = new StringBuilder(FantAuthConstant.REDIS_KEY_LOGIN_PWD_ERR_TIMES).append(name).toString();
        // The key is absent after a first-try login, and then nothing is deleted.
        if (redisTemplate.hasKey(key)) {
            redisTemplate.delete(key);
        }
    }

    /**
     * 查看账号是否锁定
     */
    private boolean isLocked(String userName)
    {
        if(redisTemplate == null){
            return false;
        }
        // Only the key's existence is tested, so the lock lasts until Redis expires the key.
        if (redisTemplate.hasKey(new StringBuilder(FantAuthConstant.REDIS_KEY_LOGIN_LOCK).append(userName).toString())) {
            return true;
        }
        return false;
    }
    /**
     * 锁定账号
     */
    private void setLoginLocked(String name){
        if(redisTemplate == null){
            return;
        }
        String key = new StringBuilder(FantAuthConstant.REDIS_KEY_LOGIN_LOCK).append(name).toString();
        // The lock key expires after USER_LOGIN_LOCK_MINUTES minutes. Its value, the lock time in
        // milliseconds, is not read; isLocked only tests whether the key exists.
        redisTemplate.opsForValue().set(key,System.currentTimeMillis(),FantAuthConstant.USER_LOGIN_LOCK_MINUTES, TimeUnit.MINUTES);
    }
    /**
     * 账号解锁
     */
    private void setLoginUnLock(String name){
        if(redisTemplate == null){
            return;
        }
        String key = new StringBuilder(FantAuthConstant.REDIS_KEY_LOGIN_LOCK).append(name).toString();
        if (redisTemplate.hasKey(key)) {
            redisTemplate.delete(key);
        }
    }

}
