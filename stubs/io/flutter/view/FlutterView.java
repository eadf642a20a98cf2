// Stand-in for Flutter's FlutterView. It plays the Dart side: send() makes a call into a channel and
// returns what the Java handler answered, and sent lists, in order, the calls that Java made to Dart.
package io.flutter.view;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterView {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<Sent> sent = new ArrayList<>();

    /**
     * send has no counterpart in Flutter's FlutterView: it calls the handler directly and
     * synchronously, with no message encoding.
     */
    public Answer send(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            answer.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), answer);
        }
        return answer;
    }

    /** A call that the Java side sent to Dart on a channel. */
    public static final class Sent {
        public final String channel;
        public final MethodCall call;

        public Sent(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }
    }

    /** What a handler answered: a success value, an error, or notImplemented. */
    public static final class Answer implements MethodChannel.Result {
        public boolean notImplemented;
        public Object value, errorDetails;
        public String errorCode, errorMessage;

        /**
         * Answer accepts several replies and keeps the last; Flutter throws IllegalStateException
         * on a second reply.
         */
        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            errorMessage = message;
            errorDetails = details;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }
}
