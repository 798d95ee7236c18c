/*
 * Callback that hands a single Feed post to its implementer.
 */
package com.torritra.interfaces;

import com.torritra.reponsemodels.Feed;

public interface NotifyFragmentWithPost {
    void notifyWithPost(Feed feed);
}
