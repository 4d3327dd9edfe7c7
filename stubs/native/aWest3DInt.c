/*
 * Stand-in for the game engine aWest3DInt: it defines every native method that src/main/java
 * declares, and nothing of a game.
 * - Each call logs one line through android.util.Log, tag "aWest3DInt": the method's name and its
 *   arguments (strings quoted, byte arrays as their length).
 * - A value it returns comes from the system property "aWest3DInt.<method>", followed by each
 *   String argument, dot-separated (aWest3DInt.nativeGetAdvestingKeys.AdMob.init), read for the
 *   return type. Without one: nativeInit, nativeNeedOpenGLES2 and nativeGLRender answer true,
 *   other booleans false, ints 0, nativeGetStringsLoad its key, nativeVisualLength the number of
 *   characters, nativeVisualTruncation the first maxLength characters, other strings "".
 * - It keeps the chat login: isLoginCompleted is true from handleLoginCompleted until
 *   handleLoginFailed, handleConnectionFailed or handleConnectionLost.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JNI(ret, cls, name) JNIEXPORT ret JNICALL Java_com_ralvanex_acountry_##cls##_##name

static volatile int login_completed;

typedef struct { char *s; size_t n, cap; } Buf;

static void put(Buf *b, const char *s)
{
    size_t len = strlen(s);
    if (b->n + len + 1 > b->cap) {
        b->cap = 2 * (b->n + len + 1);
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->n, s, len + 1);
    b->n += len;
}

static void put_jstr(JNIEnv *e, Buf *b, jstring s, const char *quote)
{
    const char *c;
    if (!s) {
        put(b, "null");
        return;
    }
    c = (*e)->GetStringUTFChars(e, s, NULL);
    put(b, quote);
    put(b, c);
    put(b, quote);
    (*e)->ReleaseStringUTFChars(e, s, c);
}

static jmethodID static_method(JNIEnv *e, jclass *cls, const char *cname, const char *name, const char *sig)
{
    *cls = (*e)->FindClass(e, cname);
    return (*e)->GetStaticMethodID(e, *cls, name, sig);
}

/*
 * Logs "name(arg, ...)" and answers the system property aWest3DInt.name[.stringArg...], or NULL.
 * args has one letter per argument: I int, J long, Z boolean, F float or double, S String,
 * B byte[].
 */
