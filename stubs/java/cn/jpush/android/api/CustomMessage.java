// Stand-in for the JPush push-service SDK: a custom (pass-through) message, its body and extras.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;
}
