package cn.solvetor.sdk.icbc.gdapp.bo.employee;

/**
 * 替身（stand-in）：企慧宝通讯录里的员工。
 */
public class EmployeeResponseBo {

	private String empID;
	private String empName;
	private String mobiNum;

	public String getEmpID() {
		return empID;
	}

	public void setEmpID(String empID) {
		this.empID = empID;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getMobiNum() {
		return mobiNum;
	}

	public void setMobiNum(String mobiNum) {
		this.mobiNum = mobiNum;
	}
}
