package kd.tdc.tdcs.common.constants;

/**
 * @description: 资质组常量
 */
public class CertificationGroupConstants {

    /** 资质组 */
    public static final String ENTITY = "tdcs_certgroup";

    /** 成员分录迁移时复制的字段 */
    public static final String[] COPY_FIELDS = {"person", "membername", "membernumber"};
}
