// Stand-in for the Helpshift support SDK's Metadata (com.helpshift.support): custom fields sent with an issue.
package com.helpshift.support;

import java.util.Map;

public class Metadata {
    public final Map<String, Object> data;

    public Metadata(Map<String, Object> data) { this.data = data; }

    @Override
    public String toString() { return String.valueOf(data); }
}
