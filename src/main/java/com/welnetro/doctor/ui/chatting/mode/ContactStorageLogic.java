/*
 * Empty public class declaring no fields, constructors or methods.
 */
package com.welnetro.doctor.ui.chatting.mode;

public class ContactStorageLogic {
}
