/*
 * Holds the coordination retry limit of three. The private constructor blocks instances.
 */
package kd.tdc.tdcs.common.constants.coordination;

/**
 * @description: 协同常量
 */
public class CoordinationConstants {

    /** 最大重试次数 */
    public static final int RETRY_TIME = 3;

    private CoordinationConstants() {
    }
}
