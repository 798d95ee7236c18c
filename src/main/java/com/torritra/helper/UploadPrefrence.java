/*
 * Keeps a list of pending upload records in the private preferences file UploadFeedPref, stored as
 * one JSON array under the key UploadFeeds. Each method reads and parses the whole array with
 * Gson, changes it in memory, and writes the whole array back with a synchronous commit. Records
 * are matched by uploadId after trimming both sides. The nested Post class is the shape that Gson
 * writes and reads.
 */
package com.torritra.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UploadPrefrence {

    private Context context;
    /**
     * One editor is reused by every write, and each put is followed by commit, so no change stays
     * pending in it between calls.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;

    public UploadPrefrence(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("UploadFeedPref", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
    }

    /**
     * Appends one record without checking for an existing uploadId. Saving the same id twice
     * stores two entries, and the change and delete methods act only on the first. The mediaType
     * argument is stored as the record's feedType.
     */
    public void saveMediaUploadPrefrence(String uploadId, String info, String mediaPath, String url, String title, String desc, String videoId, String videoSubType, String mediaType, String status, String pollQuestion, String pollStartMilli, String pollEndMilli, String options, String isOther, String pollType) {
       
        String jsonData = sharedPreferences.getString("UploadFeeds", "");
        Gson gson = new Gson();
        Post post = new Post(uploadId, info, mediaPath, url, title, desc, videoId, videoSubType, mediaType, status,pollQuestion,pollStartMilli,pollEndMilli,options,isOther, pollType);
        List<Post> postList;
       
        // An empty string means nothing has been saved yet, so a new list is started instead of
        // parsing.
        if (jsonData.isEmpty()) {
            postList = new ArrayList<>();
            postList.add(post);
        } else {
            Type listType = new TypeToken<List<Post>>() {
            }.getType();
            postList = gson.fromJson(jsonData, listType);
            postList.add(post);
        }

        // The whole list, old entries plus the new one, replaces the stored string in a single
        // commit.
        String newJson = gson.toJson(postList);
        editor.putString("UploadFeeds", newJson);
        editor.commit();
    }

    /**
     * Rewrites only the status of the first record whose trimmed uploadId equals the trimmed
     * argument; for example, a stored " 42" matches "42 ". When nothing matches, or nothing is
     * stored, the preferences are left untouched.
     */
    public void changeMediaUploadPrefrence(String uploadId, String mediaType, String status) {
        Gson gson = new Gson();

        String jsonOutput = sharedPreferences.getString("UploadFeeds", "");
        if (!jsonOutput.isEmpty()) {
            Type listType = new TypeToken<List<Post>>() {
            }.getType();
            List<Post> posts = gson.fromJson(jsonOutput, listType);
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).getUploadId().trim().equals(uploadId.trim())) {
                    Post post = posts.get(i);
                    post.setStatus(status);
                    posts.set(i,post);
                    String newJson = gson.toJson(posts);
                    editor.putString("UploadFeeds", newJson);
                    editor.commit();
                    break;
                }
            }
        }
    }

    /**
     * Removes the first record whose trimmed uploadId matches and writes back the shorter array.
     * Removing the last record stores an empty JSON array, not an empty string.
     */
    public void deleteMediaUploadPreference(String uploadId, String mediaType, String postStatus) {
        Gson gson = new Gson();

        String jsonOutput = sharedPreferences.getString("UploadFeeds", "");
        if (!jsonOutput.isEmpty()) {
            Type listType = new TypeToken<List<Post>>() {
            }.getType();
            List<Post> posts = gson.fromJson(jsonOutput, listType);
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).getUploadId().trim().equals(uploadId.trim())) {
                    Post post = posts.get(i);
                    post.setStatus(postStatus);
                    // The break right after remove keeps the loop from reading indexes that have
                    // shifted down by one.
                    posts.remove(i);
                    String newJson = gson.toJson(posts);
                    editor.putString("UploadFeeds", newJson);
                    editor.commit();
                    break;
                }
            }
        }
    }

    /**
     * Returns null when nothing has ever been saved and an empty list once every record has been
     * deleted, so callers must handle both. Each call parses a new list, so edits to the returned
     * Posts are not stored.
     */
    public List<Post> getMediaUploadPreference() {
        Gson gson = new Gson();
        String jsonOutput = sharedPreferences.getString("UploadFeeds", "");
        List<Post> postList = null;

        if (!jsonOutput.isEmpty()) {
            Type listType = new TypeToken<List<Post>>() {
            }.getType();
            postList = gson.fromJson(jsonOutput, listType);
        }
        return postList;
    }

    /**
     * Gson names the JSON keys after these fields, so renaming a field makes values already saved
     * under the old name read back as missing.
     */
    public class Post {
        String uploadId = "", mediaPath = "", feedType = "", info = "", status = "", url = "", desc = "", title = "", videoId = "", videoSubType = "", pollQuestion = "", pollStartMilli = "", pollEndMilli = "", options = "", isOther = "", pollType = "";

        /**
         * The ninth parameter fills feedType; saveMediaUploadPrefrence passes its mediaType
         * argument in that position.
         */
        public Post(String uploadId, String info, String mediaPath, String url, String title, String desc, String videoId, String videoSubType, String feedType, String status, String pollQuestion, String pollStartMilli, String pollEndMilli, String options, String isOther, String pollType) {
            this.uploadId = uploadId;
            this.mediaPath = mediaPath;
            this.feedType = feedType;
            this.status = status;
            this.info = info;
            this.url = url;
            this.desc = desc;
            this.title = title;
            this.videoId = videoId;
            this.videoSubType = videoSubType;
            this.pollQuestion = pollQuestion;
            this.pollStartMilli = pollStartMilli;
            this.pollEndMilli = pollEndMilli;
            this.options = options;
            this.isOther = isOther;
            this.pollType = pollType;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }

        public String getVideoSubType() {
            return videoSubType;
        }

        public void setVideoSubType(String videoSubType) {
            this.videoSubType = videoSubType;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getUploadId() {
            return uploadId;
        }

        public void setUploadId(String uploadId) {
            this.uploadId = uploadId;
        }

        public String getMediaPath() {
            return mediaPath;
        }

        public void setMediaPath(String mediaPath) {
            this.mediaPath = mediaPath;
        }

        public String getFeedType() {
            return feedType;
        }

        public void setFeedType(String feedType) {
            this.feedType = feedType;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPollQuestion() {
            return pollQuestion;
        }

        public void setPollQuestion(String pollQuestion) {
            this.pollQuestion = pollQuestion;
        }

        public String getPollStartMilli() {
            return pollStartMilli;
        }

        public void setPollStartMilli(String pollStartMilli) {
            this.pollStartMilli = pollStartMilli;
        }

        public String getPollEndMilli() {
            return pollEndMilli;
        }

        public void setPollEndMilli(String pollEndMilli) {
            this.pollEndMilli = pollEndMilli;
        }

        public String getOptions() {
            return options;
        }

        public void setOptions(String options) {
            this.options = options;
        }

        public String getIsOther() {
            return isOther;
        }

        public void setIsOther(String isOther) {
            this.isOther = isOther;
        }

        public String getPollType() {
            return pollType;
        }

        public void setPollType(String pollType) {
            this.pollType = pollType;
        }
    }
}
