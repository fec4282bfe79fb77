// Stand-in for the UC game SDK's parameter bag: a plain map of names to values.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
    private final Map<String, Object> values = new HashMap<>();

    public SDKParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public SDKParams putAll(Map<String, Object> map) {
        values.putAll(map);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
