/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a small working replacement.
 * A message as the JSON the stand-in server (standin.ImService) takes and hands out:
 *   {msgId, from, to, type ("TXT", "VOICE", "VIDEO", "IMAGE", "FILE"), time, userData,
 *    text, atMembers[]                                  (text)
 *    fileName, fileExt, remoteUrl, length, duration, thumbnailUrl}   (files; duration: voice,
 *                                                                     thumbnailUrl: image)
 * Internal to the SDK.
 */
package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageCodec {

    private MessageCodec() {
    }

    /** The message as sent: header fields plus its body. */
    public static JSONObject toJson(ECMessage msg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msgId", msg.getMsgId());
        json.put("from", msg.getForm());
        json.put("to", msg.getTo());
        json.put("type", msg.getType().name());
        json.put("time", msg.getMsgTime());
        json.put("userData", msg.getUserData() == null ? "" : msg.getUserData());
        ECMessageBody body = msg.getBody();
        if (body instanceof ECTextMessageBody) {
            ECTextMessageBody text = (ECTextMessageBody) body;
            json.put("text", text.getMessage() == null ? "" : text.getMessage());
            String[] at = text.getAtMembers();
            if (at != null && at.length > 0) {
                JSONArray array = new JSONArray();
                for (String member : at) {
                    array.put(member);
                }
                json.put("atMembers", array);
            }
        } else if (body instanceof ECFileMessageBody) {
            ECFileMessageBody file = (ECFileMessageBody) body;
            json.putOpt("fileName", file.getFileName());
            json.putOpt("fileExt", file.getFileExt());
            json.putOpt("remoteUrl", file.getRemoteUrl());
            json.put("length", file.getLength());
            if (file instanceof ECVoiceMessageBody) {
                json.put("duration", ((ECVoiceMessageBody) file).getDuration());
            }
            if (file instanceof ECImageMessageBody) {
                json.putOpt("thumbnailUrl", ((ECImageMessageBody) file).getThumbnailFileUrl());
            }
        }
        return json;
    }

    /**
     * A message the server handed to account self: direction and status RECEIVE, the session is
     * the group (to starting with "g") or else the sender. A file is not downloaded yet.
     */
    public static ECMessage fromJson(JSONObject json, String self) {
        ECMessage.Type type = parseType(json.opt("type"));
        if (type == null || type == ECMessage.Type.NONE) {
            type = ECMessage.Type.TXT;
        }
        ECMessage msg = ECMessage.createECMessage(type);
        String from = json.optString("from");
        String to = json.optString("to");
        msg.setMsgId(json.optString("msgId"));
        msg.setFrom(from);
        msg.setTo(to);
        msg.setSessionId(to.startsWith("g") ? to : from);
        msg.setMsgTime(json.optLong("time", System.currentTimeMillis()));
        msg.setUserData(json.optString("userData"));
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        if (type == ECMessage.Type.TXT) {
            ECTextMessageBody text = new ECTextMessageBody(json.optString("text"));
            JSONArray array = json.optJSONArray("atMembers");
            if (array != null) {
                String[] at = new String[array.length()];
                for (int i = 0; i < at.length; i++) {
                    at[i] = array.optString(i);
                    if (self != null && self.equals(at[i])) {
                        text.at = true;
                    }
                }
                text.setAtMembers(at);
            }
            msg.setBody(text);
        } else {
            String fileName = json.optString("fileName", null);
            String remoteUrl = json.optString("remoteUrl", null);
            long length = json.optLong("length");
            ECFileMessageBody file;
            if (type == ECMessage.Type.VOICE) {
                ECVoiceMessageBody voice = new ECVoiceMessageBody(fileName, remoteUrl, length);
                voice.setDuration(json.optInt("duration"));
                file = voice;
            } else if (type == ECMessage.Type.IMAGE) {
                ECImageMessageBody image = new ECImageMessageBody();
                image.setThumbnailFileUrl(json.optString("thumbnailUrl", null));
                file = image;
            } else if (type == ECMessage.Type.VIDEO) {
                file = new ECVideoMessageBody();
            } else {
                file = new ECFileMessageBody();
            }
            file.setFileName(fileName);
            file.setRemoteUrl(remoteUrl);
            file.setLength(length);
            file.setFileExt(json.optString("fileExt", null));
            file.setDownloaded(false);
            msg.setBody(file);
        }
        return msg;
    }

    /** A type given by name (any case) or by ordinal; null if it is neither. */
    public static ECMessage.Type parseType(Object value) {
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }
        String s = value.toString().trim();
        for (ECMessage.Type t : ECMessage.Type.values()) {
            if (t.name().equalsIgnoreCase(s)) {
                return t;
            }
        }
        try {
            int ordinal = Integer.parseInt(s);
            return ordinal >= 0 && ordinal < ECMessage.Type.values().length ? ECMessage.Type.values()[ordinal] : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
