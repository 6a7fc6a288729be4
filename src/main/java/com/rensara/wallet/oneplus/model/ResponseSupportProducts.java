/*
 * Holds no fields, and its nested Product class is empty too.
 */
package com.rensara.wallet.oneplus.model;

/**
 * The products a city supports.
 */
public class ResponseSupportProducts {
	public static class Product {
	}
}
