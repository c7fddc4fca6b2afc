/*
 * Maps a reserve talent's in-pool and out-of-pool states to the codes "1" and "2".
 */
package kd.tdc.tdcs.enums.talentpool;

/**
 * 储备人才在池状态
 */
public enum InPoolStatusEnum {

    /** 在池 */
    IN_POOL("1"),

    /** 出池 */
    OUT_POOL("2");

    private final String status;

    InPoolStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
