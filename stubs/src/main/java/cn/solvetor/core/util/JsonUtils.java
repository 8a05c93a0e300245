package cn.solvetor.core.util;

import cn.solvetor.exception.FantException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 替身（stand-in）：平台核心库的 JSON 工具，基于 Jackson，忽略未知属性。
 */
public class JsonUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper().findAndRegisterModules()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String toJsonString(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new FantException("JSON转换失败:" + e.getMessage());
		}
	}

	public static <T> T toObject(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (JsonProcessingException e) {
			throw new FantException("JSON解析失败:" + e.getMessage());
		}
	}
}
