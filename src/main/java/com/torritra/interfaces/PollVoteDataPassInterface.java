/*
 * Callback that passes a Feed together with its list position.
 */
package com.torritra.interfaces;

import com.torritra.reponsemodels.Feed;

public interface PollVoteDataPassInterface {
    void pollVoteData(int position, Feed feed);
}
