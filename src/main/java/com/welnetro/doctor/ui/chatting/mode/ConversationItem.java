/*
 * Public text fields for a conversation's user name and time description.
 */
package com.welnetro.doctor.ui.chatting.mode;

public class ConversationItem {

	public CharSequence mUsername;

	public CharSequence mTimeDescribe;
}
