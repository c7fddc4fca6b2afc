/*
 * Drives a sliding side form on the client. It fills one SlideFormInfo with default layout, queues
 * client actions that show or hide the form, and stores per-form custom parameters in an app cache
 * keyed by the global session id. showSlideForm re-runs initSlideFormInfo before it sends
 * anything, and subclasses can override that method to change the layout. Parameters written by
 * setSlideFormCustomParam can be read back by getSlideFormCustomParam in the same session. They
 * stay in the cache until cleanSlideFormCustomParam removes them.
 */
package kd.tdc.tdcs.bussiness.formservice.slideform;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.common.slideform.SlideFormInfo;
import kd.tdc.tdcs.common.slideform.SlideFormOffSet;
import kd.tdc.tdcs.common.slideform.SlideFormStyle;

public abstract class AbstractSlideFormService implements ISlideFormService{
    private static final Log LOG = LogFactory.getLog(AbstractSlideFormService.class);

    /**
     * Shared by every call on this instance and overwritten by each initSlideFormInfo, so it
     * always holds the settings of the most recently shown form.
     */
    protected SlideFormInfo slideFormInfo = new SlideFormInfo();

    /**
     * Defaults: the form slides in from the right with zero offset, as a 450px-wide full-height
     * panel with rounded corners and a shadow.
     */
    protected void initSlideFormInfo(String formId) {
        slideFormInfo.setDirection("right");
        slideFormInfo.setFormId(formId);
        slideFormInfo.setOffset(0);
        SlideFormOffSet slideFormOffSet = new SlideFormOffSet();
        slideFormOffSet.setTop(0);
        slideFormInfo.setOffsetInAllDC(slideFormOffSet);
        SlideFormStyle slideFormStyle = new SlideFormStyle();
        slideFormStyle.setBorderRadius("2px");
        slideFormStyle.setBoxShadow("0px 9px 24px 6px rgb(0 0 0 / 10%)");
        slideFormStyle.setHeight("calc(100% - 0px)");
        slideFormStyle.setWidth("450px");
        slideFormInfo.setStyle(slideFormStyle);
    }

    @Override
    public void showSlideForm(String formId, IFormView view) {
        IClientViewProxy proxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
        // This must run before the actions below, because all four of them carry this same object
        // as their payload.
        initSlideFormInfo(formId);
        // The id and title actions are queued before showSlideBill, which comes last.
        proxy.addAction("setSlideBillFormId", slideFormInfo);
        proxy.addAction("setFormTitle", slideFormInfo);
        proxy.addAction("setInnerTitle", slideFormInfo);
        proxy.addAction("showSlideBill", slideFormInfo);
    }

    @Override
    public void setSlideFormCustomParam(String formId, Map<String, Object> map) {
        IHRAppCache cache = HRAppCache.get(formId);
        // The key is the global session id, so each form keeps one value per session, and a second
        // call in the same session replaces the first.
        cache.put(RequestContext.getOrCreate().getGlobalSessionId(), toJsonString(map));
    }

    @Override
    public Map<String, Object> getSlideFormCustomParam(String formId) {
        IHRAppCache cache = HRAppCache.get(formId);
        String jsonString = cache.get(RequestContext.getOrCreate().getGlobalSessionId(), String.class);
        // A missing or empty entry yields an immutable empty map, so callers must not add to the
        // result.
        if (HRStringUtils.isEmpty(jsonString)) {
            return Collections.emptyMap();
        }
        // The string overload of toJsonString turns the cached JSON back into a map.
        return toJsonString(jsonString);
    }

    @Override
    public void cleanSlideFormCustomParam(String formId) {
        IHRAppCache cache = HRAppCache.get(formId);
        cache.remove(RequestContext.getOrCreate().getGlobalSessionId());
    }

    @Override
    public void closeSlideFormCustomParam(String formId, IFormView view) {
        IClientViewProxy proxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
        // Hides the form through the same showSlideBill action, with show set to false. The cached
        // custom parameters are left in place.
        Map<String, Object> map = new HashMap<>();
        map.put("formId", formId);
        map.put("show", Boolean.FALSE);
        proxy.addAction("showSlideBill", map);
    }
}
