// Stand-in for the Facebook SDK (com.facebook.LoggingBehavior): the behaviours the callers add.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS, REQUESTS, INCLUDE_ACCESS_TOKENS, INCLUDE_RAW_RESPONSES, CACHE, DEVELOPER_ERRORS,
    GRAPH_API_DEBUG_WARNING, GRAPH_API_DEBUG_INFO
}
