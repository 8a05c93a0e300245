package cn.solvetor.core.lock;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 替身（stand-in）：平台核心库的分布式锁工厂。
 */
@Component
public class FantLockerFactory {

	@Autowired
	private StringRedisTemplate redisTemplate;

	public FantLocker locker() {
		return new FantLocker(redisTemplate);
	}
}
