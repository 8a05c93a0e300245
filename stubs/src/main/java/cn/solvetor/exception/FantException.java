package cn.solvetor.exception;

/**
 * 替身（stand-in）：平台核心库的业务异常，只含本项目用到的部分。
 */
public class FantException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FantException(String message) {
		super(message);
	}
}
