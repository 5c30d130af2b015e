/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a plain stand-in.
 * A group system notice (someone joined, left, ...). This replacement never sends one.
 */
package com.yuntongxun.ecsdk.im.group;

public class ECGroupNoticeMessage {
}
