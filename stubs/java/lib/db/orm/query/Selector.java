// Stand-in for the xUtils-2 Selector the app imports as lib.db.orm.query.Selector; no registry serves it.
package lib.db.orm.query;

/**
 * A query on the table of one entity class, with an optional WHERE clause.
 */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.create(columnName, op, value);
        return this;
    }

    public Selector setWhere(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }
}
