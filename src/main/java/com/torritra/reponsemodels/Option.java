/*
 * One choice of a poll post: its server id ("_id" in JSON), its title, its hit count and category,
 * and the id of the post it belongs to. All values are strings.
 */
package com.torritra.reponsemodels;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Option implements Serializable {
    @SerializedName("_id")
    private String id;
    private String category;
    /**
     * Vote count as text; it must be parsed before any arithmetic.
     */
    private String hits;
    private String title;
    private String feedId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
