/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a small working replacement.
 * A video message: a file message of its own kind.
 */
package com.yuntongxun.ecsdk.im;

public class ECVideoMessageBody extends ECFileMessageBody {

    public ECVideoMessageBody() {
    }
}
