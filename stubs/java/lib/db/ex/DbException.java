// Stand-in for the xUtils-2 DbException the app imports as lib.db.ex.DbException; no registry serves it.
package lib.db.ex;

/**
 * Thrown by every lib.db.Database call that fails.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
