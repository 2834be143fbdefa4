// Stand-in for JPush's cn.jpush.android.api.JPushMessage (the JPush SDK is not served by any registry).
package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Set;

/**
 * The result of an alias or tag call, delivered to the app's JPushMessageReceiver.
 */
public class JPushMessage implements Serializable {

    private final int sequence;
    private final String alias;
    private final Set<String> tags;
    private final int errorCode;

    public JPushMessage(int sequence, String alias, Set<String> tags, int errorCode) {
        this.sequence = sequence;
        this.alias = alias;
        this.tags = tags;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", alias='" + alias + "', tags=" + tags
                + ", errorCode=" + errorCode + '}';
    }
}
