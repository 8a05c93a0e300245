/*
 * Builds two RedisTemplate beans over one connection factory; they differ only in the value
 * serializer. Both write keys as UTF-8 strings, so the same keys can also be read and deleted with
 * a plain StringRedisTemplate.
 */
package cn.solvetor.cloud.authorization.server.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * Redis 模板：redisTemplate 的值为不带类型信息的 JSON（对象读回为 Map，计数读回为 int），
 * stringObjectRedisTemplate 的值用 JDK 序列化，读回原类型
 */
@Configuration
public class RedisConfiguration {

	@Bean
	public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
		return createTemplate(connectionFactory, new Jackson2JsonRedisSerializer<>(Object.class));
	}

	@Bean
	public RedisTemplate<String, Object> stringObjectRedisTemplate(RedisConnectionFactory connectionFactory) {
		return createTemplate(connectionFactory, new JdkSerializationRedisSerializer());
	}

	/**
	 * Shared builder. The key serializer and the given value serializer are set before
	 * afterPropertiesSet, which then fills any serializer still unset, such as the hash ones, with
	 * the JDK default.
	 */
	private RedisTemplate<String, Object> createTemplate(RedisConnectionFactory connectionFactory, RedisSerializer<?> valueSerializer) {
		RedisTemplate<String, Object> template = new RedisTemplate<>();
		template.setConnectionFactory(connectionFactory);
		template.setKeySerializer(StringRedisSerializer.UTF_8);
		template.setValueSerializer(valueSerializer);
		template.afterPropertiesSet();
		return template;
	}
}
