// Stand-in for the uni-app runtime's JS callback; the runtime (here the host) implements it.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    /** Reports without releasing the callback, so it can be called again. */
    void invokeAndKeepAlive(Object data);
}
