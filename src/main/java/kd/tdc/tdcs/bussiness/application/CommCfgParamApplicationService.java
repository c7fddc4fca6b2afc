/*
 * Reads and writes business configuration parameters by delegating each call to a newly created
 * CommCfgParamDomainService. Nothing is cached at this layer, so every getter goes through the
 * domain service again. Results are passed through as the domain service returns them, whether a
 * list, map, string or flag.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.List;
import java.util.Map;

import kd.tdc.tdcs.bussiness.domain.cfgparam.CommCfgParamDomainService;

/**
 * @description: 业务参数服务
 */
public class CommCfgParamApplicationService {

    /**
     * Returns the list of configured entries for the talent detail view, as produced by the domain
     * service.
     */
    public List<String> getTalentDetailViewConfigParam() {
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getTalentDetailViewConfigParam();
    }

    /**
     * 取得审批人是否需要填写原因的配置参数
     * @return
     */
    public Boolean getNeedReason() {
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getNeedReason();
    }

    /**
     * 取得拥有卡片属性的配置参数
     * @return
     */
    public Map<String, String> getCardPropsConfigParam(){
        // The map's keys and values are exactly as the domain service builds them; no filtering
        // happens here.
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getCardPropsConfigParam();
    }

 /**
     * 取得卡片属性默认图标
     * @return
     */
    public String getCardFieldDefaultIcon(){
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getCardFieldDefaultIcon();
    }
    
    /**
     * 取得经历显示默认条数的配置参数
     * @return
     */
    public String getHisRecordDefaultSize() {
        // The default count comes back as a String, so callers must parse it themselves before
        // using it as a number.
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getHisRecordDefaultSize();
    }
    
    /**
     * 取得关联显示默认条数的配置参数
     * @return
     */
    public String getAssociationDefaultSize() {
        // Also a String; the same parsing responsibility falls on the caller.
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getAssociationDefaultSize();
    }
    /**
     * 取得配置的超链接字段集合
     * @return
     */
    public List<String> getHyperlinkPropertiesConfigParam() {
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getHyperlinkPropertiesConfigParam();
    }
    /**
     * 获取是否有人才池菜单
     * @return
     */
    public Boolean hasTalentpool() {
        // The menu checks return the wrapper Boolean exactly as the domain service supplies it.
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.hasTalentpool();
    }
	/**
     * 获取是否有人才推荐菜单
     * @return
     */
    public Boolean hasTalentrecommend() {
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.hasTalentrecommend();
    }
	
	/**
     * 获取是否有我的关注菜单
     * @return
     */
    public Boolean hasAttention() {
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.hasAttention();
    }
	
	/**
     * 获取是否有门户工作台
     * @return
     */
    public Boolean hasHome() {
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.hasHome();
    }
	
	/**
	 * 获取人才列表页面是否显示列表图标
	 * */
	public Boolean isShowListIcon() {
		CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
		return commCfgParamDomainService.isShowListIcon();
	}

	/**
	 * The sequence is returned as a raw String, with no splitting or validation at this layer.
	 */
	public String getSearchLineSeq() {
		CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
		return commCfgParamDomainService.getSearchLineSeq();
	}

	/**
	 * Despite the show prefix, this returns a String rather than a flag, so callers must interpret
	 * the value themselves.
	 */
	public String showSearchLine() {
		CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
		return commCfgParamDomainService.showSearchLine();
	}
	
	/**
	 * General read by parameter number. It pairs with setConfigParam below, which writes a value
	 * under the same number.
	 */
	public String getConfigParamByNumber(String number) {
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getConfigParamByNumber(number);
    }
	
	/**
	 * Writes through the domain service; a later getConfigParamByNumber with the same number reads
	 * back whatever was stored.
	 */
	public void setConfigParam(String number, String value) {
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        commCfgParamDomainService.setConfigParam(number, value);
    }
	
	/**
     * 判断高级搜索栏是否展开
     * @return
     */
    public boolean getExpandFilterBySeniorSearch() {
        // Each of the four expand flags below is read by a separate domain call, so reading all
        // four costs four lookups.
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getExpandFilterBySeniorSearch();
    }
    /**
     * 判断搜索栏是否展开
     * @return
     */
    public boolean getExpandFilterBySearch() {
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getExpandFilterBySearch();
    }
    /**
     * 判断我的关注栏是否展开
     * @return
     */
    public boolean getExpandFilterByMyAttention() {
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getExpandFilterByMyAttention();
    }
    /**
     * 判断菜单栏是否展开
     * @return
     */
    public boolean getExpandFilterByMenu() {
        CommCfgParamDomainService commCfgParamDomainService = new CommCfgParamDomainService();
        return commCfgParamDomainService.getExpandFilterByMenu();
    }
}
