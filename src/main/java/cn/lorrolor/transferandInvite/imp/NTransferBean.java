/*
 * Plain holder for one transfer. The send and receive times are epoch milliseconds, and 0 means
 * not set. NTransferTimeoutTest passes beans with only one of the two times nonzero.
 */
package cn.lorrolor.transferandInvite.imp;

/**
 * 一次转接的信息（发送/接收时间用于超时判断，0 表示未设置）
 */
public class NTransferBean {
    private int cooptype;
    private String targetId;
    private int targetType;
    private String taskId;
    private String converId;
    /**
     * In NTransferTimeoutTest a nonzero send time with the receive time at 0 ends in
     * sendTransferTimeout and an associateoption request with option 1.
     */
    private long sendTransferTime;
    /**
     * In NTransferTimeoutTest a nonzero receive time with the send time at 0 ends in
     * receiveTransferTimeout and option 3.
     */
    private long receiveTransferTime;

    public int getCooptype() {
        return cooptype;
    }

    public void setCooptype(int cooptype) {
        this.cooptype = cooptype;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getConverId() {
        return converId;
    }

    public void setConverId(String converId) {
        this.converId = converId;
    }

    public long getSendTransferTime() {
        return sendTransferTime;
    }

    public void setSendTransferTime(long sendTransferTime) {
        this.sendTransferTime = sendTransferTime;
    }

    public long getReceiveTransferTime() {
        return receiveTransferTime;
    }

    public void setReceiveTransferTime(long receiveTransferTime) {
        this.receiveTransferTime = receiveTransferTime;
    }

    @Override
    public String toString() {
        // Both times print as raw milliseconds, so an unset time shows as 0.
        return "NTransferBean{cooptype=" + cooptype + ", targetId=" + targetId + ", targetType=" + targetType
                + ", taskId=" + taskId + ", converId=" + converId + ", sendTransferTime=" + sendTransferTime
                + ", receiveTransferTime=" + receiveTransferTime + "}";
    }
}
