package com.melrobex.smsenum;

/**
 * SEND starts a USSD session on each port, CANCEL ends it; sent as the constant's name.
 */
public enum USSDCommandEnum {
	SEND, CANCEL
}
