// Stand-in for the WeWork SDK, which no registry here serves: only what WxWorkModule calls.
package com.tencent.wework.api.model;

import android.os.Bundle;

import java.io.Serializable;
import java.lang.reflect.Field;

/** A message's public fields travel as Bundle entries under their own names. */
public class BaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        try {
            for (Field field : getClass().getFields()) {
                bundle.putSerializable(field.getName(), (Serializable) field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        try {
            for (Field field : getClass().getFields()) {
                Object value = bundle.get(field.getName());
                if (value != null) {
                    field.set(this, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
