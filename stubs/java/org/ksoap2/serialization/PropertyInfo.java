// Stand-in for ksoap2 (not served by any registry we reach): a request parameter's name and type.
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class<String> STRING_CLASS = String.class;

    public Object type;
    public String name;
}
