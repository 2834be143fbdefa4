// Stand-in for JPush's cn.jpush.android.api.CustomMessage (the JPush SDK is not served by any registry):
// a custom (in-app) message, handed to the app's JPushMessageReceiver.onMessage.
package cn.jpush.android.api;

public class CustomMessage {

    public String message;

    public CustomMessage(String message) {
        this.message = message;
    }
}
