package cn.solvetor.sdk.icbc.gdapp.bo.employee;

import java.util.List;

/**
 * 替身（stand-in）：企慧宝员工查询的应答；retCode 为 "0" 表示成功。
 */
public class QueryEmployeeResponseBo {

	private String retCode;
	private List<EmployeeResponseBo> empList;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public List<EmployeeResponseBo> getEmpList() {
		return empList;
	}

	public void setEmpList(List<EmployeeResponseBo> empList) {
		this.empList = empList;
	}
}
