// Stand-in for Google Play services (com.google.android.gms.common.api.Status): the result of a call without data.
package com.google.android.gms.common.api;

/**
 * Has no status code here, unlike the library's Status.
 */
public final class Status {
}
