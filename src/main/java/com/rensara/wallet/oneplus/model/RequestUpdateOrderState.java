/*
 * Order-state update request that names its order by biz_serial_no alone.
 */
package com.rensara.wallet.oneplus.model;

public class RequestUpdateOrderState {
	public String biz_serial_no;
	
	
}
