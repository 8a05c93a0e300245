package cn.solvetor.core.lock;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 替身（stand-in）：平台核心库的分布式锁，Redis SET NX 加过期时间，只释放自己持有的锁。
 */
public class FantLocker {

	private final StringRedisTemplate redisTemplate;
	private final String owner = UUID.randomUUID().toString();

	FantLocker(StringRedisTemplate redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	public boolean lock(String key, long expireMillis, int retries, long retryIntervalMillis) {
		for (int i = 0; i <= retries; i++) {
			if (Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, owner, expireMillis, TimeUnit.MILLISECONDS))) {
				return true;
			}
			try {
				Thread.sleep(retryIntervalMillis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	public void release(String key) {
		if (owner.equals(redisTemplate.opsForValue().get(key))) {
			redisTemplate.delete(key);
		}
	}
}
