// Stands in for Realm Java (io.realm.RealmQuery): filters and sorts a table by the models' fields.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Conditions are joined with AND; or() starts a new alternative, so a.b.or().c is (a AND b) OR c.
 * A field path through a list (e.g. "liveStreams.premiumContent") matches if any element matches.
 */
public class RealmQuery<E extends RealmObject> {
    final RealmConfiguration configuration;
    private final Class<E> clazz;
    private Predicate<Object> alternatives;
    private Predicate<Object> term = row -> true;
    private boolean not;
    private final ArrayDeque<Object[]> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(RealmConfiguration configuration, Class<E> clazz) {
        this.configuration = configuration;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Object value) {
        return add(field, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String field, Object value) {
        return add(field, v -> !same(v, value));
    }

    public RealmQuery<E> greaterThan(String field, Object value) {
        return add(field, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> lessThan(String field, Object value) {
        return add(field, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> isNotNull(String field) {
        return add(field, Objects::nonNull);
    }

    public RealmQuery<E> or() {
        alternatives = alternatives == null ? term : alternatives.or(term);
        term = row -> true;
        return this;
    }

    public RealmQuery<E> not() {
        not = true;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Object[] {alternatives, term, not});
        alternatives = null;
        term = row -> true;
        not = false;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> endGroup() {
        Predicate<Object> group = condition();
        Object[] outer = groups.pop();
        alternatives = (Predicate<Object>) outer[0];
        term = (Predicate<Object>) outer[1];
        not = (Boolean) outer[2];
        return add(group);
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String field, Sort sortOrder) {
        // A path through a list sorts by its first element here and throws
        // IndexOutOfBoundsException when that list is empty, where Realm rejects sorting on a
        // to-many field.
        Comparator<Object> ascending = Comparator.comparing(row -> values(row, field).get(0), Comparator.nullsFirst(RealmQuery::compare));
        order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, false);
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    List<E> evaluate() {
        Predicate<Object> condition = condition();
        List<E> rows = new ArrayList<>();
        for (RealmObject row : configuration.rows(clazz)) {
            if (condition.test(row)) rows.add(clazz.cast(row));
        }
        if (order != null) rows.sort(order);
        return rows;
    }

    private Predicate<Object> condition() {
        return alternatives == null ? term : alternatives.or(term);
    }

    private RealmQuery<E> add(String field, Predicate<Object> test) {
        return add(row -> values(row, field).stream().anyMatch(test));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        term = term.and(not ? condition.negate() : condition);
        not = false;
        return this;
    }

    /** The values at the end of a field path; lists on the way contribute each element. */
    private static List<Object> values(Object row, String path) {
        List<Object> values = Collections.singletonList(row);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object value : values) {
                if (value == null) continue;
                Object v = RealmConfiguration.get(RealmConfiguration.field(value.getClass(), name), value);
                if (v instanceof Collection) next.addAll((Collection<?>) v);
                else next.add(v);
            }
            values = next;
        }
        return values;
    }

    private static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
