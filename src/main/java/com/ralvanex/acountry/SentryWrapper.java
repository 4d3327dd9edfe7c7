/*
 * Builds a Sentry event from an error text, a user id and a log URL and sends it; the text is both
 * the message and the only fingerprint, so events with the same text group together.
 */
package com.ralvanex.acountry;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.protocol.Message;
import io.sentry.protocol.User;

import java.util.Arrays;

public class SentryWrapper {

    public void sendError(String text, String userId, String logUrl)  {
        User user = new User();
        user.setId(userId);

        Message message = new Message();
        message.setMessage(text);

        SentryEvent badEvent = new SentryEvent();
        badEvent.setFingerprints(Arrays.asList(text));
        badEvent.setMessage(message);
        badEvent.setUser(user);
        badEvent.setExtra("log_url", logUrl);

        Sentry.captureEvent(badEvent);
    }
}
