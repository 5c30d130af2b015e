/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a plain stand-in.
 * A notice about a message (for example a recall). This replacement never sends one.
 */
package com.yuntongxun.ecsdk.im;

public class ECMessageNotify {
}
