// Stand-in for the JPush SDK's CustomMessage: a custom (non-notification) message. The app reads none
// of its fields.
package cn.jpush.android.api;

public class CustomMessage {
}
