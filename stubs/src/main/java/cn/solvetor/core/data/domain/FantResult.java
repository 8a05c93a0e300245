package cn.solvetor.core.data.domain;

/**
 * 替身（stand-in）：平台核心库的统一返回结果：成功标志、消息、数据。
 */
public class FantResult<T> {

	private boolean success;
	private String message;
	private T data;

	public static <T> FantResult<T> ok() {
		return ok(null);
	}

	public static <T> FantResult<T> ok(T data) {
		FantResult<T> result = new FantResult<>();
		result.success = true;
		result.data = data;
		return result;
	}

	public static <T> FantResult<T> fail(String message) {
		FantResult<T> result = new FantResult<>();
		result.message = message;
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
