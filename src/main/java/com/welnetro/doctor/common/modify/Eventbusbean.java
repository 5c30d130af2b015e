package com.welnetro.doctor.common.modify;

/**
 * Type of TransmitActivity's unused eventbusbean field; nothing is posted with it yet, so it
 * carries no data.
 */
public class Eventbusbean {

}
