package cn.solvetor.core.define;

/**
 * 替身（stand-in）：平台核心库的启用/停用状态。
 */
public enum FantState {
	ON, OFF
}
