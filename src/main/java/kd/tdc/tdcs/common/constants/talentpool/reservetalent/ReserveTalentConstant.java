package kd.tdc.tdcs.common.constants.talentpool.reservetalent;

/**
 * 储备人才常量（储备人才领域服务实现此接口）
 */
public interface ReserveTalentConstant {
}
