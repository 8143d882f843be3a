// Stand-in for the Cast side of Google Play services, which the host (Robolectric) does not have:
// shadows of the Cast framework classes that the app and CastButtonFactory call, registered for
// every run in src/test/resources/robolectric.properties. Sessions come from CastReceiver, the
// stand-in device; the remote media client passes the app's commands to that device.
package stubs.cast;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public final class CastFramework {
    private CastFramework() {}

    /** The process-wide Cast context: options from the app's OptionsProvider, one session manager, the receiver. */
    @Implements(value = CastContext.class, isInAndroidSdk = false)
    public static class ShadowCastContext {
        private static CastContext shared;
        private CastOptions options;
        private SessionManager sessionManager;

        @Implementation
        public static CastContext getSharedInstance(Context context) throws Exception {
            if (shared == null) {
                Context app = context.getApplicationContext();
                String providerName = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
                OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
                shared = ReflectionHelpers.callConstructor(CastContext.class,
                    ClassParameter.from(Context.class, app),
                    ClassParameter.from(CastOptions.class, provider.getCastOptions(app)),
                    ClassParameter.from(List.class, null));
                ShadowCastContext self = Shadow.extract(shared);
                MediaRouter.getInstance(app).addProvider(new CastReceiver(app, self.sessionManager, self.getMergedSelector()));
            }
            return shared;
        }

        @Implementation
        protected void __constructor__(Context context, CastOptions options, List<?> sessionProviders) {
            this.options = options;
            sessionManager = ReflectionHelpers.callConstructor(SessionManager.class,
                ClassParameter.from(classNamed("com.google.android.gms.cast.framework.zzt"), null),
                ClassParameter.from(Context.class, context));
        }

        @Implementation
        public SessionManager getSessionManager() {
            return sessionManager;
        }

        @Implementation
        public MediaRouteSelector getMergedSelector() {
            return new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId()))
                .build();
        }
    }

    /** Keeps the session listeners and the current session; CastReceiver starts and ends the sessions. */
    @Implements(value = SessionManager.class, isInAndroidSdk = false)
    public static class ShadowSessionManager {
        private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
        private CastSession current;
        private int sessions;

        /**
         * Both arguments are ignored here, unlike the real session manager, which works through
         * them. Sessions come only from start and end.
         */
        @Implementation
        protected void __constructor__(@ClassName("com.google.android.gms.cast.framework.zzt") Object service, Context context) {}

        @Implementation
        @SuppressWarnings("unchecked")
        public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
            if (!listeners.contains(listener)) listeners.add((SessionManagerListener<CastSession>) listener);
        }

        @Implementation
        public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class type) {
            listeners.remove(listener);
        }

        @Implementation
        public CastSession getCurrentCastSession() {
            return current;
        }

        /** The device was chosen: a connected session with its own media client starts. */
        void start(Context context) {
            String sessionId = "session-" + (++sessions);
            CastSession session = ReflectionHelpers.callConstructor(CastSession.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, sessionId),
                ClassParameter.from(CastOptions.class, null),
                ClassParameter.from(classNamed("com.google.android.gms.internal.cast.zzq"), null),
                ClassParameter.from(classNamed("com.google.android.gms.cast.framework.media.internal.zzk"), null));
            for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarting(session);
            ShadowCastSession shadow = Shadow.extract(session);
            shadow.connected = true;
            current = session;
            for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarted(session, sessionId);
        }

        /** The device was let go: the session ends and the listeners are told. */
        void end() {
            CastSession session = current;
            if (session == null) return;
            for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionEnding(session);
            ShadowCastSession shadow = Shadow.extract(session);
            shadow.connected = false;
            current = null;
            // The ended callback always gets 0 as its error code in this stub.
            for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionEnded(session, 0);
        }
    }

    @Implements(value = Session.class, isInAndroidSdk = false)
    public static class ShadowSession {
        boolean connected;

        @Implementation
        protected void __constructor__(Context context, String category, String sessionId) {}

        @Implementation
        public boolean isConnected() {
            return connected;
        }
    }

    @Implements(value = CastSession.class, isInAndroidSdk = false)
    public static class ShadowCastSession extends ShadowSession {
        private RemoteMediaClient client;

        @Implementation
        protected void __constructor__(Context context, String category, String sessionId, CastOptions options,
                @ClassName("com.google.android.gms.internal.cast.zzq") Object cast,
                @ClassName("com.google.android.gms.cast.framework.media.internal.zzk") Object notifications) {
            // The options and the two internal arguments are ignored, and the client is built with
            // no channel, so no command leaves the process. The real session builds its client
            // from them.
            client = ReflectionHelpers.callConstructor(RemoteMediaClient.class,
                ClassParameter.from(classNamed("com.google.android.gms.cast.internal.zzah"), null));
        }

        @Implementation
        public RemoteMediaClient getRemoteMediaClient() {
            return connected ? client : null;
        }
    }

    /** The receiver's player: keeps what it was sent and reports its state changes to the callbacks. */
    @Implements(value = RemoteMediaClient.class, isInAndroidSdk = false)
    public static class ShadowRemoteMediaClient {
        private final List<RemoteMediaClient.Callback> callbacks = new ArrayList<>();
        private MediaInfo mediaInfo;
        private int playerState = MediaStatus.PLAYER_STATE_IDLE;

        @Implementation
        protected void __constructor__(@ClassName("com.google.android.gms.cast.internal.zzah") Object channel) {}

        /** What the receiver was last sent. */
        public MediaInfo getLoadedMedia() {
            return mediaInfo;
        }

        /** Buffers what it is sent, then plays it if the options ask for autoplay, else pauses. */
        @Implementation
        public PendingResult<RemoteMediaClient.MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options) {
            this.mediaInfo = mediaInfo;
            report(MediaStatus.PLAYER_STATE_BUFFERING);
            // The change to playing or paused is posted to the main looper instead of arriving as
            // a device status message. A later load replaces mediaInfo, so an earlier post then
            // reports nothing.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (this.mediaInfo == mediaInfo) report(options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
            });
            // Gives null in this stub, while the real load returns a PendingResult to wait on.
            return null;
        }

        @Implementation
        public void togglePlayback() {
            if (playerState == MediaStatus.PLAYER_STATE_PLAYING) report(MediaStatus.PLAYER_STATE_PAUSED);
            else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) report(MediaStatus.PLAYER_STATE_PLAYING);
        }

        @Implementation
        public int getPlayerState() {
            return playerState;
        }

        @Implementation
        public void registerCallback(RemoteMediaClient.Callback callback) {
            callbacks.add(callback);
        }

        @Implementation
        public void unregisterCallback(RemoteMediaClient.Callback callback) {
            callbacks.remove(callback);
        }

        private void report(int state) {
            playerState = state;
            for (RemoteMediaClient.Callback c : new ArrayList<>(callbacks)) c.onStatusUpdated();
        }
    }

    static Class<?> classNamed(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
