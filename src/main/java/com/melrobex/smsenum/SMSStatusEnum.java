package com.melrobex.smsenum;

/**
 * Which incoming messages a query asks for; sent as the constant's name.
 */
public enum SMSStatusEnum {
	ALL
}
