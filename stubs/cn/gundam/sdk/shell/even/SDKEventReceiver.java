// Stand-in for the UC game SDK's event receiver: the game extends it and marks its handlers with @Subscribe.
package cn.gundam.sdk.shell.even;

public class SDKEventReceiver {
}