static jstring call(JNIEnv *e, const char *name, const char *args, ...)
{
    Buf line = {0}, key = {0};
    char num[32];
    const char *a, *text;
    jbyteArray bytes;
    jstring s;
    jclass cls;
    jmethodID m;
    va_list ap;

    put(&line, name);
    put(&line, "(");
    put(&key, "aWest3DInt.");
    put(&key, name);
    va_start(ap, args);
    for (a = args; *a; a++) {
        text = num;
        switch (*a) {
        case 'I': snprintf(num, sizeof num, "%d", va_arg(ap, int)); break;
        case 'J': snprintf(num, sizeof num, "%lld", (long long)va_arg(ap, jlong)); break;
        case 'Z': text = va_arg(ap, int) ? "true" : "false"; break;
        case 'F':
            snprintf(num, sizeof num, "%g", va_arg(ap, double));
            if (!strpbrk(num, ".en"))
                strcat(num, ".0");
            break;
        case 'B':
            bytes = va_arg(ap, jbyteArray);
            if (bytes)
                snprintf(num, sizeof num, "%d", (int)(*e)->GetArrayLength(e, bytes));
            else
                text = "null";
            break;
        default:
            s = va_arg(ap, jstring);
            put_jstr(e, &line, s, "\"");
            put(&key, ".");
            put_jstr(e, &key, s, "");
            text = "";
        }
        put(&line, text);
        if (a[1])
            put(&line, ", ");
    }
    va_end(ap);
    put(&line, ")");

    m = static_method(e, &cls, "android/util/Log", "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*e)->CallStaticIntMethod(e, cls, m, (*e)->NewStringUTF(e, "aWest3DInt"), (*e)->NewStringUTF(e, line.s));
    m = static_method(e, &cls, "java/lang/System", "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    s = (*e)->CallStaticObjectMethod(e, cls, m, (*e)->NewStringUTF(e, key.s));
    free(line.s);
    free(key.s);
    return s;
}

static jboolean as_bool(JNIEnv *e, jstring v, jboolean dflt)
{
    jclass cls;
    jmethodID m;
    if (!v)
        return dflt;
    m = static_method(e, &cls, "java/lang/Boolean", "parseBoolean", "(Ljava/lang/String;)Z");
    return (*e)->CallStaticBooleanMethod(e, cls, m, v);
}

static jint as_int(JNIEnv *e, jstring v, jint dflt)
{
    jclass cls;
    jmethodID m;
    if (!v)
        return dflt;
    m = static_method(e, &cls, "java/lang/Integer", "parseInt", "(Ljava/lang/String;)I");
    return (*e)->CallStaticIntMethod(e, cls, m, v);
}

static jstring as_str(JNIEnv *e, jstring v, jstring dflt)
{
    return v ? v : dflt ? dflt : (*e)->NewStringUTF(e, "");
}

/* Logger */
JNI(void, Logger, nativeLog)(JNIEnv *e, jclass c, jint level, jstring message)
{
    call(e, "nativeLog", "IS", level, message);
}

/* ChatClientAdapter */
JNI(jboolean, ChatClientAdapter, isLoginCompleted)(JNIEnv *e, jobject o)
{
    return as_bool(e, call(e, "isLoginCompleted", ""), login_completed ? JNI_TRUE : JNI_FALSE);
}
JNI(void, ChatClientAdapter, handleConnectionCompleted)(JNIEnv *e, jobject o)
{
    call(e, "handleConnectionCompleted", "");
}
JNI(void, ChatClientAdapter, handleConnectionFailed)(JNIEnv *e, jobject o)
{
    login_completed = 0;
    call(e, "handleConnectionFailed", "");
}
JNI(void, ChatClientAdapter, handleConnectionLost)(JNIEnv *e, jobject o)
{
    login_completed = 0;
    call(e, "handleConnectionLost", "");
}
JNI(void, ChatClientAdapter, handleLoginCompleted)(JNIEnv *e, jobject o, jlong time)
{
    login_completed = 1;
    call(e, "handleLoginCompleted", "J", time);
}
JNI(void, ChatClientAdapter, handleLoginFailed)(JNIEnv *e, jobject o)
{
    login_completed = 0;
    call(e, "handleLoginFailed", "");
}
JNI(void, ChatClientAdapter, handleChatJoinCompleted)(JNIEnv *e, jobject o, jstring allMsg, jstring lastMsg)
{
    call(e, "handleChatJoinCompleted", "SS", allMsg, lastMsg);
}
JNI(void, ChatClientAdapter, handleChatJoinFailed)(JNIEnv *e, jobject o, jstring errMsg)
{
    call(e, "handleChatJoinFailed", "S", errMsg);
}
JNI(void, ChatClientAdapter, handleMessageReceived)(JNIEnv *e, jobject o, jstring userName, jstring message)
{
    call(e, "handleMessageReceived", "SS", userName, message);
}
JNI(void, ChatClientAdapter, handleCommandMessageReceived)(JNIEnv *e, jobject o, jstring name)
{
    call(e, "handleCommandMessageReceived", "S", name);
}

/* GameMain */
JNI(jboolean, GameMain, nativeHandleUrl)(JNIEnv *e, jobject o, jstring url)
{
    return as_bool(e, call(e, "nativeHandleUrl", "S", url), JNI_FALSE);
}
JNI(void, GameMain, nativeGCMSetRegistrationId)(JNIEnv *e, jobject o, jstring messageData)
{
    call(e, "nativeGCMSetRegistrationId", "S", messageData);
}
JNI(void, GameMain, nativeCreate)(JNIEnv *e, jobject o) { call(e, "nativeCreate", ""); }
JNI(void, GameMain, nativeDeviceInfo)(JNIEnv *e, jobject o, jint width, jint height, jint type, jint orientation,
    jdouble scale, jdouble xdpi, jdouble ydpi)
{
    call(e, "nativeDeviceInfo", "IIIIFFF", width, height, type, orientation, scale, xdpi, ydpi);
}
JNI(jboolean, GameMain, nativeInit)(JNIEnv *e, jobject o) { return as_bool(e, call(e, "nativeInit", ""), JNI_TRUE); }
JNI(jboolean, GameMain, nativeIsDisableSleep)(JNIEnv *e, jobject o)
{
    return as_bool(e, call(e, "nativeIsDisableSleep", ""), JNI_FALSE);
}
JNI(void, GameMain, nativeDestroy)(JNIEnv *e, jobject o) { call(e, "nativeDestroy", ""); }
JNI(void, GameMain, nativeSetMemoryInfo)(JNIEnv *e, jobject o, jint action, jint value, jint valueExt)
{
    call(e, "nativeSetMemoryInfo", "III", action, value, valueExt);
}
JNI(void, GameMain, nativeLowMemoryStorage)(JNIEnv *e, jobject o) { call(e, "nativeLowMemoryStorage", ""); }
JNI(void, GameMain, nativeOnStart)(JNIEnv *e, jobject o) { call(e, "nativeOnStart", ""); }
JNI(void, GameMain, nativeOnStop)(JNIEnv *e, jobject o) { call(e, "nativeOnStop", ""); }
JNI(void, GameMain, nativeOnPause)(JNIEnv *e, jobject o) { call(e, "nativeOnPause", ""); }
JNI(void, GameMain, nativeOnResume)(JNIEnv *e, jobject o) { call(e, "nativeOnResume", ""); }
JNI(void, GameMain, nativeOnTerminate)(JNIEnv *e, jobject o) { call(e, "nativeOnTerminate", ""); }
JNI(void, GameMain, nativeOnLowMemory)(JNIEnv *e, jobject o) { call(e, "nativeOnLowMemory", ""); }
JNI(void, GameMain, nativeMotionDown)(JNIEnv *e, jobject o, jboolean isFirst, jint pointer_id)
{
    call(e, "nativeMotionDown", "ZI", isFirst, pointer_id);
}
JNI(void, GameMain, nativeMotionMove)(JNIEnv *e, jobject o) { call(e, "nativeMotionMove", ""); }
JNI(void, GameMain, nativeMotionUp)(JNIEnv *e, jobject o, jint pointer_id)
{
    call(e, "nativeMotionUp", "I", pointer_id);
}
JNI(void, GameMain, nativeMotionAppendPoint)(JNIEnv *e, jobject o, jint pointer_id, jfloat x, jfloat y)
{
    call(e, "nativeMotionAppendPoint", "IFF", pointer_id, x, y);
}
JNI(void, GameMain, nativeMotionSend)(JNIEnv *e, jobject o) { call(e, "nativeMotionSend", ""); }
JNI(jboolean, GameMain, nativeIsProduction)(JNIEnv *e, jclass c)
{
    return as_bool(e, call(e, "nativeIsProduction", ""), JNI_FALSE);
}
JNI(void, GameMain, nativeSetPaths)(JNIEnv *e, jobject o, jstring app_path, jstring doc_path, jstring cache_path,
    jstring shared_log_path)
{
    call(e, "nativeSetPaths", "SSSS", app_path, doc_path, cache_path, shared_log_path);
}
JNI(void, GameMain, nativeSetPlatformInfo)(JNIEnv *e, jobject o, jstring os, jstring device_type, jstring device,
    jstring device_carrier, jstring device_uid, jboolean is_device_rooted)
{
    call(e, "nativeSetPlatformInfo", "SSSSSZ", os, device_type, device, device_carrier, device_uid, is_device_rooted);
}
JNI(void, GameMain, nativeSetLanguageCode)(JNIEnv *e, jclass c, jstring key)
{
    call(e, "nativeSetLanguageCode", "S", key);
}
JNI(jboolean, GameMain, nativeNeedOpenGLES2)(JNIEnv *e, jclass c)
{
    return as_bool(e, call(e, "nativeNeedOpenGLES2", ""), JNI_TRUE);
}
JNI(jboolean, GameMain, nativeNeed3dRendering)(JNIEnv *e, jclass c)
{
    return as_bool(e, call(e, "nativeNeed3dRendering", ""), JNI_FALSE);
}
JNI(jboolean, GameMain, nativeGLRender)(JNIEnv *e, jobject o)
{
    return as_bool(e, call(e, "nativeGLRender", ""), JNI_TRUE);
}
JNI(void, GameMain, nativeOnGLInit)(JNIEnv *e, jobject o, jint width, jint height)
{
    call(e, "nativeOnGLInit", "II", width, height);
}
JNI(void, GameMain, nativeOnGLResize)(JNIEnv *e, jobject o, jint width, jint height)
{
    call(e, "nativeOnGLResize", "II", width, height);
}
JNI(void, GameMain, nativeOnGLDeinit)(JNIEnv *e, jobject o) { call(e, "nativeOnGLDeinit", ""); }
JNI(void, GameMain, setDeviceProxy)(JNIEnv *e, jobject o, jstring proxy) { call(e, "setDeviceProxy", "S", proxy); }
JNI(jint, GameMain, nativeGetPrimaryPaymentSystem)(JNIEnv *e, jclass c)
{
    return as_int(e, call(e, "nativeGetPrimaryPaymentSystem", ""), 0);
}
JNI(jboolean, GameMain, enableTestPayment)(JNIEnv *e, jclass c)
{
    return as_bool(e, call(e, "enableTestPayment", ""), JNI_FALSE);
}
JNI(jboolean, GameMain, nativeOnBackPressed)(JNIEnv *e, jobject o)
{
    return as_bool(e, call(e, "nativeOnBackPressed", ""), JNI_FALSE);
}
JNI(void, GameMain, nativeSetSkipTerminate)(JNIEnv *e, jobject o, jboolean terminateState)
{
    call(e, "nativeSetSkipTerminate", "Z", terminateState);
}
JNI(void, GameMain, nativeOnRewardedVideoStarted)(JNIEnv *e, jobject o, jstring network)
{
    call(e, "nativeOnRewardedVideoStarted", "S", network);
}
JNI(void, GameMain, nativeOnRewardedVideoFinished)(JNIEnv *e, jobject o, jstring network)
{
    call(e, "nativeOnRewardedVideoFinished", "S", network);
}
JNI(void, GameMain, nativeOnRewardedVideoSkipped)(JNIEnv *e, jobject o, jstring network)
{
    call(e, "nativeOnRewardedVideoSkipped", "S", network);
}
JNI(void, GameMain, nativeOnRewardedVideoClicked)(JNIEnv *e, jobject o, jstring network)
{
    call(e, "nativeOnRewardedVideoClicked", "S", network);
}
JNI(void, GameMain, nativeOnRewardedVideoRequestSuccess)(JNIEnv *e, jobject o, jstring network)
{
    call(e, "nativeOnRewardedVideoRequestSuccess", "S", network);
}
JNI(void, GameMain, nativeOnRewardedVideoRequestFailed)(JNIEnv *e, jobject o, jstring network)
{
    call(e, "nativeOnRewardedVideoRequestFailed", "S", network);
}
JNI(void, GameMain, nativeOnRewardedVideoFailToShow)(JNIEnv *e, jobject o, jstring network)
{
    call(e, "nativeOnRewardedVideoFailToShow", "S", network);
}
JNI(void, GameMain, nativeSetNotificationCustomData)(JNIEnv *e, jclass c, jstring json, jboolean remote)
{
    call(e, "nativeSetNotificationCustomData", "SZ", json, remote);
}
JNI(jboolean, GameMain, nativeIsAdvertisingServiceAvailable)(JNIEnv *e, jobject o, jstring network)
{
    return as_bool(e, call(e, "nativeIsAdvertisingServiceAvailable", "S", network), JNI_FALSE);
}
JNI(jstring, GameMain, nativeGetAdvestingKeys)(JNIEnv *e, jobject o, jstring network, jstring keyName)
{
    return as_str(e, call(e, "nativeGetAdvestingKeys", "SS", network, keyName), NULL);
}
JNI(void, GameMain, nativeUpdateMemoryInfo)(JNIEnv *e, jobject o) { call(e, "nativeUpdateMemoryInfo", ""); }

/* NetDownloader */
JNI(jint, NetDownloader, onHttpRequestExecute)(JNIEnv *e, jobject o, jlong id, jbyteArray buffer, jint code)
{
    return as_int(e, call(e, "onHttpRequestExecute", "JBI", id, buffer, code), 0);
}

/* PlatformUI */
JNI(void, PlatformUI, nativeOnSoftKeyboardShown)(JNIEnv *e, jobject o, jlong editId)
{
    call(e, "nativeOnSoftKeyboardShown", "J", editId);
}
JNI(void, PlatformUI, nativeOnSoftKeyboardHide)(JNIEnv *e, jobject o, jlong editId)
{
    call(e, "nativeOnSoftKeyboardHide", "J", editId);
}
JNI(void, PlatformUI, nativeOnEditorTextChange)(JNIEnv *e, jobject o, jlong editId, jstring text, jint lengthChars)
{
    call(e, "nativeOnEditorTextChange", "JSI", editId, text, lengthChars);
}
JNI(void, PlatformUI, nativeOnEditorEnterPressed)(JNIEnv *e, jobject o, jlong editId)
{
    call(e, "nativeOnEditorEnterPressed", "J", editId);
}
JNI(void, PlatformUI, nativeMessageBoxButtonPressed)(JNIEnv *e, jobject o, jint button)
{
    call(e, "nativeMessageBoxButtonPressed", "I", button);
}
JNI(void, PlatformUI, nativeMessageBoxClosed)(JNIEnv *e, jobject o) { call(e, "nativeMessageBoxClosed", ""); }
JNI(void, PlatformUI, nativeOnError)(JNIEnv *e, jobject o) { call(e, "nativeOnError", ""); }
JNI(void, PlatformUI, nativeOnHeadTrackingData)(JNIEnv *e, jobject o, jfloat p, jfloat y, jfloat r)
{
    call(e, "nativeOnHeadTrackingData", "FFF", p, y, r);
}
JNI(jstring, PlatformUI, nativeGetStringsLoad)(JNIEnv *e, jobject o, jstring key)
{
    return as_str(e, call(e, "nativeGetStringsLoad", "S", key), key);
}
JNI(void, PlatformUI, nativeOnVideoEnded)(JNIEnv *e, jobject o, jboolean success)
{
    call(e, "nativeOnVideoEnded", "Z", success);
}
JNI(jint, PlatformUI, nativeVisualLength)(JNIEnv *e, jobject o, jstring s)
{
    return as_int(e, call(e, "nativeVisualLength", "S", s), s ? (*e)->GetStringLength(e, s) : 0);
}
JNI(jstring, PlatformUI, nativeVisualTruncation)(JNIEnv *e, jobject o, jstring s, jint maxLength)
{
    jstring v = call(e, "nativeVisualTruncation", "SI", s, maxLength);
    jmethodID m;
    jint n;
    if (v || !s)
        return as_str(e, v, NULL);
    n = (*e)->GetStringLength(e, s);
    if (maxLength < n)
        n = maxLength > 0 ? maxLength : 0;
    m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, s), "substring", "(II)Ljava/lang/String;");
    return (*e)->CallObjectMethod(e, s, m, 0, n);
}
JNI(jstring, PlatformUI, nativeGetPlacementInitKey)(JNIEnv *e, jobject o, jstring placement, jstring id, jint num)
{
    return as_str(e, call(e, "nativeGetPlacementInitKey", "SSI", placement, id, num), NULL);
}
JNI(void, PlatformUI, nativeSetLocaleExt)(JNIEnv *e, jobject o, jstring locale)
{
    call(e, "nativeSetLocaleExt", "S", locale);
}

