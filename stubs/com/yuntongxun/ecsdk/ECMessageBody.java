/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a small working replacement.
 * The content of an ECMessage: text (im.ECTextMessageBody) or a file (im.ECFileMessageBody and its
 * image, voice and video kinds).
 */
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
