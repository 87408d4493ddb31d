/*
 * Stand-in for the SinoVoice HCI cloud SDK, which no registry serves: its return codes
 * (only success is ever returned by the stand-in).
 */
package com.sinovoice.hcicloudsdk.common;

public class HciErrorCode {
    public static final int HCI_ERR_NONE = 0;
}
