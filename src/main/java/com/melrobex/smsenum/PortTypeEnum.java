package com.melrobex.smsenum;

/**
 * A detail of a port that a port-info query asks for; sent as the constant's name.
 */
public enum PortTypeEnum {
	ICCID, IMEI, IMSI, NUMBER, TYPE
}
