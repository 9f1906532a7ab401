// Stand-in for the consent SDK's WebViewManager (net.norrorel.cm_sdk_android_v3): the dialog only holds it.
package net.norrorel.cm_sdk_android_v3;

public class WebViewManager {
}
