/*
 * Stand-in for the platform's query filter, evaluated on the store's rows: =, !=, <, <=, >, >=,
 * in, not in, like (%), with and/or nesting (a null filter joined in is ignored). A path through an entry collection matches when any
 * entry does. A value never set equals "", as the platform keeps an unset text.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String property;

    private final String cp;

    private final Object value;

    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "" : cp.trim().toLowerCase();
        this.value = value;
    }

    /** A filter from a text such as "groupid=?" with its parameter. */
    public static QFilter of(String expression, Object... params) {
        // Only one comparison and the first parameter are read in this stub, unlike the platform,
        // which parses a whole expression: "a>=? and b=?" splits into "a", ">=" and "? and b=?",
        // giving a >= params[0] with the rest dropped.
        String[] parts = expression.split("(?<=[^<>!=])(?=[<>!=])|(?<=[<>!=])(?=[^<>!=])", 3);
        return new QFilter(parts[0].trim(), parts[1].trim(), params.length > 0 ? params[0] : null);
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("and", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("or", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /**
     * The deep flag is ignored in this stub: only the nests joined directly onto this filter come
     * back, unlike the platform, where deep also gathers those nested inside them.
     */
    public List<QFilterNest> getNests(boolean deep) {
        return nests;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the row passes this filter and its nests, "and" binding before "or". */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        boolean any = false;
        for (QFilterNest nest : nests) {
            if ("or".equals(nest.op)) {
                any = any || result;
                result = nest.filter.test(row);
            } else {
                result = result && nest.filter.test(row);
            }
        }
        return any || result;
    }

    private boolean testOwn(DynamicObject row) {
        if (property == null || property.isEmpty()) {
            return true;
        }
        List<Object> rowValues = row.getAll(property);
        if (cp.equals("not in") || cp.equals("!=") || cp.equals("<>")) {
            for (Object v : rowValues) {
                if (!testOne(v, cp.equals("not in") ? "in" : "=")) {
                    return true;
                }
            }
            return false;
        }
        for (Object v : rowValues) {
            if (testOne(v, cp)) {
                return true;
            }
        }
        return false;
    }

    private boolean testOne(Object rowValue, String op) {
        if (op.equals("in")) {
            for (Object candidate : values()) {
                if (Store.sameValue(rowValue, candidate)) {
                    return true;
                }
            }
            return false;
        }
        if (op.equals("is null")) {
            return rowValue == null || "".equals(rowValue);
        }
        if (op.equals("is not null")) {
            return rowValue != null && !"".equals(rowValue);
        }
        rowValue = rowValue == null && "".equals(value) ? "" : rowValue;
        if (rowValue == null || value == null) {
            return op.equals("=") && rowValue == value;
        }
        if (op.equals("like")) {
            String regex = Arrays.stream(String.valueOf(value).split("%", -1)).map(Pattern::quote)
                .reduce((a, b) -> a + ".*" + b).orElse("");
            return String.valueOf(Store.normalize(rowValue)).matches("(?s)" + regex);
        }
        int c = Store.compare(rowValue, value);
        switch (op) {
            case "=":
                return c == 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                throw new IllegalArgumentException("unsupported comparison " + op);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long l : (long[]) value) {
                list.add(l);
            }
            return list;
        }
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests);
    }

    /** One nested filter with its joining operator. */
    public static class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String op;

        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }

        @Override
        public String toString() {
            return op + " (" + filter + ")";
        }
    }
}
