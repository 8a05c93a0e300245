package cn.solvetor.sdk.icbc.gdapp.bo.employee;

/**
 * 替身（stand-in）：企慧宝员工查询的请求。
 */
public class QueryEmployeeRequestBo {

	private int pageNo;
	private int pageSize;
	private String empID;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getEmpID() {
		return empID;
	}

	public void setEmpID(String empID) {
		this.empID = empID;
	}
}
