/*
 * Defines how slide-out forms are shown and closed and how custom parameters are kept per form id.
 * Default helpers turn a parameter map into JSON text and back through SerializationUtils.
 */
package kd.tdc.tdcs.bussiness.formservice.slideform;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;

/**
 * 侧滑表单服务
 */
public interface ISlideFormService {

    void showSlideForm(String formId, IFormView view);

    void setSlideFormCustomParam(String formId, Map<String, Object> map);

    Map<String, Object> getSlideFormCustomParam(String formId);

    void cleanSlideFormCustomParam(String formId);

    void closeSlideFormCustomParam(String formId, IFormView view);

    default String toJsonString(Map<String, Object> map) {
        // Overloaded with the reverse conversion below, so the argument type decides the
        // direction: a map gives JSON text.
        return SerializationUtils.toJsonString(map);
    }

    /** 把JSON文本转回map */
    @SuppressWarnings("unchecked")
    default Map<String, Object> toJsonString(String json) {
        return SerializationUtils.fromJsonString(json, Map.class);
    }
}
