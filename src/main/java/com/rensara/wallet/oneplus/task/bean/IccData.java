/*
 * Plain holder for four tag values kept as strings, each read and written through its own getter
 * and setter with no validation; fields stay null until set.
 */
package com.rensara.wallet.oneplus.task.bean;

/**
 * 存储 "TAG_9F02", "TAG_91", "TAG_71", "TAG_72" 的值.
 *
 */
public class IccData {

	private String tAG_9F02;
	private String tAG_91;
	private String tAG_71;
	private String tAG_72;
	
	public String gettAG_9F02() {
		return tAG_9F02;
	}
	public void settAG_9F02(String tAG_9F02) {
		this.tAG_9F02 = tAG_9F02;
	}
	public String gettAG_91() {
		return tAG_91;
	}
	public void settAG_91(String tAG_91) {
		this.tAG_91 = tAG_91;
	}
	public String gettAG_71() {
		return tAG_71;
	}
	public void settAG_71(String tAG_71) {
		this.tAG_71 = tAG_71;
	}
	public String gettAG_72() {
		return tAG_72;
	}
	public void settAG_72(String tAG_72) {
		this.tAG_72 = tAG_72;
	}
}
