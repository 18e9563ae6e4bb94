/*
 * Builds and sends analytics events for the favorites screens. FavEventTracker has a shown and a
 * hidden report for each of two pages, video and theme collections. All four fill a PageViewEvent
 * the same way, adding the current user's uid and nickname plus the collection type only when a
 * user is logged in. ThemeEventTracker sends a click event when a favorited theme is opened.
 */
package com.calbenor.android.ui.fav;

import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.ClickEvent;
import com.calbenor.base.analytics.event.PageViewEvent;
import com.calbenor.base.basefragment.model.EntityWrapper;
import com.calbenor.base.model.user.User;

public class FavAnalytics {
    public static class FavEventTracker {
        /**
         * Called from FavVideoFragment.onShow() and sends page "collection" with collection_type
         * "video". With no logged-in user, the event carries the page name and no args.
         */
        public static void reportVideoCollectionShown() {
            PageViewEvent event = new PageViewEvent();
            event.setPage("collection");
            User u = ServiceRegistry.getUserManager().getUser();
            if (u != null) {
                event.addArg("avatar_id", u.getUid());
                event.addArg("avatar_title", u.getNickname());
                event.addArg("collection_type", "video");
            }
            // Shown events go through reportPageView and hidden events through report, for both video and
            // theme.
            AnalyticsReporter.reportPageView(event);
        }

        /**
         * Builds an event identical to reportVideoCollectionShown(); only the reporter call
         * differs.
         */
        public static void reportVideoCollectionHidden() {
            PageViewEvent event = new PageViewEvent();
            event.setPage("collection");
            User u = ServiceRegistry.getUserManager().getUser();
            if (u != null) {
                event.addArg("avatar_id", u.getUid());
                event.addArg("avatar_title", u.getNickname());
                event.addArg("collection_type", "video");
            }
            AnalyticsReporter.report(event);
        }


        /**
         * Called from HashtagFavFragment.onShow(). The page name and the type arg differ here
         * ("collection_theme" and "theme"), while the video pair uses "collection" and "video".
         */
        public static void reportThemeCollectionShown() {
            PageViewEvent event = new PageViewEvent();
            event.setPage("collection_theme");
            User u = ServiceRegistry.getUserManager().getUser();
            if (u != null) {
                event.addArg("avatar_id", u.getUid());
                event.addArg("avatar_title", u.getNickname());
                event.addArg("collection_type", "theme");
            }
            AnalyticsReporter.reportPageView(event);
        }


        public static void reportThemeCollectionHidden() {
            PageViewEvent event = new PageViewEvent();
            event.setPage("collection_theme");
            User u = ServiceRegistry.getUserManager().getUser();
            if (u != null) {
                event.addArg("avatar_id", u.getUid());
                event.addArg("avatar_title", u.getNickname());
                event.addArg("collection_type", "theme");
            }
            AnalyticsReporter.report(event);
        }
    }

    public static class ThemeEventTracker {
        /**
         * Reads sourceId and title from entityWrapper.getTopicFavorDetail(), so the wrapper and
         * that detail must both be non-null or this throws a NullPointerException. theme_type is
         * always "0", and the event goes out through reportTask rather than the page-view calls.
         */
        public static void reportThemeOpened(EntityWrapper entityWrapper) {
            ClickEvent event = new ClickEvent();
            event.setModuleAndRecord("content");
            event.setActionAndRecord("theme");
            event.addArg("theme_id", entityWrapper.getTopicFavorDetail().sourceId);
            event.addArg("theme_title", entityWrapper.getTopicFavorDetail().title);
            event.addArg("theme_type", "0");
            AnalyticsReporter.reportTask(event);
        }
    }
}
