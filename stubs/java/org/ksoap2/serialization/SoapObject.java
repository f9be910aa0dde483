// Stand-in for ksoap2 (not served by any registry we reach): an operation with its parameters.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {

    final String namespace;
    final String name;
    final Map<String, Object> properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds the parameter unless its value is null. */
    public SoapObject addPropertyIfValue(PropertyInfo info, Object value) {
        if (value != null) {
            properties.put(info.name, value);
        }
        return this;
    }
}
