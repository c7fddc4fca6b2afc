/*
 * Stand-in for the smart search engine. A search runs over the store's rows of the scene's root
 * entity: a field alias whose first segment is another entity reads that entity's rows of the root
 * row (by their employee reference, else by the root's person), which come back as nested rows.
 * The filters are the stand-in's QFilters, with "alias$key = rule" true where the field meets the
 * rule (an operator and a value, e.g. ">=5"); each selected label value keeps the rows whose label
 * filter property equals its key. The keyword's words must all (and) or any (or) be
 * found in the range fields (contained, or equal in exact mode; every returned field when no range
 * is given); the matches come back wrapped in the highlight tags. Hits are ordered by id and paged.
 */
package kd.hr.hbp.business.service.smartsearch;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchModeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchData;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchRowData;
import standin.Store;

public class SmartSearchService {

    private static final Pattern RULE = Pattern.compile("^(>=|<=|!=|>|<|=)?\\s*(.*)$");

    public static HrApiResponse<SmartSearchResp> search(SearchParam param, List<String> fields, QFilter[] filters,
                                                        String preTag, String postTag, int start, int rows) {
        SearchSceneBo scene = SearchSceneService.getScene(param.getSceneId());
        if (scene == null) {
            throw new KDBizException("搜索场景不存在。");
        }
        if (param.getSceneVersion() != 0L && scene.getSceneVersion() != null && param.getSceneVersion() != scene.getSceneVersion()) {
            throw new KDBizException("搜索场景已更新。");
        }
        Set<String> labels = scene.getSearchFieldList().stream().filter(SearchFieldBo::isLabelField).map(SearchFieldBo::getFieldAlias).collect(Collectors.toSet());
        Map<String, Boolean> ranges = new LinkedHashMap<>();
        if (param.getSearchRangFieldList() != null) {
            for (SearchRangFieldBo range : param.getSearchRangFieldList()) {
                ranges.put(range.getRangeNumber(), range.getSearchMode() == SearchModeEnum.EXACT);
            }
        }
        if (ranges.isEmpty()) {
            fields.forEach(f -> ranges.put(f, false));
        }
        String content = param.getSearchContent();
        List<String> words = new ArrayList<>();
        if (content != null && !content.trim().isEmpty()) {
            for (String w : content.trim().split("\\s+")) {
                words.add(w);
            }
        }
        if (param.getLabelValCompSelList() != null) {
            List<QFilter> withLabels = new ArrayList<>(filters == null ? new ArrayList<>() : Arrays.asList(filters));
            param.getLabelValCompSelList().forEach(l -> withLabels.add(new QFilter(l.getLabelFilterProp(), "=", l.getLabelValKey())));
            filters = withLabels.toArray(new QFilter[0]);
        }
        Set<String> aliases = new LinkedHashSet<>(fields);
        aliases.addAll(ranges.keySet());
        List<QFilter> all = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                flatten(f, all);
            }
        }
        all.forEach(f -> aliases.add(f.getProperty().split("\\$")[0]));
        List<SmartSearchRowData> hits = new ArrayList<>();
        for (DynamicObject doc : Store.select(scene.getEntityNumber(), null, "id")) {
            Set<String> nested = attach(doc, aliases);
            all.stream().filter(f -> f.getProperty().contains("$")).forEach(f -> mark(doc, f));
            if (!Store.matches(doc, filters)) {
                continue;
            }
            SmartSearchRowData hit = new SmartSearchRowData();
            Set<String> found = new LinkedHashSet<>();
            ranges.forEach((alias, exact) -> {
                List<String> marked = new ArrayList<>();
                for (Object v : doc.getAll(alias)) {
                    String text = v == null ? null : String.valueOf(plain(v));
                    List<String> in = words.stream().filter(w -> text != null && (exact ? text.equals(w) : text.contains(w))).collect(Collectors.toList());
                    found.addAll(in);
                    String shown = text;
                    for (String w : in) {
                        shown = shown.replace(w, preTag + w + postTag);
                    }
                    if (!in.isEmpty()) {
                        marked.add(shown);
                    }
                }
                if (!marked.isEmpty()) {
                    hit.getHighLightData().put(alias, marked.size() == 1 ? marked.get(0) : marked);
                }
            });
            boolean or = param.getSearchKeyLogic() == SearchKeyLogicEnum.OR;
            if (!words.isEmpty() && (or ? found.isEmpty() : found.size() < words.size())) {
                continue;
            }
            for (String alias : fields) {
                String head = alias.split("\\.")[0];
                if (nested.contains(head) && alias.contains(".")) {
                    DynamicObjectCollection coll = (DynamicObjectCollection) doc.get(head);
                    if (coll.isEmpty()) {
                        continue;
                    }
                    List<SmartSearchRowData> list = hit.getNestEntityData().computeIfAbsent(head, k -> new ArrayList<>());
                    for (int i = 0; i < coll.size(); i++) {
                        if (list.size() <= i) {
                            list.add(new SmartSearchRowData());
                        }
                        String rest = alias.substring(head.length() + 1);
                        list.get(i).getRowData().put(rest, data(alias, coll.get(i).getAll(rest), labels.contains(alias)));
                    }
                } else {
                    hit.getRowData().put(alias, data(alias, doc.getAll(alias), labels.contains(alias)));
                }
            }
            hits.add(hit);
        }
        int from = Math.min(Math.max(start, 0), hits.size());
        int to = Math.min(from + rows, hits.size());
        return HrApiResponse.success(new SmartSearchResp(hits.size(), new ArrayList<>(hits.subList(from, to))));
    }

    /** The names of label values (store rows of hbp_labelvalue), keyed by the id as text. */
    public static Map<String, String> queryLabelValueNames(List<Long> ids) {
        Map<String, String> names = new LinkedHashMap<>();
        for (DynamicObject row : Store.select("hbp_labelvalue", new QFilter[]{new QFilter("id", "in", ids)}, "id")) {
            names.put(row.getString("id"), row.getString("name"));
        }
        return names;
    }

    private static void flatten(QFilter filter, List<QFilter> out) {
        if (filter != null) {
            out.add(filter);
            filter.getNests(true).forEach(n -> flatten(n.getFilter(), out));
        }
    }

    /** Puts each other entity's rows of the root row under that entity's name. */
    private static Set<String> attach(DynamicObject doc, Set<String> aliases) {
        Set<String> nested = new LinkedHashSet<>();
        for (String alias : aliases) {
            String head = alias.split("\\.")[0];
            if (alias.contains(".") && head.contains("_") && (nested.contains(head) || !doc.containsProperty(head))) {
                if (nested.add(head)) {
                    List<DynamicObject> rows = Store.select(head, new QFilter[]{new QFilter("employee", "=", doc.get("id"))}, "id");
                    if (rows.isEmpty() && doc.get("person") != null) {
                        rows = Store.select(head, new QFilter[]{new QFilter("person", "=", doc.get("person"))}, "id");
                    }
                    DynamicObjectCollection coll = new DynamicObjectCollection(head);
                    coll.addAll(rows);
                    doc.set(head, coll);
                }
            }
        }
        return nested;
    }

    /** Sets "leaf$key" to the rule on each owner of the field whose value meets the rule. */
    private static void mark(DynamicObject doc, QFilter filter) {
        String[] parts = filter.getProperty().split("\\$", 2);
        int dot = parts[0].lastIndexOf('.');
        String leaf = parts[0].substring(dot + 1);
        List<Object> owners = new ArrayList<>();
        if (dot < 0) {
            owners.add(doc);
        } else {
            owners.addAll(doc.getAll(parts[0].substring(0, dot)));
        }
        Matcher m = RULE.matcher(String.valueOf(filter.getValue()).trim());
        m.matches();
        QFilter rule = new QFilter(leaf, m.group(1) == null ? "=" : m.group(1), m.group(2));
        for (Object owner : owners) {
            if (owner instanceof DynamicObject) {
                ((DynamicObject) owner).set(leaf + "$" + parts[1], rule.test((DynamicObject) owner) ? filter.getValue() : null);
            }
        }
    }

    private static SmartSearchData data(String alias, List<Object> values, boolean label) {
        List<Object> plain = values.stream().filter(v -> v != null).map(SmartSearchService::plain).collect(Collectors.toList());
        Object first = plain.isEmpty() ? null : plain.get(0);
        boolean array = plain.size() > 1;
        String db = first instanceof Boolean ? ((Boolean) first ? "1" : "0")
            : plain.stream().map(String::valueOf).collect(Collectors.joining(","));
        String type = first instanceof Boolean ? "boolean" : first instanceof Number ? "number" : "string";
        return new SmartSearchData(alias, array ? plain : first, plain.isEmpty() ? null : db, type, label, array);
    }

    private static Object plain(Object value) {
        value = Store.normalizeReference(value);
        if (value instanceof BigDecimal && ((BigDecimal) value).scale() <= 0) {
            return ((BigDecimal) value).longValue();
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value;
    }
}
