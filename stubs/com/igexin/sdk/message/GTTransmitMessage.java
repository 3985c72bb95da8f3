// Stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk.message). This is a stand-in,
// not the library.
package com.igexin.sdk.message;

/** A pass-through message: ids and the raw payload. */
public class GTTransmitMessage {

    private final String taskId;
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload == null ? new byte[0] : payload.clone();
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload.clone();
    }
}
