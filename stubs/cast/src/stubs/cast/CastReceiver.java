// Stand-in for a Cast receiver device on the network: one media route that the host's MediaRouter
// lists for the app's Cast category. Choosing it in the cast button's route dialog starts a Cast
// session; letting it go (the dialog's stop, or any unselect) ends that session.
package stubs.cast;

import android.content.Context;
import android.content.IntentFilter;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import com.google.android.gms.cast.framework.SessionManager;
import org.robolectric.shadow.api.Shadow;

public final class CastReceiver extends MediaRouteProvider {
    public static final String NAME = "Stand-in Cast receiver";
    private static final String ROUTE_ID = "stand-in-receiver";
    private final SessionManager sessionManager;

    CastReceiver(Context context, SessionManager sessionManager, MediaRouteSelector selector) {
        super(context);
        this.sessionManager = sessionManager;
        IntentFilter filter = new IntentFilter();
        for (String category : selector.getControlCategories()) filter.addCategory(category);
        setDescriptor(new MediaRouteProviderDescriptor.Builder()
            .addRoute(new MediaRouteDescriptor.Builder(ROUTE_ID, NAME)
                .addControlFilter(filter)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                .build())
            .build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        if (!ROUTE_ID.equals(routeId)) return null;
        CastFramework.ShadowSessionManager sessions = Shadow.extract(sessionManager);
        return new RouteController() {
            @Override
            public void onSelect() {
                sessions.start(getContext());
            }

            @Override
            public void onUnselect(int reason) {
                sessions.end();
            }
        };
    }
}
