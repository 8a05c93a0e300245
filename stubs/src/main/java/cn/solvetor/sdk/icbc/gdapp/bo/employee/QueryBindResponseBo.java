package cn.solvetor.sdk.icbc.gdapp.bo.employee;

import java.util.List;

/**
 * 替身（stand-in）：企慧宝绑定关系查询的应答；retCode 为 "0" 表示成功。
 */
public class QueryBindResponseBo {

	private String retCode;
	private String retMsg;
	private List<BindEmployeeBo> bindList;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public List<BindEmployeeBo> getBindList() {
		return bindList;
	}

	public void setBindList(List<BindEmployeeBo> bindList) {
		this.bindList = bindList;
	}
}
