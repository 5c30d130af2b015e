/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a small working replacement.
 * One chat message. The app stores the ordinals of Type, Direction and MessageStatus in its
 * database and compares them with literals, so the order of the constants is part of the contract:
 *   Type:          NONE 0, TXT 1, VOICE 2, VIDEO 3, IMAGE 4, FILE 5
 *   Direction:     SEND 0, RECEIVE 1 (unread count triggers: box_type = 1), DRAFT 3 (literal draft
 *                  box_type 3 in IMessageSqlManager and the triggers; UNKNOWN only holds place 2)
 *   MessageStatus: SENDING 0, SUCCESS 1, FAILED 2, RECEIVE 3
 */
package com.yuntongxun.ecsdk;

public class ECMessage {

    public enum Type {
        NONE, TXT, VOICE, VIDEO, IMAGE, FILE
    }

    public enum Direction {
        SEND, RECEIVE, UNKNOWN, DRAFT
    }

    public enum MessageStatus {
        SENDING, SUCCESS, FAILED, RECEIVE
    }

    private long id;
    private String msgId;
    private long msgTime;
    private String from;
    private String to;
    private String sessionId;
    private String nickName;
    private String userData;
    private Type type;
    private Direction direction = Direction.SEND;
    private MessageStatus msgStatus = MessageStatus.SENDING;
    private ECMessageBody body;

    private ECMessage(Type type) {
        this.type = type == null ? Type.NONE : type;
    }

    /** A new outgoing message of the given kind, with no id yet (sendMessage gives it one). */
    public static ECMessage createECMessage(Type type) {
        return new ECMessage(type);
    }

    /** The app's local row id. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    /** The sender's account (spelled so by the app). */
    public String getForm() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /** The recipient: an account ("appid#account" is accepted) or a group id starting with "g". */
    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The conversation: the peer's account, or the group id. */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public MessageStatus getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(MessageStatus msgStatus) {
        this.msgStatus = msgStatus;
    }

    public ECMessageBody getBody() {
        return body;
    }

    public void setBody(ECMessageBody body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "ECMessage[" + msgId + " " + type + " " + direction + " " + msgStatus + " from=" + from
                + " to=" + to + " session=" + sessionId + " nick=" + nickName + "]";
    }
}
