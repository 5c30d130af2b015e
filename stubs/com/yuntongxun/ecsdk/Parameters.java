/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a plain stand-in.
 * The settings of a voice change (ECChatManager.changeVoice, which this replacement does not support).
 */
package com.yuntongxun.ecsdk;

public class Parameters {

    /** The recording to change. */
    public String inFileName;
    /** Where the changed recording goes. */
    public String outFileName;
    /** Pitch shift in semitones. */
    public int pitch;
    /** Speed factor, 1.0 = unchanged. */
    public float tempo;

    public Parameters() {
    }
}
