/*
 * Robolectric shadow of ContentResolver that keeps its own list of URI and observer pairs beside
 * the ones ShadowContentResolver tracks. After the normal notifyChange it also dispatches to each
 * listed observer whose URI lies strictly below the changed one. The list is static and
 * copy-on-write, so it can be walked while entries are removed. The @Resetter clears it together
 * with the parent shadow's state.
 */
package com.branetor.chordsbook.shadows;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Fix (enabled in robolectric.properties) for Robolectric's ShadowContentResolver, which
 * only notifies observers registered on the changed URI or on its ancestors. Real Android
 * (ContentService.ObserverNode.collectObservers) also notifies every observer registered on a
 * descendant of the changed URI, whatever its notifyForDescendants flag.
 */
@Implements(ContentResolver.class)
public class DescendantNotifyingShadowContentResolver extends ShadowContentResolver {
    private static final class Entry {
        final Uri uri;
        final ContentObserver observer;

        Entry(Uri uri, ContentObserver observer) {
            this.uri = uri;
            this.observer = observer;
        }
    }

    private static final List<Entry> entries = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver observer) {
        super.registerContentObserver(uri, notifyForDescendants, observer);
        // The notifyForDescendants flag is not kept, because the extra dispatch in notifyChange
        // ignores it.
        entries.add(new Entry(uri, observer));
    }

    @Implementation
    @Override
    protected void unregisterContentObserver(ContentObserver observer) {
        super.unregisterContentObserver(observer);
        // The loop walks a snapshot of the copy-on-write list, so removing during it is allowed.
        // An observer registered on several URIs loses all its entries.
        for (Entry e : entries) {
            if (e.observer == observer) {
                entries.remove(e);
            }
        }
    }

    /**
     * Only this notifyChange overload is shadowed here, and only from API 24.
     */
    @Implementation(minSdk = 24)
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        for (Entry e : entries) {
            // The observer passed in as the source of the change is skipped. A strict descendant
            // is required so that observers on the changed URI itself, already reached through
            // super, are not called twice.
            if (e.observer != observer && isStrictDescendant(e.uri, uri)) {
                e.observer.dispatchChange(false, uri);
            }
        }
    }

    private static boolean isStrictDescendant(Uri candidate, Uri changed) {
        if (!String.valueOf(candidate.getScheme()).equals(String.valueOf(changed.getScheme()))
                || !String.valueOf(candidate.getAuthority()).equals(String.valueOf(changed.getAuthority()))) {
            return false;
        }
        List<String> c = candidate.getPathSegments();
        List<String> p = changed.getPathSegments();
        return c.size() > p.size() && c.subList(0, p.size()).equals(p);
    }

    @Resetter
    public static void reset() {
        ShadowContentResolver.reset();
        entries.clear();
    }
}