/* HelpActivity */
JNI(void, HelpActivity, nativeSendSupportEmail)(JNIEnv *e, jobject o) { call(e, "nativeSendSupportEmail", ""); }

/* socnetapi.FacebookDelegate */
JNI(void, socnetapi_FacebookDelegate, nativeRegisterExternLaunchNetworkFb)(JNIEnv *e, jobject o)
{
    call(e, "nativeRegisterExternLaunchNetworkFb", "");
}
JNI(void, socnetapi_FacebookDelegate, nativeResetLastNetwork)(JNIEnv *e, jobject o)
{
    call(e, "nativeResetLastNetwork", "");
}
JNI(void, socnetapi_FacebookDelegate, nativeFBinPrefs)(JNIEnv *e, jobject o) { call(e, "nativeFBinPrefs", ""); }

/* socnetapi.NetworkAdapter */
JNI(void, socnetapi_NetworkAdapter, nativeOnLoginRequestComplete)(JNIEnv *e, jobject o, jstring profile,
    jstring accessToken, jstring packed_auth_params, jstring gameInfo)
{
    call(e, "nativeOnLoginRequestComplete", "SSSS", profile, accessToken, packed_auth_params, gameInfo);
}
JNI(void, socnetapi_NetworkAdapter, nativeOnLoginRequestError)(JNIEnv *e, jobject o, jint error)
{
    call(e, "nativeOnLoginRequestError", "I", error);
}
JNI(void, socnetapi_NetworkAdapter, nativeOnFriendsRequestComplete)(JNIEnv *e, jobject o)
{
    call(e, "nativeOnFriendsRequestComplete", "");
}
JNI(void, socnetapi_NetworkAdapter, nativeOnFriendsRequestError)(JNIEnv *e, jobject o, jint error)
{
    call(e, "nativeOnFriendsRequestError", "I", error);
}
JNI(void, socnetapi_NetworkAdapter, nativeOnUsersProfilesRequestComplete)(JNIEnv *e, jobject o,
    jstring users_profiles, jlong id)
{
    call(e, "nativeOnUsersProfilesRequestComplete", "SJ", users_profiles, id);
}
JNI(void, socnetapi_NetworkAdapter, nativeOnUsersProfilesRequestError)(JNIEnv *e, jobject o, jint error, jlong id)
{
    call(e, "nativeOnUsersProfilesRequestError", "IJ", error, id);
}
JNI(void, socnetapi_NetworkAdapter, nativeOnInviteFriendComplete)(JNIEnv *e, jobject o)
{
    call(e, "nativeOnInviteFriendComplete", "");
}
JNI(void, socnetapi_NetworkAdapter, nativeOnShowInviteFriendComplete)(JNIEnv *e, jobject o, jstring friendslist,
    jstring message)
{
    call(e, "nativeOnShowInviteFriendComplete", "SS", friendslist, message);
}
JNI(void, socnetapi_NetworkAdapter, nativeOnShowInviteFriendError)(JNIEnv *e, jobject o, jint error_code)
{
    call(e, "nativeOnShowInviteFriendError", "I", error_code);
}
JNI(void, socnetapi_NetworkAdapter, nativeOnInviteFriendError)(JNIEnv *e, jobject o, jint error_code)
{
    call(e, "nativeOnInviteFriendError", "I", error_code);
}
JNI(void, socnetapi_NetworkAdapter, nativeOnQueryRequestsComplete)(JNIEnv *e, jobject o)
{
    call(e, "nativeOnQueryRequestsComplete", "");
}
JNI(void, socnetapi_NetworkAdapter, nativeOnQueryRequestsError)(JNIEnv *e, jobject o, jint error_code)
{
    call(e, "nativeOnQueryRequestsError", "I", error_code);
}
JNI(void, socnetapi_NetworkAdapter, nativeOnRequestCreated)(JNIEnv *e, jobject o, jstring request_id)
{
    call(e, "nativeOnRequestCreated", "S", request_id);
}
JNI(void, socnetapi_NetworkAdapter, nativeOnCheckUserFriendsPermissionComplete)(JNIEnv *e, jobject o)
{
    call(e, "nativeOnCheckUserFriendsPermissionComplete", "");
}
JNI(void, socnetapi_NetworkAdapter, nativeOnCheckUserFriendsPermissionError)(JNIEnv *e, jobject o, jint error_code)
{
    call(e, "nativeOnCheckUserFriendsPermissionError", "I", error_code);
}
JNI(void, socnetapi_NetworkAdapter, nativeOnQueryUserFriendsPermissionComplete)(JNIEnv *e, jobject o)
{
    call(e, "nativeOnQueryUserFriendsPermissionComplete", "");
}
JNI(void, socnetapi_NetworkAdapter, nativeOnQueryUserFriendsPermissionError)(JNIEnv *e, jobject o, jint error_code)
{
    call(e, "nativeOnQueryUserFriendsPermissionError", "I", error_code);
}
JNI(void, socnetapi_NetworkAdapter, nativeRefreshFriends)(JNIEnv *e, jobject o) { call(e, "nativeRefreshFriends", ""); }
JNI(void, socnetapi_NetworkAdapter, nativeOnLogoutComplete)(JNIEnv *e, jobject o)
{
    call(e, "nativeOnLogoutComplete", "");
}
JNI(void, socnetapi_NetworkAdapter, nativeOnLogoutError)(JNIEnv *e, jobject o, jint error_code)
{
    call(e, "nativeOnLogoutError", "I", error_code);
}
