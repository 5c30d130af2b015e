/*
 * Message-type constants numbered upward from one base value, so BASE+1 and BASE+2 share its high
 * bits.
 */
package com.welnetro.doctor.common;

/**
 * Interface CommonMessageType
 * 与消息类型相关的常量
 */
public interface CommonMessageType
{
    interface DiagnosisMessage
    {
        int BASE = 0x13000000;
        int NOT_FIRST = BASE + 1;
        int HAVE_READ_PRE_AND_DATABASE = BASE + 2;
    }
}
