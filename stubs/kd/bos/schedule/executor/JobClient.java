/*
 * Stand-in for the platform's scheduler client: dispatch creates the task class named in the job
 * and runs it at once with the current request context and the job's parameters.
 */
package kd.bos.schedule.executor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.JobInfo;

public class JobClient {

    /** The jobs dispatched so far. */
    public static final List<JobInfo> DISPATCHED = new ArrayList<>();

    public static String dispatch(JobInfo jobInfo) {
        DISPATCHED.add(jobInfo);
        try {
            AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).newInstance();
            task.execute(RequestContext.get(), jobInfo.getParams());
        } catch (ReflectiveOperationException e) {
            throw new KDException("task class not found: " + jobInfo.getTaskClassname(), e);
        }
        return jobInfo.getId();
    }
}
