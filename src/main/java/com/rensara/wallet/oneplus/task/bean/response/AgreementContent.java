/*
 * Holds an agreement response payload: the agreement text, a phone number, an int result, the long
 * min_aount_num and the string random_num, each exposed through plain accessors with no checks.
 */
package com.rensara.wallet.oneplus.task.bean.response;

public class AgreementContent {

	private String agreement_content;
	/**
	 * This value is a non-final static shared by all instances, so setSHAREDPREFERENCE_AGREEMENT
	 * changes it for every reader in the process.
	 */
	public static String SHAREDPREFERENCE_AGREEMENT = "agreement";
	private String phone_num;
	private int result;
	private long min_aount_num;
	private String random_num;
	
	public String getAgreement_content() {
		return agreement_content;
	}
	public void setAgreement_content(String agreement_content) {
		this.agreement_content = agreement_content;
	}
	public static String getSHAREDPREFERENCE_AGREEMENT() {
		return SHAREDPREFERENCE_AGREEMENT;
	}
	public static void setSHAREDPREFERENCE_AGREEMENT(
			String sHAREDPREFERENCE_AGREEMENT) {
		SHAREDPREFERENCE_AGREEMENT = sHAREDPREFERENCE_AGREEMENT;
	}
	public String getPhone_num() {
		return phone_num;
	}
	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public long getMin_aount_num() {
		return min_aount_num;
	}
	public void setMin_aount_num(long min_aount_num) {
		this.min_aount_num = min_aount_num;
	}
	public String getRandom_num() {
		return random_num;
	}
	public void setRandom_num(String random_num) {
		this.random_num = random_num;
	}
	
}
