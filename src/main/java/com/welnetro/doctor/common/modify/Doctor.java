/*
 * Plain data holder for one doctor row. It has a getter and setter per field and no checks, so an
 * unset object has null strings and a start of 0.
 */
package com.welnetro.doctor.common.modify;

/**
 * A doctor found by phone number on the add-doctor screen (AddDoctorModifyAdapter's rows).
 */
public class Doctor {

	private String doctorId;
	private String name;
	private String phone;
	private String headimg;
	/** Server state of the doctor: 1 can be added, 3 not certified, 0 not reviewed. */
	private int start;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	/**
	 * Returns the code exactly as set. 0 is also the value of a Doctor whose start was never set,
	 * so the two cannot be told apart here.
	 */
	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

}
