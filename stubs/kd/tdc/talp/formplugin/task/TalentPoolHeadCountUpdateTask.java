/*
 * Replacement of the talent-pool application (talp) task that recounts pool head counts: it takes
 * the comma-separated "poolIds" and has this module's TalentPoolApplicationService recount them
 * through the dispatcher.
 */
package kd.tdc.talp.formplugin.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.DispatchServiceHelper;

public class TalentPoolHeadCountUpdateTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) {
        List<Long> poolIds = new ArrayList<>();
        Object ids = map.get("poolIds");
        for (String id : (ids == null ? "" : ids.toString()).split(",")) {
            if (!id.trim().isEmpty()) {
                poolIds.add(Long.valueOf(id.trim()));
            }
        }
        DispatchServiceHelper.invokeBizService("tdc", "tdcs", "TalentPoolApplicationService", "updateInPoolNum", poolIds);
    }
}
