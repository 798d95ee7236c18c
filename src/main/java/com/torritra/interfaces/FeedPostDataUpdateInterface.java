/*
 * Callback that hands back a changed Feed with its position.
 */
package com.torritra.interfaces;

import com.torritra.reponsemodels.Feed;

public interface FeedPostDataUpdateInterface {
    void feedDataUpdate(int position, String comment_id, String cameFrom, Feed feed);
}
