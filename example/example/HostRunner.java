/*
 * The start: a short host runner standing in for the platform that loads this module. It loads a
 * JSON data file into the stand-in's store, sets the request context (user 1), registers the
 * module's ServiceFactory under "tdcs", then either dispatches a scheduled task through the
 * scheduler or calls one service by its registered name through the dispatcher, and prints the
 * result and the store's rows as JSON.
 *
 * Usage: HostRunner <data.json> task <task class>
 *        HostRunner <data.json> call <service name> <method> [JSON array of arguments]
 */
package example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobClient;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tdc.tdcs.bussiness.ServiceFactory;
import standin.Registry;
import standin.Store;

public class HostRunner {

    public static void main(String[] args) throws Exception {
        Store.loadJson(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        RequestContext.getOrCreate().setCurrUserId(1L);
        Registry.register("tdcs", ServiceFactory::getService);
        Object result;
        if ("task".equals(args[1])) {
            JobInfo jobInfo = new JobInfo();
            jobInfo.setTaskClassname(args[2]);
            result = JobClient.dispatch(jobInfo);
        } else {
            List<Object> params = JSON.parseArray(args.length > 4 ? args[4] : "[]");
            Object[] callArgs = params.stream().map(HostRunner::longs).toArray();
            result = DispatchServiceHelper.invokeBizService("tdc", "tdcs", args[2], args[3], callArgs);
        }
        System.out.println("result: " + Store.toJson(result));
        System.out.println("store: " + Store.dumpJson());
    }

    /** Whole numbers become Long at every depth, as the platform's dispatcher hands ids over. */
    @SuppressWarnings("unchecked")
    private static Object longs(Object value) {
        if (value instanceof Map) {
            ((Map<Object, Object>) value).replaceAll((k, v) -> longs(v));
        } else if (value instanceof List) {
            ((List<Object>) value).replaceAll(HostRunner::longs);
        }
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }
}
